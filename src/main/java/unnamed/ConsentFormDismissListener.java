package unnamed;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.gs2d.GS2DJNI;

/**
 * Dismissal of the consent form shown by AdsConsentRunnable: privacy options read unavailable
 * until the form, loaded again, is back.
 */
public final class ConsentFormDismissListener implements OnConsentFormDismissedListener {
    public final AdsConsentRunnable runnable;

    public ConsentFormDismissListener(AdsConsentRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onDismissed() {
        FirebaseCrashlytics.getInstance().log("Consent form dismissed. Reloading...");
        GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.privacyOptionsAvailable", "false");
        AdManager.consentFormShown = false;
        AdManager.loadConsentForm(runnable.activity);
    }
}
