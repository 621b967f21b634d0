package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing Library): one
 * product of the stand-in's product file. A one-time product ("inapp") has a one-time offer; a
 * subscription ("subs") has one offer with one pricing phase.
 */
public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, long priceMicros, String currencyCode, String formattedPrice) {
        this.productId = productId;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            oneTimeOffer = null;
            PricingPhase phase = new PricingPhase(priceMicros, currencyCode, formattedPrice);
            subscriptionOffers = Collections.singletonList(new SubscriptionOfferDetails(new PricingPhases(Collections.singletonList(phase))));
        } else {
            oneTimeOffer = new OneTimePurchaseOfferDetails(priceMicros, currencyCode, formattedPrice);
            subscriptionOffers = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    /** Null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceMicros;
        private final String currencyCode;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(long priceMicros, String currencyCode, String formattedPrice) {
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(PricingPhases pricingPhases) {
            this.pricingPhases = pricingPhases;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class PricingPhase {
        private final long priceMicros;
        private final String currencyCode;
        private final String formattedPrice;

        PricingPhase(long priceMicros, String currencyCode, String formattedPrice) {
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
