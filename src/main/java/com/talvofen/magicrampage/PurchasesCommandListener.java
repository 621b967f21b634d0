/*
 * Handles in-app purchases of consumable items for the native game. A native command starts a
 * Google Play Billing flow, and each purchase is consumed, recorded and reported back through
 * GS2DJNI shared data keyed by SKU. Every billing call goes through executeBillingTask, which runs
 * the task at once when connected and otherwise builds a new client and runs it after setup
 * succeeds. Construction first loads SKU details, publishing a formatted price for each product,
 * then consumes purchases left over from earlier sessions. A successful consume marks the SKU
 * "success", flags the player as a buyer, appends "orderId,sku,slot" to a stored list mirrored to
 * shared data, and posts the purchase to a server when the player is signed in.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;
import com.obrerex.vending.CurrencySymbolConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpPostResultListener;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.NativeCommandListener;

/**
 * Registered both as the native command handler and as the billing client's purchase listener, so
 * purchase launches and their results pass through the same object.
 */
public class PurchasesCommandListener implements NativeCommandListener, PurchasesUpdatedListener {
    // http server to which post the purchases for payload validation
    public static final String REGISTER_PURCHASE_POST_URL = "https://api.publisher.example/api/player/purchase/";

    /**
     * Each CD_ prefix is completed with a SKU. For example, CD_TRANSACTION_STATUS_PREFIX +
     * "chest_aa" gives one status entry per product; the message, order id and slot entries follow
     * the same pattern.
     */
    public static final String CD_TRANSACTION_ORDER_ID_PREFIX = "com.obrerex.orderId.";
    public static final String CD_TRANSACTION_STATUS_PREFIX = "com.obrerex.transactionstatus.";
    public static final String CD_TRANSACTION_MESSAGE_PREFIX = "com.obrerex.transactionmessage.";
    public static final String CD_TRANSACTION_SLOT_PREFIX = "com.obrerex.transactionSlot.";
    private static final String CD_PRODUCT_FORMATTED_PRICE_PREFIX = "com.magicrampage.formattedPrice."; // "com.magicrampage.formattedPrice."+productId

    /**
     * Compared against args[0] in execute.
     */
    private static final String CMD_REQUEST_CONSUMABLE_PURCHASE = "requestConsumablePurchase";
    // purchases list (order id, sku, slot) shared with the native side
    private static final String SD_PURCHASES_LIST = "com.obrerex.magicrampage.purchasesListOrderIdSku";
    private static final String PURCHASES_LIST_KEY = "purchasesListOrderIdAndSku";

    /**
     * These message strings are written to a SKU's message entry; findMessageHashCode picks one
     * from a billing response code.
     */
    private static final String BILLING_RESPONSE_OK = "billOk";
    private static final String BILLING_RESPONSE_RESULT_USER_CANCELED = "billUserCanceled";
    private static final String BILLING_RESPONSE_RESULT_ERROR = "billError";
    private static final String BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = "billDeveloperError";
    private static final String BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = "billBillingUnavailable";
    private static final String BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = "billItemUnavailable";
    private static final String BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = "billItemAlreadyOwned";
    private static final String BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = "billItemNotOwned";

    private static final String BILLING_SERVICE_UNAVAILABLE = "billServiceUnavailable";

    private static final String BILLING_SERVICE_DISCONNECTED = "billServiceDisconnected";

    // response code not covered by the known billing response codes
    private final static String BILLING_UNKNOWN_PURCHASE_RESPONSE = "billUnknownPurchaseResponse";

    private static final String BILLING_FEATURE_NOT_SUPPORTED = "billFeatureNotSupported";

    private MagicRampagePlayGameActivity activity;
    private CurrencySymbolConverter currencySymbolConverter;

    private BillingClient billingClient;
    /**
     * SKU of the last launched flow. onPurchasesUpdated uses it to decide whose status to mark
     * failed when a result carries no purchases.
     */
    private String currentlyPurchasedSku;

    /**
     * Static, so it is shared across instances. It stays null until the first successful SKU
     * query, and startBillingFlow uses null to decide that details must be queried first.
     */
    private static List<SkuDetails> skuDetailsList;

    /**
     * Set by a successful setup and cleared on disconnect. While it is false, every billing task
     * creates a new connection.
     */
    private boolean connected = false;

