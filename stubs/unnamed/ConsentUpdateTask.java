package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentInformation.OnConsentInfoUpdateFailureListener;
import com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener;

/**
 * Stand-in for the consent SDK's consent info update request, run on the component's executor.
 * There is no consent server: consentRegion (a setting) says whether the user is where consent is
 * required. There the status is REQUIRED (2) until the user has consented through the form
 * (OBTAINED, 3), privacy options are required and a form is available; elsewhere the status is
 * NOT_REQUIRED (1) and no form exists. The result is stored and the success listener is called on
 * the main thread.
 */
public final class ConsentUpdateTask implements Runnable {
    /** Setting (-Dconsent.region=true): the user is in a region where consent is required. */
    public static volatile boolean consentRegion = Boolean.getBoolean("consent.region");

    public final ConsentComponent component;
    public final Activity activity;
    public final ConsentRequestParams params;
    public final OnConsentInfoUpdateSuccessListener onSuccess;
    public final OnConsentInfoUpdateFailureListener onFailure;
    public final int index;
    public final boolean flag;

    public ConsentUpdateTask(ConsentComponent component, Activity activity, ConsentRequestParams params,
                             OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure,
                             int index, boolean flag) {
        this.component = component;
        this.activity = activity;
        this.params = params;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.index = index;
        this.flag = flag;
    }

    @Override
    public void run() {
        ConsentState info = (ConsentState) component.consentInfoProvider.get();
        SharedPreferences preferences = info.store.preferences;
        FormLoader loader = (FormLoader) component.formLoaderProvider.get();
        int status;
        String privacyOptions;
        if (consentRegion) {
            status = preferences.getInt("consent_status", 0) == 3 ? 3 : 2;
            privacyOptions = "REQUIRED";
            loader.currentConfig.set(new FormConfig());
        } else {
            status = 1;
            privacyOptions = "NOT_REQUIRED";
            loader.currentConfig.set(null);
        }
        preferences.edit()
                .putInt("consent_status", status)
                .putString("privacy_options_requirement_status", privacyOptions)
                .commit();
        synchronized (info.lock) {
            info.infoUpdated = true;
            info.requestInProgress = false;
        }
        MainThread.handler.post(onSuccess::onConsentInfoUpdateSuccess);
    }
}
