package com.android.billingclient.api;

/**
 * Stand-in for com.android.billingclient.api.BillingConfigResponseListener (Google Play Billing
 * Library); billingConfig is null when the response is not OK.
 */
public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
