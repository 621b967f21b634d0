package com.android.billingclient.api;

/**
 * Stand-in for com.android.billingclient.api.GetBillingConfigParams (Google Play Billing Library).
 */
public final class GetBillingConfigParams {
    private GetBillingConfigParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
