package unnamed;

import android.app.Application;
import android.app.Dialog;
import android.os.Handler;

import com.google.android.gms.internal.consent_sdk.zzg;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the consent SDK's ConsentForm. Loading hands the form to the success listener. The
 * caller shows it in a dialog over its view; the user's answer in the view (consent given) stores
 * OBTAINED (3), closes the dialog and calls the dismiss listener once.
 */
public final class PrivacyForm {
    public final Application application;
    public final Handler handler;
    public final ConsentStore store;
    public final FormConfig config;
    public final ConsentFormView view;
    public final RequestLog metrics;
    public final AtomicBoolean shown = new AtomicBoolean(false);
    public boolean privacyOptionsLoading;
    public final AtomicReference<FormLifecycleCallbacks> lifecycleCallbacks = new AtomicReference<>();
    public final ActivityHolder activityHolder = new ActivityHolder();
    public final AtomicReference<OnConsentFormDismissedListener> dismissListener = new AtomicReference<>();
    public Dialog dialog;
    /** Outcome of the last show: null when it was shown. */
    public zzg showError;

    public PrivacyForm(Application application, Handler handler, ConsentStore store, FormConfig config,
                       ConsentFormView view, RequestLog metrics) {
        this.application = application;
        this.handler = handler;
        this.store = store;
        this.config = config;
        this.view = view;
        this.metrics = metrics;
    }

    public void load(OnConsentFormLoadSuccessListener onSuccess, OnConsentFormLoadFailureListener onFailure) {
        privacyOptionsLoading = false;
        onSuccess.onResult(this);
    }

    /** Completes a show: null when shown, else the error. */
    public void complete(zzg error) {
        showError = error;
    }

    /** The user answered the form: consent obtained. */
    public void dismiss() {
        store.preferences.edit().putInt("consent_status", 3).commit();
        close();
    }

    /** Takes the form off screen and tells the dismiss listener, once. */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        FormLifecycleCallbacks callbacks = lifecycleCallbacks.getAndSet(null);
        if (callbacks != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        activityHolder.activity = null;
        OnConsentFormDismissedListener listener = dismissListener.getAndSet(null);
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
