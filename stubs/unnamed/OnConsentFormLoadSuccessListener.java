package unnamed;

/**
 * Stand-in for the consent SDK's OnConsentFormLoadSuccessListener: receives the loaded form.
 */
public interface OnConsentFormLoadSuccessListener {
    void onResult(PrivacyForm form);
}
