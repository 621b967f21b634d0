/*
 * Connects the game's native command channel to the Google Play Billing client. On construction it
 * connects, loads product details for a fixed SKU list into the static purchaseList and writes
 * each price into secured shared data, then settles purchases the store already reports as owned.
 * A "requestConsumablePurchase" command either shows a webshop dialog or launches the billing flow
 * through PurchaseRunnable. Results reach onPurchasesUpdated, which passes purchased items to
 * handlePurchase for consumption or acknowledgement, and ConsumeListener finishes consumables by
 * recording the order, flagging success and posting the token to the server. The native side
 * learns each outcome through per-SKU transactionstatus and transactionmessage keys.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obrerex.base.magicrampage.MagicRampageBaseActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fonts.CurrencyFontChecker;
import lists.ListFactory;
import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.NativeCommandListener;
import sets.SetFactory;

/**
 * Implements both listeners: execute receives native commands, and onPurchasesUpdated receives
 * billing results because connectBilling registers this object on the BillingClient.
 */
public class VendingHelper implements NativeCommandListener, PurchasesUpdatedListener {

    /**
     * Endpoint that postPurchaseToServer sends the purchase token and order id to after a
     * successful consume.
     */
    public static final String PURCHASE_URL = MagicRampageBaseActivity.API_BASE_URL + "player/purchase/";

    // BillingClient response code for success
    private static final int RESPONSE_OK = 0;

    /**
     * Filled asynchronously by getBillingConfigAsync after each setup callback and empty until
     * then; isWebshopReady counts an empty code as a webshop condition.
     */
    static String billingCountryCode = "";

    /**
     * Holds the response code of the most recent setup attempt, whether it succeeded or failed;
     * the initial -1 never equals RESPONSE_OK, so before any setup isWebshopReady treats billing
     * as not OK.
     */
    private static int lastBillingStatus = -1; // -1 for unknown status
    /**
     * Static, so the flag passed to setPlayPassUser from a product price is written at most once
     * per process, from the first product of the first successful details response.
     */
    private static boolean priceFlagSent = false;
    /**
     * Raw list that each successful details query replaces; it stays null until the first one, and
     * requestConsumablePurchase uses that null to decide whether to query before buying.
     */
    private static List purchaseList; // list of ProductDetails objects

    /**
     * Created lazily by connectBilling and reused by later reconnects, so the purchases listener
     * is registered only once.
     */
    BillingClient billingClient;

    /**
     * Set on the UI thread just before a flow is launched; onPurchasesUpdated reads it to report
     * failures that carry no purchases. It holds a single SKU, so a newer flow replaces it.
     */
    String pendingSku;

    /**
     * Becomes true after a successful setup and false on disconnect; runWhenConnected reads it to
     * decide whether a new connection is needed.
     */
    private boolean connected = false;

    private final CurrencyFontChecker fontChecker = new CurrencyFontChecker();
    /**
     * Billing country codes for which isWebshopReady chooses the webshop even when billing setup
     * succeeded.
     */
    final Set specialFontCountries = SetFactory.of("RU", "BY");

    final MagicRampagePlayGameActivity activity;

    /**
     * Starts connecting at once; once product details arrive, the callback runs queryPurchases on
     * a new thread, so purchases made earlier but not yet consumed or acknowledged are processed
     * at startup.
     */
    VendingHelper(MagicRampagePlayGameActivity activity) {
        this.activity = activity;
        queryPurchasesWhenReady(new Runnable() {
            @Override
            public void run() {
                queryPurchases();
            }
        });
    }

    /**
     * Prefixes its message with "BillingException - "; it serves both for non-fatal Crashlytics
     * reports and for jumping into the failure branch of ConsumeListener.
     */
    static class BillingException extends Exception {
        BillingException(String message) {
            super("BillingException - " + message);
        }
    }

