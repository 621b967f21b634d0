package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Google Play Billing
 * Library). The library's versions differ in the second argument: version 8 hands a
 * QueryProductDetailsResult, versions 5 to 7 the list itself. Callers of both generations are in
 * the tree, so both forms are here; the stand-in client calls the version 8 form, which by default
 * hands the list on to the older form.
 */
public interface ProductDetailsResponseListener {
    default void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
        onProductDetailsResponse(billingResult, result.getProductDetailsList());
    }

    default void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
    }
}
