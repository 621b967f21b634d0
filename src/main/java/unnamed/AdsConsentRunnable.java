/*
 * Runs one of three consent and privacy steps for an activity, picked by mode. Mode 0 waits
 * briefly for age signals, then stores the consent state in AdManager and queues a consent info
 * update on that component's executor. Mode 1 shows the consent form already held in AdManager in
 * a full-screen dialog, sending the repeat-show and null-window failures to the dismiss listener.
 * Any other mode sends a service request whose completion goes to a TaskCompleteListener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obrerex.base.magicrampage.StringObfuscator;
import com.google.android.gms.internal.consent_sdk.zzg;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import j$.util.Objects;

import java.util.concurrent.TimeUnit;

import net.ixsabex.gs2d.GS2DJNI;

public final class AdsConsentRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 requests consent info, 1 shows the form, any other value sends
     * the service request.
     */
    public final int mode;
    /**
     * Activity the consent state is looked up for, the form dialog is attached to, and the
     * completion listener receives.
     */
    public final Activity activity;

    public AdsConsentRunnable(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0: {

                boolean ageSignalsReady = false;

                // Blocks the calling thread for up to 20000 ms; await returns false on timeout, so
                // ageSignalsReady stays false on both timeout and interrupt.
                try {
                    ageSignalsReady =
                            AgeSignals.readyLatch.await(20000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag cleared by the caught exception so code further
                    // up this thread can still see it.
                    Thread.currentThread().interrupt();
                }

                // Ads start anyway after the wait; this only logs that the age signals were not
                // ready in time.
                if (!ageSignalsReady) {
                    FirebaseCrashlytics.getInstance()
                            .log("Age signals still pending, starting ads.");
                }

                // Must run before the consent info is fetched and assigned to AdManager below.
                AdManager.applyRequestConfiguration();
                AdManager.consentInformation = (ConsentState) ConsentComponent.from(activity)
                        .consentInfoProvider
                        .get();

                // Parameters are built on a template made with 3, given the age setting from
                // AgeSignals.personalizedAdsOff, then copied into the params object that is sent.
                ConsentRequestParams paramsBuilder = new ConsentRequestParams(3);
                paramsBuilder.ageSetting = AgeSignals.personalizedAdsOff;
                ConsentRequestParams params = new ConsentRequestParams(paramsBuilder);

                ConsentState consentInfo = AdManager.consentInformation;
                ConsentUpdateSuccess onSuccess = new ConsentUpdateSuccess(2, this);
                ConsentUpdateFailure onFailure = new ConsentUpdateFailure();
                // Mark a consent info update as in progress before queuing the request
                synchronized (consentInfo.lock) {
                    consentInfo.requestInProgress = true;
                }
                // The request time is appended to the metrics list after the in-progress flag is
                // set.
                consentInfo.metrics.requestTimestamps.get().add(System.currentTimeMillis());
                ConsentComponent component = consentInfo.component;
                ConsentUpdateTask task = new ConsentUpdateTask(component, activity, params, onSuccess, onFailure, 9, false);
                // The task runs on the component's executor, so run returns right after queuing it
                // and results arrive only through onSuccess or onFailure.
                component.executor.execute(task);

                return;
            }
            case 1: {
                FirebaseCrashlytics.getInstance().log("Trying to show consent form...");

                // With no form loaded, the native side is told privacy options are unavailable and
                // the shown flag is cleared, so nothing is displayed.
                if (AdManager.consentForm != null) {
                    FirebaseCrashlytics.getInstance().log("Consent form object not null...");
                    PrivacyForm form = AdManager.consentForm;
                    ConsentFormDismissListener listener = new ConsentFormDismissListener(this);
                    // Showing is allowed only on the main looper; any other thread goes to
                    // ThreadChecks.fail and nothing is shown.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        form.metrics.showTimestamps.get().add(System.currentTimeMillis());
                        // The atomic flag lets only the first call show the form; a later call
                        // completes the form with an error of code 3, whose message depends on
                        // whether privacy options are still loading, and still fires onDismissed
                        // so the caller moves on.
                        if (!form.shown.compareAndSet(false, true)) {
                            zzg error = new zzg(3,
                                    form.privacyOptionsLoading
                                            ? "Privacy options form is being loading. Please try again later."
                                            : "ConsentForm#show can only be invoked once.");
                            form.complete(error);
                            error.a();
                            listener.onDismissed();
                        } else {
                            ConsentFormView view = form.view;
                            FormClient client = view.client;
                            Objects.requireNonNull(client);
                            FormClientTask clientTask = new FormClientTask(client, 0);
                            view.handler.post(clientTask);
                            // Lifecycle callbacks are registered with the application and also
                            // kept in the form's reference, alongside the activity they act on.
                            FormLifecycleCallbacks callbacks = new FormLifecycleCallbacks(form, activity);
                            form.application.registerActivityLifecycleCallbacks(callbacks);
                            form.lifecycleCallbacks.set(callbacks);
                            form.activityHolder.activity = activity;
                            // Translucent no-title dialog holding the form view;
                            // setCancelable(false) stops the back key from dismissing it.
                            Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                            dialog.setContentView(form.view);
                            dialog.setCancelable(false);
                            Window window = dialog.getWindow();
                            // A dialog without a window takes the same error path as a repeat
                            // show: complete with code 3, then onDismissed.
                            if (window == null) {
                                zzg error = new zzg(3, "Activity with null windows is passed in.");
                                form.complete(error);
                                error.a();
                                listener.onDismissed();
                            } else {
                                // The window fills the screen with a transparent background so
                                // only the form view's content shows, and hardware acceleration is
                                // turned on.
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                                WindowHelper.configure(window);
                                // The dismiss listener is stored before show so it is already in
                                // place once the dialog is visible.
                                form.dismissListener.set(listener);
                                dialog.show();
                                form.dialog = dialog;
                                // Once the dialog is up, the view is told the message was
                                // presented and the form completes with no error.
                                form.view.sendEvent("UMP_messagePresented", "");
                                form.complete(null);
                            }
                        }
                    } else {
                        ThreadChecks.fail("Method must be call on main thread.");
                    }

                } else {
                    GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.privacyOptionsAvailable", "false");
                    AdManager.consentFormShown = false;
                }
                return;
            }
            default: {
                // Any other mode builds a ServiceRequest from the decrypted constant with argument
                // 3 and sends it through the located client's api; completion is handled by a
                // TaskCompleteListener for this activity with code 10.
                String decrypted = StringObfuscator.decrypt("C3tBFmwCdFRxBhx2RUJqD1giRk42BzEQKwMTIARdYRBPewBQKVA2CHMBHSoMGTkKSTheRDZZJwkh\nRlcjGlQ3FE0uHld3VS8I\n");
                ServiceClient client = ServiceLocator.getClient();
                ServiceRequest request = new ServiceRequest(decrypted, 3);
                client.api.call(request).addOnCompleteListener(new TaskCompleteListener(activity, 10, null));
            }
        }
    }
}
