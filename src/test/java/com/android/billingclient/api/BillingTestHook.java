package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Test code only: reaches the billing stand-in's package-private test hook (paid flows, owned
 * purchases) and makes the results and products the program's callbacks are handed.
 */
public final class BillingTestHook {

	private BillingTestHook() {
	}

	/** null: unpaid; else each billing flow ends paid with a purchase in this state. */
	public static void pay(Integer purchaseState) {
		BillingClient.paidPurchaseState = purchaseState;
	}

	public static void reset() {
		pay(null);
		synchronized (BillingClient.owned) {
			BillingClient.owned.clear();
		}
	}

	public static void own(Purchase purchase) {
		synchronized (BillingClient.owned) {
			BillingClient.owned.add(purchase);
		}
	}

	public static List<Purchase> owned() {
		synchronized (BillingClient.owned) {
			return new ArrayList<>(BillingClient.owned);
		}
	}

	public static BillingResult result(int responseCode) {
		return new BillingResult(responseCode, "");
	}

	public static ProductDetails product(String productId, String type, long priceMicros) {
		return new ProductDetails(productId, type, priceMicros, "USD", "$" + priceMicros);
	}
}
