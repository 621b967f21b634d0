package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing
 * Library, the older SKU API).
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
