package unnamed;

/**
 * Stand-in for the consent SDK's OnConsentFormDismissedListener.
 */
public interface OnConsentFormDismissedListener {
    void onDismissed();
}
