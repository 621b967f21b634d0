package unnamed;

import com.google.android.ump.FormError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.gs2d.GS2DJNI;

/**
 * Result of a consent form load: a loaded form is kept and the engine told privacy options are
 * available; a failure is only reported and leaves any earlier form in place.
 */
public final class FormResultListener implements OnConsentFormLoadSuccessListener, OnConsentFormLoadFailureListener {

    @Override
    public final void onResult(PrivacyForm form) {
        FirebaseCrashlytics.getInstance().log("Consent form successfully loaded.");
        AdManager.consentForm = form;
        GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.privacyOptionsAvailable", "true");
    }

    @Override
    public final void onResult(FormError consentError) {
        FirebaseCrashlytics.getInstance().log("Consent form loading failed: " + consentError.getMessage() + " (" + consentError.getErrorCode() + ")");
        FirebaseCrashlytics.getInstance().recordException(
                new Exception(consentError.getMessage() + " (" + consentError.getErrorCode() + ")\n" + consentError));
    }
}
