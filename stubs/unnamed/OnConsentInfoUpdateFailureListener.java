package unnamed;

import com.google.android.ump.FormError;

/**
 * Stand-in for the consent SDK's OnConsentInfoUpdateFailureListener.
 */
public interface OnConsentInfoUpdateFailureListener {
    void onConsentInfoUpdateFailure(FormError error);
}