    /**
     * Appends a line "orderId,sku,slot" to the stored order list, mirrors the list into secured
     * shared data and saves the slot as the last one. An empty slot falls back to the stored last
     * slot: with lastSlot 2, order o1 and sku chest_aa, it appends "\no1,chest_aa,2".
     */
    private static void recordPurchaseSlot(Activity activity, String orderId, String sku, String purchaseSlot) {
        if (purchaseSlot == null || purchaseSlot.isEmpty()) {
            purchaseSlot = Integer.toString(getLastSlot(activity));
        }
        // The stored list starts as "", so the first entry begins with a newline; the string grows
        // with every recorded purchase until clearPurchaseRecord empties it.
        saveOrderList(activity, getStoredOrderList(activity) + "\n" + orderId + "," + sku + "," + purchaseSlot);
        saveOrderIdSku(activity);
        // A non-numeric slot is only reported here, so the order line is already written while
        // lastSlot keeps its old value.
        try {
            int slot = Integer.parseInt(purchaseSlot);
            saveLastSlot(activity, slot);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Every SKU is queried as an "inapp" one-time product; no subscription type is requested.
     */
    private QueryProductDetailsParams.Product productParams(String sku) {
        return QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType("inapp")
                .build();
    }

    /**
     * Keeps the order of the input SKU list.
     */
    private List<QueryProductDetailsParams.Product> toProductParams(ArrayList<String> skus) {
        List<QueryProductDetailsParams.Product> skuDetails = new ArrayList<>();
        for (String sku : skus) {
            skuDetails.add(productParams(sku));
        }
        return skuDetails;
    }


    /**
     * Empties the stored list and pushes the empty value to shared data, so the preference copy
     * and the native copy stay equal.
     */
    public static void clearPurchaseRecord(Activity activity) {
        saveOrderList(activity, "");
        saveOrderIdSku(activity);
    }

    /**
     * Builds the client once and starts a connection. Only on success does it mark connected and
     * run the runnable on a new thread; on failure the runnable is dropped, so the caller's work
     * waits until a later call reconnects.
     */
    private void connectBilling(final Runnable runnable) {
        if (billingClient == null) billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == RESPONSE_OK) {
                    FirebaseCrashlytics.getInstance().log("BillingClient connected");
                    connected = true;
                    if (runnable != null) new Thread(runnable).start();
                } else {
                    FirebaseCrashlytics.getInstance().log("BillingClient connection failed");
                    FirebaseCrashlytics.getInstance().recordException(new BillingException(billingResult.getDebugMessage() + " Code: " + billingResult.getResponseCode()));
                }

                // Recorded on both success and failure, so isWebshopReady also sees failed setups.
                VendingHelper.lastBillingStatus = billingResult.getResponseCode();

                // The config is requested even after a failed setup; a non-OK result or null
                // config only logs and leaves billingCountryCode unchanged.
                GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
                billingClient.getBillingConfigAsync(params, new BillingConfigResponseListener() {
                        @Override
                        public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
                            if (billingResult.getResponseCode() == RESPONSE_OK && billingConfig != null) {
                                billingCountryCode = billingConfig.getCountryCode();
                                FirebaseCrashlytics.getInstance().log("Billing country code: " + billingCountryCode);
                            } else {
                                FirebaseCrashlytics.getInstance().log("Billing getBillingConfigParams failed: " + billingResult.getResponseCode());
                            }
                        }
                    });

                // Polls on the main looper every 5 seconds until the webshop URL flag is set, then
                // logs the status once and disables special offers when isWebshopReady holds. Each
                // setup callback starts its own polling chain.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MagicRampageActivity.isWebshopUrlUpdated()) {
                            if (!MagicRampageActivity.getWebshopUrl().isEmpty()) {
                                String statusMsg = "Webshop string received (" + GS2DJNI.getSharedData_safe("com.talvofen.magicrampage.webshopUrl", "") + ") | ";
                                statusMsg = statusMsg + "Last billing status: " + VendingHelper.getLastBillingStatus() + " | ";
                                statusMsg = statusMsg + "Country code: " + VendingHelper.billingCountryCode;
                                FirebaseCrashlytics.getInstance().log(statusMsg);
                                FirebaseCrashlytics.getInstance().recordException(new BillingException(statusMsg));
                            }

                            if (isWebshopReady()) {
                                GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.disableSpecialOffer", "true");
                                FirebaseCrashlytics.getInstance().log("Disabling special offers");
                            }

                        } else {
                            // Reposting this same runnable continues the poll with the same
                            // handler until the flag turns true.
                            handler.postDelayed(this, 5000);
                            FirebaseCrashlytics.getInstance().log("Webshop URL string not yet updated. Rescheduling webshop status update...");
                        }
                    }
                }, 5000);
            }

            @Override
            public void onBillingServiceDisconnected() {
                FirebaseCrashlytics.getInstance().log("BillingClient disconnected");
                connected = false;
            }
        });
    }

    /**
     * Always runs the work on a fresh thread, so callers must not expect the UI thread. When not
     * connected, it relies on connectBilling to start the work after a successful setup.
     */
    private void runWhenConnected(final Runnable runnable) {
        if (connected) {
            new Thread(runnable).start();
        } else {
            connectBilling(runnable);
        }
    }


    /**
     * Maps billing response codes to the message keys written under transactionmessage for the
     * native side; any code not listed yields "billUnknownPurchaseResponse".
     */
    private static String describeBillingResponse(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "billServiceDisconnected";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "billFeatureNotSupported";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "billServiceUnavailable";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "billBillingUnavailable";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "billItemUnavailable";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "waitingSlowCreditCard";
            case BillingClient.BillingResponseCode.ERROR:
                return "transactionCancelled";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "billItemAlreadyOwned";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "billItemNotOwned";
            case BillingClient.BillingResponseCode.OK:
                return "billOk";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "billUserCanceled";
            default:
                return "billUnknownPurchaseResponse";
        }
    }

    /**
     * Prefers the one-time offer price. Otherwise the inner loop returns its first element, which
     * yields the first pricing phase of the first subscription offer that has any; "" when there
     * is no price.
     */
    private static String getFormattedPrice(ProductDetails skuDetails) {
        if (skuDetails.getOneTimePurchaseOfferDetails() != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        if (skuDetails.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails pricingPhase : skuDetails.getSubscriptionOfferDetails()) {
                for (ProductDetails.PricingPhase pricingItem : pricingPhase.getPricingPhases().getPricingPhaseList()) return pricingItem.getFormattedPrice();
            }
        }
        return "";
    }

    public static int getLastBillingStatus() {
        return lastBillingStatus;
    }

    /**
     * The last slot lives in the MagicRampageCloudPrefs file and defaults to 0.
     */
    private static int getLastSlot(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        return prefs.getInt("purchases-lastSlot", 0);
    }

    /**
     * Uses the same precedence as getFormattedPrice; amounts are in millionths of the currency
     * unit, for example 990000 for 0.99. Returns 0 when no price exists, which callers treat the
     * same as a zero price.
     */
    static long getPriceMicros(ProductDetails skuDetails) {
        if (skuDetails.getOneTimePurchaseOfferDetails() != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        }
        if (skuDetails.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails pricingPhase : skuDetails.getSubscriptionOfferDetails()) {
                for (ProductDetails.PricingPhase pricingItem : pricingPhase.getPricingPhases().getPricingPhaseList()) return pricingItem.getPriceAmountMicros();
            }
        }
        return 0;
    }

    /**
     * Uses the same offer order as getFormattedPrice, so the currency code matches the price that
     * was shown.
     */
    private static String getCurrencyCode(ProductDetails skuDetails) {
        if (skuDetails.getOneTimePurchaseOfferDetails() != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        if (skuDetails.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails pricingPhase : skuDetails.getSubscriptionOfferDetails()) {
                for (ProductDetails.PricingPhase pricingItem : pricingPhase.getPricingPhases().getPricingPhaseList()) return pricingItem.getPriceCurrencyCode();
            }
        }
        return "";
    }

    /**
     * Reads the newline-separated order list that recordPurchaseSlot appends to, "" when nothing
     * has been stored.
     */
    private static String getStoredOrderList(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        return prefs.getString("purchases-purchasesListOrderIdAndSku-v2", "");
    }

    /**
     * Linear scan of the static list that skips null entries; returns null when details have not
     * loaded yet or the SKU was not returned.
     */
    final ProductDetails findSkuDetails(String sku) {
        if (purchaseList == null) return null;
        for (int i = 0; i < purchaseList.size(); i++) {
            ProductDetails skuDetails = (ProductDetails) purchaseList.get(i);
            if (skuDetails == null) continue;
            if (sku.equals(skuDetails.getProductId())) return skuDetails;
        }
        return null;
    }

    /**
     * Consumable purchases are consumed and finished in ConsumeListener. premium_activation, the
     * only other case, sets the player flag when PURCHASED and is acknowledged if it is not yet.
     * Only the first product of a purchase is inspected.
     */
    private void handlePurchase(final Purchase purchase) {
        if (isConsumable(purchase)) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, new VendingHelper.ConsumeListener(purchase));
        } else {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (purchase.getProducts().get(0).equals("premium_activation")) {
                    PurchaseState.setPlayPassUser(activity, true);
                }
            }
            // Acknowledgement failures are only logged and reported here; because queryPurchases
            // at startup passes PURCHASED items back to handlePurchase, a still unacknowledged
            // purchase is tried again on the next launch.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode != RESPONSE_OK) {
                            String debugMessage = billingResult.getDebugMessage();
                            Log.d("BillingError", "Response Code: " + responseCode + " Message: " + debugMessage);
                            FirebaseCrashlytics.getInstance().recordException(new BillingException("Response code: " + responseCode + " (" + debugMessage + ")"));
                        }
                    }
                });
            }

        }
    }

    /**
     * Every product except premium_activation counts as consumable, judged by the purchase's first
     * product id.
     */
    private boolean isConsumable(Purchase purchase) {
        return !purchase.getProducts().get(0).equals("premium_activation");
    }

    /**
     * Does nothing unless signed in. It posts the network id, session ticket, SKU, token, platform
     * and order id as form fields; the reply is only logged. A network error reports suspicion
     * tagged with the order id, and any exception is recorded rather than rethrown, so the consume
     * already marked as successful stands.
     */
    private static void postPurchaseToServer(final MagicRampagePlayGameActivity activity, final String sku, final String purchaseToken, final String orderId) {
        try {
            if (MagicRampagePlayGameActivity.signedIn) {
                final String networkId = MagicRampagePlayGameActivity.getNetworkId();
                Map<String, String> map = new HashMap<String, String>(6);
                map.put("network_id", networkId);
                map.put("session_ticket", GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.sessionTicket", ""));
                map.put("product_id", sku);
                map.put("purchase_token", purchaseToken);
                map.put("social_platform", "googleplaygame");
                map.put("order_id", orderId);

                ExceptionLogger exceptionLogger = new ExceptionLogger() {
                    @Override
                    public void log(String string) {
                        FirebaseCrashlytics.getInstance().log(string);
                    }

                    @Override
                    public void logException(Throwable throwable) {
                        FirebaseCrashlytics.getInstance().recordException(throwable);
                    }
                };

                HttpRequester.getInstance(activity, exceptionLogger)
                        .postAsync(
                                activity,
                                activity,
                                PURCHASE_URL,
                                map,
                                exceptionLogger,
                                new HttpPostResultListener() {

                                    @Override
                                    public void onError(Throwable ex) {
                                        FirebaseCrashlytics.getInstance().log("mr_postPurchase " + ex.toString());
                                        MagicRampageCommandHandler.reportSuspicion(activity, "Offline purchase detected: " + orderId);
                                    }

                                    @Override
                                    public void onResult(String result) {
                                        FirebaseCrashlytics.getInstance().log("mr_postPurchase " + result);
                                    }

                                });


            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The result code is not examined; only PURCHASED items reach handlePurchase, so pending ones
     * wait until a later query or update shows them purchased.
     */
    private void queryPurchases() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult result, List skuDetailsList) {
                                Iterator iterator = skuDetailsList.iterator();
                                while (iterator.hasNext()) {
                                    Purchase p = (Purchase) iterator.next();
                                    if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        handlePurchase(p);
                                    }
                                }
                            }
                        }
                );
            }
        });

    }

    /**
     * Queries details for the fixed 15 SKUs and writes each product's formatted price and
     * special-font flag into secured shared data keyed by SKU, then replaces purchaseList and runs
     * the callback on a new thread. On a non-OK result it returns early, so neither the list nor
     * the callback is touched.
     */
    private void queryPurchasesWhenReady(final Runnable callback) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> skuList = new ArrayList<String>(15);
                skuList.add("chest_aa");
                skuList.add("chest_bb");
                skuList.add("chest_cc");
                skuList.add("chest_dd");
                skuList.add("chest_ee");
                skuList.add("chest_ff");
                skuList.add("chest_gg");
                skuList.add("chest_hh");
                skuList.add("chest_00");
                skuList.add("offer_00");
                skuList.add("offer_01");
                skuList.add("offer_02");
                skuList.add("offer_03");
                skuList.add("season_points_01");
                skuList.add("premium_activation");

                QueryProductDetailsParams params1 = QueryProductDetailsParams.newBuilder()
                        .setProductList(toProductParams(skuList))
                        .build();
                billingClient.queryProductDetailsAsync(params1, new ProductDetailsResponseListener() {

                    @Override
                    public void onProductDetailsResponse(BillingResult result, List skuDetailsList) {
                        if (result.getResponseCode() != RESPONSE_OK) return;
                        for (ProductDetails skuDetails : ((List<ProductDetails>) skuDetailsList)) {
                            if (skuDetails == null) continue;
                            final String currencyCode = getCurrencyCode(skuDetails);
                            // The special font is flagged when fontChecker does not support the
                            // product's currency code.
                            final boolean shouldUseSpecialFont = !fontChecker.supports(currencyCode);

                            final String formattedPrice = getFormattedPrice(skuDetails);
                            final String sku = skuDetails.getProductId();

                            FirebaseCrashlytics.getInstance().log("Formatted price: " + sku + " " + formattedPrice);

                            GS2DJNI.setSecuredSharedData_safe("com.magicrampage.formattedPrice." + sku, formattedPrice);
                            GS2DJNI.setSecuredSharedData_safe(
                                    "com.magicrampage.formattedPriceShouldUseSpecialFont." + sku, shouldUseSpecialFont ? "true" : "false");

                            // Computed for every product, but only the first one handled while
                            // priceFlagSent is false is used.
                            final Long priceMicros = getPriceMicros(skuDetails);

                            if (!VendingHelper.priceFlagSent) {
                                VendingHelper.priceFlagSent = true;

                                new Thread(new Runnable() {
                                    public void run() {
                                        // A zero price on that first product sets the player flag
                                        // to true, and any other price sets it to false.
                                        final boolean playPassMode = priceMicros == 0;
                                        PurchaseState.setPlayPassUser(activity, playPassMode);
                                    }
                                }).start();
                            }
                        }

                        purchaseList = skuDetailsList;
                        if (callback != null) new Thread(callback).start();
                    }
                });
            }
        });
    }

    /**
     * apply() writes to disk asynchronously; reads in the same process see the new value
     * immediately.
     */
    static void saveLastSlot(Activity activity, int slot) {
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putInt("purchases-lastSlot", slot);
        prefsEdit.apply();
    }

    /**
     * Replaces the whole stored list; callers build the full new string first.
     */
    private static void saveOrderList(Activity activity, String orderIds) {
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putString("purchases-purchasesListOrderIdAndSku-v2", orderIds);
        prefsEdit.apply();
    }


    /**
     * In webshop mode it copies the magic id to the clipboard when present and marks the SKU
     * "canceled" at once, so the native side does not wait on billing. It then shows a dialog
     * whose continue button logs an event, shows a hint and opens the webshop URL. Otherwise it
     * goes to the billing path.
     */
    private void requestConsumablePurchase(final String sku) {
        if (isWebshopReady()) {
            if(!GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.magicId", "").isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("magic_id", GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.magicId", ""));
                clipboard.setPrimaryClip(clip);
            }
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + sku, "canceled");

            activity.runOnUiThread(() -> {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_webshop_open_title)
                        .setMessage(R.string.dialog_webshop_open_desc)
                        .setPositiveButton(R.string.u_continue, (dialog, which) -> {
                            Bundle bundle = new Bundle();
                            bundle.putString("sku", sku);
                            bundle.putString("billingCountryCode", billingCountryCode);
                            MagicRampageActivity.logFirebaseEvent(activity, "webshop_open", bundle);
                            if(!GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.magicId", "").isEmpty()) {
                                Toast toast = Toast.makeText(activity, R.string.dialog_webshop_magic_id_hint, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -100);
                                toast.show();
                            }
                            // Falls back to a fixed address when the webshop URL is empty at the
                            // moment the button is pressed.
                            String webshopUrl = !MagicRampageActivity.getWebshopUrl().isEmpty() ? MagicRampageActivity.getWebshopUrl() : "https://webshop.example/";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webshopUrl));
                            activity.startActivity(intent);
                        })
                        .setCancelable(true)
                        .show();
            });

            return;
        }

        // With details already loaded the purchase starts right away; otherwise details are
        // reloaded and the purchase runs as their callback, and it is dropped if that query fails.
        Runnable purchaseRunnable = new PurchaseRunnable(this, sku);
        if (purchaseList != null) {
            runWhenConnected(purchaseRunnable);
        } else {
            queryPurchasesWhenReady(purchaseRunnable);
        }
    }

    /**
     * Copies the whole stored order list into secured shared data so the native side reads the
     * same list, and logs it.
     */
    protected static void saveOrderIdSku(Activity activity) {
        String list = getStoredOrderList(activity);
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.purchasesListOrderIdSku", list);
        Log.i("MR-orderId", list);
    }

    /**
     * Needs a non-empty webshop URL plus at least one of these: the last setup was not OK, no
     * country code has arrived, or the country is in specialFontCountries. For example, status 0
     * with "RU" gives true, status 0 with "DE" gives false, and status 3 with any code gives true.
     */
    boolean isWebshopReady() {
        return ((getLastBillingStatus() != RESPONSE_OK
                        || billingCountryCode.isEmpty()
                        || specialFontCountries.contains(billingCountryCode)
                )
        ) && !MagicRampageActivity.getWebshopUrl().isEmpty();
    }


    /**
     * On OK with purchases, PURCHASED items go to handlePurchase on a worker thread, and PENDING
     * items are marked failed with the waitingSlowCreditCard message for their first product. Any
     * other result marks pendingSku failed; OK with a null list lands there too, with the message
     * "billOk".
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == RESPONSE_OK && purchases != null) {
            for (Object o : purchases) {
                final Purchase purchase = (Purchase) o;
                int state = purchase.getPurchaseState();
                if (state == Purchase.PurchaseState.PURCHASED) {
                    runWhenConnected(new Runnable() {
                        @Override
                        public void run() {
                            handlePurchase(purchase);
                        }
                    });
                } else if (state == Purchase.PurchaseState.PENDING) {
                    final String sku = purchase.getProducts().get(0);
                    GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionmessage." + sku, "waitingSlowCreditCard");
                    GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + sku, "failed");
                    FirebaseCrashlytics.getInstance().log("onConsumeResponse is pending");
                }
            }
        } else if (pendingSku != null && !pendingSku.isEmpty()) {
            final String message = describeBillingResponse(billingResult.getResponseCode());
            final String statusKey = "com.obrerex.transactionstatus." + pendingSku;
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionmessage." + pendingSku, message);
            GS2DJNI.setSecuredSharedData_safe(statusKey, "failed");
            FirebaseCrashlytics.getInstance().log("onPurchasesUpdated failed: " + message);
        }
    }


    /**
     * cmd is ignored; args[0] carries the command name and args[1] the SKU. Any other name returns
     * false.
     */
    @Override
    public boolean execute(String cmd, String[] args) {
        if (args[0].equals("requestConsumablePurchase")) {
            requestConsumablePurchase(args[1]);
            return true;
        }
        return false;
    }

    /**
     * Runs on a background thread from runWhenConnected or as the details callback, then moves to
     * the UI thread so that the details lookup and launchBillingFlow happen there.
     */
    class PurchaseRunnable implements Runnable {

        final VendingHelper vendingHelper;
        final String sku;

        PurchaseRunnable(VendingHelper vendingHelper, String sku) {
            this.vendingHelper = vendingHelper;
            this.sku = sku;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new PurchaseOnUiRunnable(this));
        }

        class PurchaseOnUiRunnable implements Runnable {

            final PurchaseRunnable runnable;

            PurchaseOnUiRunnable(PurchaseRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void run() {
                // A SKU missing from the loaded list is only reported, and no transaction status
                // is written for it.
                ProductDetails skuDetails = runnable.vendingHelper.findSkuDetails(runnable.sku);
                if (skuDetails == null) {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("skuDetails not found"));
                    return;
                }

                // Stored before the checks, so the zero-price branch and onPurchasesUpdated both
                // report under this SKU.
                pendingSku = skuDetails.getProductId();

                // Prevent item purchase in Play Pass Mode
                final long priceMicros = getPriceMicros(skuDetails);
                // A zero price blocks the flow: suspicion is reported and the SKU is marked failed
                // with billBillingUnavailable.
                if (priceMicros == 0) {
                    String message = "Attempt to purchase in Play Pass Mode: " + pendingSku;
                    FirebaseCrashlytics.getInstance().log(message);
                    MagicRampageCommandHandler.reportSuspicion(activity, message);
                    GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + pendingSku, "failed");
                    GS2DJNI.setSecuredSharedData_safe(
                            "com.obrerex.transactionmessage." + pendingSku,
                            "billBillingUnavailable"
                    );
                    return;
                }

                // An empty or non-numeric slot makes parseInt throw; the error is recorded and the
                // purchase continues with the previously saved last slot.
                try {
                    String slotStr = GS2DJNI.getSharedData_safe("com.obrerex.transactionSlot." + pendingSku, "");
                    int slot = Integer.parseInt(slotStr);
                    saveLastSlot(activity, slot);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                Bundle bundle = new Bundle();
                bundle.putString("sku", runnable.sku);
                bundle.putString("billingCountryCode", billingCountryCode);
                MagicRampageActivity.logFirebaseEvent(activity, "starting_billing_purchase_flow", bundle);

                List productDetailsParams =
                        ListFactory.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(skuDetails)
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParams)
                        .build();

                // Both keys become "waiting" after the launch call; the final outcome arrives
                // later through onPurchasesUpdated and ConsumeListener.
                runnable.vendingHelper.billingClient.launchBillingFlow(activity, billingFlowParams);
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + pendingSku, "waiting");
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionmessage." + pendingSku, "waiting");
            }
        }

    }

    /**
     * Captures the purchase and its first product id when the consume request is made, so the
     * response is reported under that SKU.
     */
    class ConsumeListener implements ConsumeResponseListener {

        private final Purchase purchase;
        private final String sku;

        ConsumeListener(Purchase purchase) {
            this.purchase = purchase;
            this.sku = purchase.getProducts().get(0);
        }

        /**
         * Every failure, whether a non-OK result or an order id of 2 characters or fewer such as
         * "ab", is thrown into the catch, which writes the current message and a failed status.
         * For an invalid order id the message becomes billBillingUnavailable.
         */
        @Override
        public void onConsumeResponse(BillingResult consumeResult, String token) {
            String message = describeBillingResponse(consumeResult.getResponseCode());
            try {
                if (consumeResult.getResponseCode() != RESPONSE_OK)
                    throw new BillingException("Billing response code not OK: " + message);
                String orderId = purchase.getOrderId();
                if (orderId.isEmpty() || orderId.length() <= 2) {
                    message = "billBillingUnavailable";
                    String debugMessage = "Invalid order ID: " + orderId;
                    MagicRampageCommandHandler.reportSuspicion(activity, debugMessage);
                    throw new BillingException(debugMessage);
                }
                // On success it saves the order id, marks the status success, sets the buyer flag,
                // records the order with its slot and finally posts to the server.
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.orderId." + sku, orderId);

                GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + sku, "success");
                FirebaseCrashlytics.getInstance().log("onConsumeResponse: finished successfully");
                PurchaseState.setPlayerStatsBuyer(activity, true);

                // An empty slot here makes recordPurchaseSlot fall back to the last slot that
                // PurchaseOnUiRunnable saved.
                String purchaseSlot = GS2DJNI.getSharedData_safe("com.obrerex.transactionSlot." + sku, "");
                recordPurchaseSlot(activity, orderId, purchase.getProducts().get(0), purchaseSlot);
                // SKUs containing "season_points" are recorded locally but never posted to the
                // server.
                if (!sku.contains("season_points"))
                    postPurchaseToServer(activity, sku, token, orderId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("onConsumeResponse failed: " + message + " (Response code: " + consumeResult.getResponseCode() + ")");
                FirebaseCrashlytics.getInstance().recordException(e);
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionmessage." + sku, message);
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + sku, "failed");
            }
        }
    }
}
