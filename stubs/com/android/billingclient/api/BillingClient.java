package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library): one
 * local billing service, answering on the main thread as the library does.
 *
 * <p>Settings (system properties):
 * <ul>
 * <li>{@code billing.products}: the product file (default {@code stubs/billing-products.json}), a
 *     JSON array of {productId, type ("inapp" or "subs"), priceMicros, currency, formattedPrice};
 *     product queries answer from it, in the order asked, products of another type left out;</li>
 * <li>{@code billing.country}: the billing country (default "US");</li>
 * <li>{@code billing.setup.response}: the response code of a connection (default 0, OK; any other
 *     code leaves the client not ready, and its calls answer SERVICE_DISCONNECTED).</li>
 * </ul>
 *
 * <p>Unpaid: a billing flow never ends in a purchase. It ends with USER_CANCELED told to the
 * PurchasesUpdatedListener (ITEM_ALREADY_OWNED for a product owned and not consumed). Owned
 * purchases are kept in memory for the process: consume removes one, acknowledge marks it.
 * Only test code can make flows paid: the package-private {@link #paidPurchaseState} and
 * {@link #owned} are set by tests alone; no program code touches them.
 */
public class BillingClient {

    /**
     * Test hook, set by tests only: when not null, each billing flow ends paid with a purchase in
     * this state (Purchase.PurchaseState.PURCHASED or PENDING).
     */
    static volatile Integer paidPurchaseState = null;

    /** Owned purchases (purchased or pending, not consumed), for the process. */
    static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored. The library's builder uses it to bind to the Play billing service,
     * which this stub never reaches.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final int code = Integer.getInteger("billing.setup.response", BillingResponseCode.OK);
        ready = code == BillingResponseCode.OK;
        final BillingResult result = new BillingResult(code, ready ? "" : "Billing service unavailable on device.");
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener configListener) {
        if (!ready) {
            mainHandler.post(() -> configListener.onBillingConfigResponse(disconnected(), null));
            return;
        }
        final BillingConfig config = new BillingConfig(System.getProperty("billing.country", "US"));
        mainHandler.post(() -> configListener.onBillingConfigResponse(ok(), config));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        BillingResult result = ready ? ok() : disconnected();
        final List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            try {
                for (QueryProductDetailsParams.Product product : params.products) {
                    JSONObject entry = findProduct(product.productId);
                    if (entry != null && product.productType.equals(entry.optString("type"))) {
                        found.add(new ProductDetails(product.productId, product.productType, entry.getLong("priceMicros"), entry.getString("currency"), entry.getString("formattedPrice")));
                    }
                }
            } catch (IOException | JSONException e) {
                result = new BillingResult(BillingResponseCode.ERROR, "Product file: " + e);
                found.clear();
            }
        }
        final BillingResult answer = result;
        mainHandler.post(() -> detailsListener.onProductDetailsResponse(answer, new QueryProductDetailsResult(found)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        BillingResult result = ready ? ok() : disconnected();
        List<SkuDetails> found = new ArrayList<>();
        if (ready) {
            try {
                for (String sku : params.skus) {
                    JSONObject entry = findProduct(sku);
                    if (entry != null && params.type.equals(entry.optString("type"))) {
                        found.add(new SkuDetails(sku, entry.getLong("priceMicros"), entry.getString("currency")));
                    }
                }
            } catch (IOException | JSONException e) {
                result = new BillingResult(BillingResponseCode.ERROR, "Product file: " + e);
                found = null;
            }
        }
        final BillingResult answer = result;
        final List<SkuDetails> list = found;
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(answer, list));
    }

    /**
     * Answers the flow's launch at once; how the flow ended goes to the PurchasesUpdatedListener
     * later: unpaid, USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        // The activity is never used and no purchase screen appears, unlike the library, which
        // shows the Play purchase flow over the activity.
        final String productId = params.productId();
        final BillingResult result;
        final List<Purchase> purchases;
        Integer paidState = paidPurchaseState;
        if (ownedPurchase(productId) != null) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else if (paidState == null) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow.");
            purchases = null;
        } else {
            Purchase purchase = newPurchase(productId, paidState);
            synchronized (owned) {
                owned.add(purchase);
            }
            result = ok();
            purchases = new ArrayList<>();
            purchases.add(purchase);
        }
        mainHandler.post(() -> listener.onPurchasesUpdated(result, purchases));
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final Purchase.PurchasesResult result = queryPurchases(params.productType);
        final List<Purchase> purchases = result.getPurchasesList() != null ? result.getPurchasesList() : new ArrayList<>();
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(result.getBillingResult(), purchases));
    }

    /** The older library's synchronous query of owned purchases. */
    public Purchase.PurchasesResult queryPurchases(String productType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                JSONObject entry;
                try {
                    entry = findProduct(purchase.getSku());
                } catch (IOException | JSONException e) {
                    entry = null;
                }
                String type = entry != null ? entry.optString("type") : ProductType.INAPP;
                if (type.equals(productType)) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(ok(), list);
    }

    /** Removes a purchased (not pending) owned purchase; else ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        BillingResult result = ready ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.") : disconnected();
        if (ready) {
            synchronized (owned) {
                Purchase purchase = ownedByToken(token);
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    owned.remove(purchase);
                    result = ok();
                }
            }
        }
        final BillingResult answer = result;
        mainHandler.post(() -> consumeListener.onConsumeResponse(answer, token));
    }

    /** Marks an owned purchase acknowledged; else ITEM_NOT_OWNED. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        BillingResult result = ready ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.") : disconnected();
        if (ready) {
            synchronized (owned) {
                Purchase purchase = ownedByToken(params.purchaseToken);
                if (purchase != null) {
                    try {
                        JSONObject json = new JSONObject(purchase.getOriginalJson());
                        json.put("acknowledged", true);
                        owned.set(owned.indexOf(purchase), new Purchase(json.toString(), purchase.getSignature()));
                        result = ok();
                    } catch (JSONException e) {
                        result = new BillingResult(BillingResponseCode.ERROR, e.toString());
                    }
                }
            }
        }
        final BillingResult answer = result;
        mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(answer));
    }

    private static Purchase newPurchase(String productId, int state) {
        try {
            JSONObject json = new JSONObject();
            String digits = String.format("%019d", UUID.randomUUID().getLeastSignificantBits() & Long.MAX_VALUE);
            json.put("orderId", "GPA." + digits.substring(0, 4) + "-" + digits.substring(4, 8) + "-" + digits.substring(8, 12) + "-" + digits.substring(12, 17));
            json.put("productId", productId);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", state == Purchase.PurchaseState.PENDING ? 4 : 0);
            json.put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase ownedPurchase(String productId) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getProducts().contains(productId) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static Purchase ownedByToken(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static JSONObject findProduct(String productId) throws IOException, JSONException {
        String path = System.getProperty("billing.products", "stubs/billing-products.json");
        JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        for (int i = 0; i < products.length(); i++) {
            JSONObject entry = products.getJSONObject(i);
            if (productId.equals(entry.optString("productId"))) {
                return entry;
            }
        }
        return null;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The older library's form. */
        public Builder enablePendingPurchases() {
            // Does nothing here.
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Checks only the listener. The library's build also throws IllegalArgumentException when
         * pending purchases were not enabled, while here either enablePendingPurchases form is
         * ignored.
         */
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The older library's product types. */
    public @interface SkuType {
        /**
         * Only INAPP is defined here. The library's SkuType also has SUBS.
         */
        String INAPP = "inapp";
    }
}
