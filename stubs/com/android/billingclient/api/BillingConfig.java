package com.android.billingclient.api;

/**
 * Stand-in for com.android.billingclient.api.BillingConfig (Google Play Billing Library): the
 * billing country of the user.
 */
public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
