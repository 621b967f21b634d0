package com.android.billingclient.api;

/**
 * Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library, the older
 * SKU API): one product of the stand-in's product file.
 */
public final class SkuDetails {
    private final String sku;
    private final long priceMicros;
    private final String currencyCode;

    SkuDetails(String sku, long priceMicros, String currencyCode) {
        this.sku = sku;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }

    public String getPriceCurrencyCode() {
        return currencyCode;
    }
}
