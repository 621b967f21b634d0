/*
 * Reports a failed consent info update to Crashlytics as an exception whose message joins the
 * error's text and code. Nothing is retried, and no consent form or ad start follows.
 */
package unnamed;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Failure of a consent info update: only reported.
 */
public final class ConsentUpdateFailure implements ConsentInformation.OnConsentInfoUpdateFailureListener {

    @Override
    public final void onConsentInfoUpdateFailure(FormError consentError) {
        FirebaseCrashlytics.getInstance().recordException(
                new Exception(consentError.getMessage() + " (" + consentError.getErrorCode() + ")"));
    }
}
