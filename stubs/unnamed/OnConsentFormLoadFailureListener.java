package unnamed;

import com.google.android.ump.FormError;

/**
 * Stand-in for the consent SDK's OnConsentFormLoadFailureListener.
 */
public interface OnConsentFormLoadFailureListener {
    void onResult(FormError error);
}