    /**
     * Chains the two startup steps: pending purchases are consumed only after the product query
     * succeeds.
     */
    PurchasesCommandListener(MagicRampagePlayGameActivity activity) {
        this.activity = activity;
        currencySymbolConverter = new CurrencySymbolConverter();

        queryProductInfo(new Runnable() {
            @Override
            public void run() {

                queryAndConsumePendingPurchases();
            }
        });
    }

    @Override
    public boolean execute(String sender, String[] args) {
        boolean handled = false;
        if (args[0].equals(CMD_REQUEST_CONSUMABLE_PURCHASE)) {
            handled = true;
            startBillingFlow(args[1], args[2]);
        }
        return handled;
    }

    /**
     * Linear search by SKU; returns null when details are not loaded yet or the SKU was not
     * returned by the query.
     */
    private SkuDetails getSkuDetails(String sku) {
        if (skuDetailsList == null) {
            return null;
        }
        for(SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails != null && sku.equals(skuDetails.getSku())) {
                return skuDetails;
            }
        }
        return null;
    }

    /**
     * Each call builds a new client and replaces the field. The task runs only if setup reports
     * OK; otherwise it is dropped and never retried.
     */
    private void connectBillingClient(final Runnable task) {

        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (task != null) {
                        task.run();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    private void executeBillingTask(final Runnable task) {
        if (connected) {
            task.run();
            return;
        }
        connectBillingClient(task);
    }

    /**
     * The launch is posted to the UI thread. Status and message are set to "waiting" after the
     * launch, and they stay that way until onPurchasesUpdated or the consume callback overwrites
     * them.
     */
    private void startBillingFlow(final String sku, final String payload) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SkuDetails skuDetails = getSkuDetails(sku);
                        if (skuDetails == null) {
                            Crashlytics.logException(new Throwable("skuDetails not found"));
                            return;
                        }
                        currentlyPurchasedSku = skuDetails.getSku();
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                        GS2DJNI.setSharedData_safe(CD_TRANSACTION_STATUS_PREFIX + currentlyPurchasedSku, "waiting");
                        GS2DJNI.setSharedData_safe(CD_TRANSACTION_MESSAGE_PREFIX + currentlyPurchasedSku, "waiting");
                    }
                });
            }
        };
        // When details are not loaded, the task becomes the follow-up step of queryProductInfo, so
        // the flow starts only after prices arrive. If that query fails, the purchase is never
        // launched.
        if(skuDetailsList != null) {
            executeBillingTask(task);
        } else {
            queryProductInfo(task);
        }



    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The order is recorded in the purchases list before it is consumed, so it is listed even
        // if consumption fails.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
            for(final Purchase purchase : purchases) {
                // The slot is read from shared data that the native side writes per SKU; an empty
                // value makes addOrderToPurchasesList fall back to the last stored slot.
                String slot = GS2DJNI.getSharedData_safe(CD_TRANSACTION_SLOT_PREFIX + purchase.getSku(), "");

                addOrderToPurchasesList(activity, purchase.getOrderId(), purchase.getSku(), slot);

                executeBillingTask(new Runnable() {
                    @Override
                    public void run() {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .setDeveloperPayload(purchase.getDeveloperPayload())
                                        .build();

                        billingClient.consumeAsync(consumeParams, new MRConsumeResponseListener(purchase));
                    }
                });
            }
        } else {
            // Any other result, including OK with a null list, marks only the last launched SKU as
            // failed. For example, USER_CANCELED stores "billUserCanceled" as the message and
            // "failed" as the status. Nothing is written if no flow was launched.
            if (currentlyPurchasedSku != null && !currentlyPurchasedSku.equals("")) {

                String statusMessage = findMessageHashCode(billingResult.getResponseCode());
                String statusKey = CD_TRANSACTION_STATUS_PREFIX + currentlyPurchasedSku;

                GS2DJNI.setSharedData_safe(CD_TRANSACTION_MESSAGE_PREFIX + currentlyPurchasedSku, statusMessage);
                GS2DJNI.setSharedData_safe(statusKey, "failed");
                Crashlytics.log("onPurchasesUpdated failed: " + statusMessage);
            }
        }
    }

    /**
     * Consumes in-app purchases the client still reports as owned when this listener starts. Each
     * goes through MRConsumeResponseListener, so it is marked, listed and posted exactly like a
     * new purchase; these are listed only after a successful consume.
     */
    private void queryAndConsumePendingPurchases() {
        final PurchasesCommandListener thisClass = this;
        executeBillingTask(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult purchasesResult = thisClass.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> purchases = purchasesResult.getPurchasesList();
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .setDeveloperPayload(purchase.getDeveloperPayload())
                                        .build();
                        billingClient.consumeAsync(consumeParams, new MRConsumeResponseListener(purchase));
                    }
                }
            }
        });
    }
    
    /**
     * Keeps the whole purchase because the callback receives only the token, and the SKU and order
     * id are still needed for shared data and the server post.
     */
    class MRConsumeResponseListener implements ConsumeResponseListener {
        Purchase purchase;
        String purchasedSku;
        MRConsumeResponseListener(Purchase purchase) {
            this.purchase = purchase;
            this.purchasedSku = purchase.getSku();
        }

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // On success the status is set before setBuyer and the list update, so the native side
            // sees "success" as early as possible.
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                GS2DJNI.setSharedData_safe(CD_TRANSACTION_STATUS_PREFIX + purchasedSku, "success");
                GS2DJNI.setSharedData_safe(CD_TRANSACTION_ORDER_ID_PREFIX + purchasedSku, purchase.getOrderId());

                PlayerStatsChecker.setBuyer(activity, true);
                Crashlytics.log("onConsumeResponse: finished successfuly");


                // The slot is read again at this point, so a value the native side wrote during
                // consumption is used.
                String slot = GS2DJNI.getSharedData_safe(CD_TRANSACTION_SLOT_PREFIX + purchasedSku, "");

                addOrderToPurchasesList(activity, purchase.getOrderId(), purchase.getSku(), slot);
                postPurchase(PurchasesCommandListener.this.activity, purchasedSku, purchaseToken, purchase.getOrderId());

            } else {
                // The failed consume is reported in the same way as a failed purchase: a mapped
                // message plus the "failed" status.
                String statusMessage = findMessageHashCode(billingResult.getResponseCode());
                GS2DJNI.setSharedData_safe(CD_TRANSACTION_MESSAGE_PREFIX + purchasedSku, statusMessage);
                GS2DJNI.setSharedData_safe(CD_TRANSACTION_STATUS_PREFIX + purchasedSku, "failed");
                Crashlytics.log("onConsumeResponse failed: " + statusMessage);
            }
        }
    }

    /**
     * Queries a fixed list of nine SKUs as in-app products. The price is micros divided by
     * 1,000,000, so 4,990,000 micros gives 4.99 and the text "<symbol> 4.99". String.format uses
     * the device's default locale, so the decimal separator can differ.
     */
    private void queryProductInfo(final Runnable postQueryTask) {
        executeBillingTask(new Runnable() {
            @Override
            public void run() {

                List<String> skuList = new ArrayList< String > (15);
                skuList.add("chest_aa");
                skuList.add("chest_bb");
                skuList.add("chest_cc");
                skuList.add("chest_dd");
                skuList.add("chest_ee");
                skuList.add("chest_ff");
                skuList.add("chest_gg");
                skuList.add("chest_hh");
                skuList.add("chest_00");

                final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> tempSkuDetailsList) {
                                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && tempSkuDetailsList != null) {
                                    for (SkuDetails skuDetails : tempSkuDetailsList) {
                                        if (skuDetails == null) {
                                            continue;
                                        }
                                        Double price = (double)skuDetails.getPriceAmountMicros() / 1000000;
                                        String formattedPrice = currencySymbolConverter.get(skuDetails.getPriceCurrencyCode()) + " " + String.format("%.2f",price);
                                        GS2DJNI.setSharedData_safe(CD_PRODUCT_FORMATTED_PRICE_PREFIX+skuDetails.getSku(), formattedPrice);
                                    }
                                    // The list is replaced, and the follow-up task run, only when
                                    // the response is OK with a non-null list. After a failed
                                    // query, startup consumption or a waiting launch does not
                                    // happen.
                                    skuDetailsList = tempSkuDetailsList;
                                    if (postQueryTask != null) {
                                        postQueryTask.run();
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * Returns without posting when the player is not signed in. Sends the network id, product id,
     * purchase token and order id. Any exception raised while building or sending the request is
     * logged, not thrown.
     */
    private static void postPurchase(final MagicRampagePlayGameActivity activity, final String productId, final String purchaseToken, final String orderId) {
        try {
            // ensure the player is signed in
            if (!MagicRampagePlayGameActivity.signedIn) {
                return;
            }
            String networkId = PlayGameCommandListener.getNetworkIdFromSharedData();

            Map<String, String> parameters = new HashMap<>(4);
            parameters.put("network_id", networkId);
            parameters.put("product_id", productId);
            parameters.put("purchase_token", purchaseToken);
            parameters.put("order_id", orderId);
            ExceptionLogger exLogger = new ExceptionLogger() {
                @Override
                public void logException(Throwable e) {
                    Crashlytics.logException(e);
                }

                @Override
                public void log(String message) {
                    Crashlytics.log(message);
                }
            };
            // A successful response is only logged. An error reports the order to
            // PlayGameCommandListener.suspect as an offline purchase.
            HttpRequester.getInstance(activity, exLogger).postAsync(activity, activity, "https://api.publisher.example/api/player/purchase/", parameters, exLogger, new HttpPostResultListener() {
                @Override
                public void onResult(String result) {
                    Crashlytics.log("mr_postPurchase " + result);
                }

                @Override
                public void onError(Throwable e) {
                    Crashlytics.log("mr_postPurchase " + e.toString());
                    PlayGameCommandListener.suspect(activity, "Offline purchase detected: " + orderId);
                    
                }
            }

            );

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * A null or empty slot is replaced by the stored lastSlot, which is 0 if never set. Each entry
     * is prefixed with a newline, so the first order gives "\nORDER,chest_aa,2". lastSlot is then
     * updated only if the slot parses as an integer; a non-numeric slot is logged and leaves
     * lastSlot unchanged.
     */
    private static void addOrderToPurchasesList(Activity activity, String orderId, String sku, String slot) {

        if(slot == null || slot.equals("")) {
            slot = Integer.toString(getIntValue(activity, "lastSlot"));
        }

        final String newLine = orderId + "," + sku + "," + slot;
        setValue(activity, PURCHASES_LIST_KEY, getPurchasesList(activity)+ "\n" + newLine);
        updatePurchasesListSharedData(activity);

        try {
            setValue(activity, "lastSlot", Integer.parseInt(slot));
        } catch(Exception e) {
            Crashlytics.logException(e);
        }

    }
    /**
     * Empties the stored list and pushes the empty value to the native side.
     */
    public static void clearPurchasesList(Activity activity) {
        setValue(activity, PURCHASES_LIST_KEY, "");
        updatePurchasesListSharedData(activity);
    }
    private static String getPurchasesList(Activity activity) {
        return getValue(activity, PURCHASES_LIST_KEY);
    }
    /**
     * Copies the stored list to native shared data and writes it to the log.
     */
    protected static void updatePurchasesListSharedData(Activity activity) {
        String purchasesList = getPurchasesList(activity);
        GS2DJNI.setSharedData_safe(SD_PURCHASES_LIST, purchasesList);
        Log.i("MR-orderId", purchasesList);
    }
    /**
     * All keys get the "purchases-" prefix inside the same preferences file as the buyer flag;
     * commit writes synchronously.
     */
    private static void setValue(Activity activity, String keyword, String value)
    {

        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("purchases-"+keyword, value);
        editor.commit();
    }
    private static String getValue(Activity activity, String keyword)
    {
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        return prefs.getString("purchases-"+keyword, "");
    }

    /**
     * Integer counterpart of setValue, used only for the "lastSlot" counter.
     */
    private static void setValue(Activity activity, String keyword, int value)
    {

        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("purchases-"+keyword, value);
        editor.commit();
    }
    /**
     * Returns 0 when the key has never been stored.
     */
    private static int getIntValue(Activity activity, String keyword)
    {
        SharedPreferences prefs = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        return prefs.getInt("purchases-"+keyword, 0);
    }


    /**
     * Maps billing response codes to the message strings read by the native side; any unlisted
     * code gives BILLING_UNKNOWN_PURCHASE_RESPONSE.
     */
    private static String findMessageHashCode(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                return BILLING_RESPONSE_OK;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return BILLING_RESPONSE_RESULT_USER_CANCELED;
            case BillingClient.BillingResponseCode.ERROR:
                return BILLING_RESPONSE_RESULT_ERROR;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return BILLING_SERVICE_DISCONNECTED;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return BILLING_FEATURE_NOT_SUPPORTED;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return BILLING_SERVICE_UNAVAILABLE;
        }
        return BILLING_UNKNOWN_PURCHASE_RESPONSE;
    }


}
