/*
 * Continues the consent flow after the consent info is updated. When a form is available it is
 * loaded, otherwise ads start at once, both for the activity of the AdsConsentRunnable that made
 * the request.
 */
package unnamed;

import com.google.android.ump.ConsentInformation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Success of a consent info update. Kind 2 (AdsConsentRunnable's request): loads the consent form
 * when one is available, else starts the ads.
 */
public final class ConsentUpdateSuccess implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final int kind;
    public final AdsConsentRunnable runnable;

    public ConsentUpdateSuccess(int kind, AdsConsentRunnable runnable) {
        this.kind = kind;
        this.runnable = runnable;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        // Every kind takes the default branch, so the stored kind does not change the behaviour.
        switch (kind) {
            default: {
                FirebaseCrashlytics.getInstance().log("Consent info successfully updated.");
                if (AdManager.consentInformation.isConsentFormAvailable()) {
                    FirebaseCrashlytics.getInstance().log("Consent form is available. Loading form....");
                    AdManager.loadConsentForm(runnable.activity);
                } else {
                    AdManager.startAdsInit(runnable.activity);
                }
            }
        }
    }
}
