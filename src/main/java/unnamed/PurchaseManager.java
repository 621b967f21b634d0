/*
 * Handles Google Play Billing purchases for the native game side. Native commands arrive through
 * execute, billing work runs behind a connection started by connectAndRun, and purchase results
 * come back through onPurchasesUpdated. Outcomes are reported to native code as secured shared
 * data keyed by SKU, under a transaction status and a transaction message. Consumables are
 * consumed, premium_activation is acknowledged, and purchases can be posted to a server and
 * appended to a SharedPreferences log. Static fields such as billing country, subscription support
 * and connectedTasks are shared by all instances.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.talvofen.magicrampage.MagicRampageActivity;
import com.talvofen.magicrampage.MagicRampagePlayGameActivity;
import com.talvofen.magicrampage.PurchaseState;
import com.obrerex.base.magicrampage.MagicRampageBaseActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import j$.util.DesugarCollections;
import j$.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.HttpRequester;
import net.ixsabex.gs2d.io.NativeCommandListener;

public final class PurchaseManager implements NativeCommandListener, PurchasesUpdatedListener {
    /**
     * Built once in the static initializer from the API base URL and the "player/purchase/" path.
     */
    public static final String purchaseApiUrl;
    /**
     * Starts at -1; execute treats -2 as a reason to send consumable purchases to the web shop.
     */
    public static int subscriptionSupport;
    /**
     * When true, connectAndRun runs the task on a new plain thread and never touches the billing
     * client.
     */
    public boolean runImmediately;
    public static boolean purchasesEnabled;
    public final MagicRampagePlayGameActivity activity;
    /**
     * Empty until assigned elsewhere; execute checks it against blockedCountries.
     */
    public static String billingCountryCode;
    /**
     * Used only on the failure path of onPurchasesUpdated; if it is null or empty, an exception is
     * recorded instead of a status.
     */
    public String currentlyPurchasedSku;
    public BillingClient billingClient;
    /**
     * When non-null, execute passes the purchase task straight to connectAndRun; when null,
     * execute wraps the task in a ConnectionTask first.
     */
    public static List connectedTasks;

    public final ProductList allowedCurrencies;
    public long lastUpdateTime;
    /**
     * Unmodifiable set filled in the constructor with "RU" and "BY".
     */
    public final Set blockedCountries;

    static {
        StringBuilder builder = new StringBuilder();
        purchaseApiUrl = TextJoiner.join(MagicRampageBaseActivity.API_BASE_URL, "player/purchase/", builder);
        billingCountryCode = "";
        subscriptionSupport = -1;
        purchasesEnabled = false;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List purchases) {
        if (result.getResponseCode() == 0 && purchases != null) {
            Iterator iterator = purchases.iterator();

            // The inner do-while logs every purchase and schedules PURCHASED ones (state 1); it
            // exits to the pending handling below only for state 2, and returns once the iterator
            // is exhausted.
            while (true) {
                Purchase purchase;
                int stateNum;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    purchase = (Purchase) iterator.next();
                    stateNum = purchase.getPurchaseState();
                    String stateName = getPurchaseStateName(stateNum);
                    FirebaseCrashlytics.getInstance().log("Purchase status updated " + purchase.getOrderId() + ": " + stateName);
                    if (stateNum == 1) {
                        // Each purchased item gets its own PurchaseUpdateTask, which runs after a
                        // billing connection is started.
                        connectAndRun((Runnable) (new PurchaseUpdateTask(this, purchase, 7, false)));
                    }
                } while (stateNum != 2);

                List<String> products = purchase.getProducts();
                // Only the first product of the purchase is treated as its SKU.
                String purchaseSKU = (String) products.get(0);
                // A pending purchase is reported as failed with message "waitingSlowCreditCard"; a
                // later update with state 1 still goes through the purchased branch above.
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionmessage." + purchaseSKU, "waitingSlowCreditCard");
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + purchaseSKU, "failed");
                FirebaseCrashlytics.getInstance().log("onConsumeResponse is pending");
            }
        } else {
            // Reached for a non-zero response code or a null list; the failure is attributed to
            // the SKU currently being bought.
            String currentlyPurchasedSku1 = currentlyPurchasedSku;
            if (currentlyPurchasedSku1 != null && !currentlyPurchasedSku1.isEmpty()) {
                String resultName = getBillingResponseName(result.getResponseCode());
                String key = "com.obrerex.transactionstatus." + currentlyPurchasedSku;
                // The message is the readable response name, so code 1 stores "billUserCanceled"
                // next to a "failed" status.
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionmessage." + currentlyPurchasedSku, resultName);
                GS2DJNI.setSecuredSharedData_safe(key, "failed");
                FirebaseCrashlytics.getInstance().log("onPurchasesUpdated failed: " + resultName);
            } else {
                Exception e = new Exception("onPurchasesUpdated failed: currentlyPurchasedSku is null or empty");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public final void connectAndRun(Runnable runnable) {
        // On the billing path the client is created once and reused, but startConnection runs on
        // every call, each with its own BillingStartListener holding the runnable.
        if (runImmediately) {
            (new Thread(runnable)).start();
        } else {
            if (billingClient == null) {
                // This instance is registered as the purchases listener, and pending purchases are
                // enabled for one-time products, which is what lets state 2 updates arrive.
                this.billingClient = BillingClient.newBuilder(this.activity).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
            }

            this.billingClient.startConnection(new BillingStartListener(this, runnable));
        }
    }

    public PurchaseManager(MagicRampagePlayGameActivity activity) {
        this.runImmediately = false;
        // ProductList built with the list of allowed currency codes that follows.
        ProductList currencies = new ProductList(4);
        ArrayList list = new ArrayList<>();
        currencies.items = list;
        list.add("ARS");
        list.add("AUD");
        list.add("BSD");
        list.add("BBD");
        list.add("BMD");
        list.add("BND");
        list.add("CAD");
        list.add("KYD");
        list.add("CLP");
        list.add("XCD");
        list.add("SVC");
        list.add("FJD");
        list.add("GYD");
        list.add("HKD");
        list.add("LRD");
        list.add("MXN");
        list.add("NAD");
        list.add("NZD");
        list.add("SGD");
        list.add("SBD");
        list.add("SRD");
        list.add("TVD");
        list.add("USD");
        list.add("DKK");
        list.add("NOK");
        list.add("ISK");
        list.add("SEK");
        list.add("EGP");
        list.add("FKP");
        list.add("GIP");
        list.add("GGP");
        list.add("IMP");
        list.add("JEP");
        list.add("LBP");
        list.add("SHP");
        list.add("SYP");
        list.add("GBP");
        list.add("BYR");
        list.add("BOB");
        list.add("BRL");
        list.add("HUF");
        list.add("HNL");
        list.add("JMD");
        list.add("PYG");
        list.add("RON");
        list.add("ZAR");
        list.add("UYU");
        list.add("EUR");
        list.add("INR");
        list.add("BZD");
        list.add("BAM");
        list.add("BWP");
        list.add("COP");
        list.add("HRK");
        list.add("DOP");
        list.add("GTQ");
        list.add("IDR");
        list.add("MYR");
        list.add("MZN");
        list.add("NIO");
        list.add("PAB");
        list.add("PEN");
        list.add("SOS");
        list.add("CHF");
        list.add("TTD");
        list.add("VEF");
        list.add("ZWD");
        list.add("JPY");
        this.allowedCurrencies = currencies;
        this.lastUpdateTime = 0L;
        Object[] countries = {"RU", "BY"};
        HashSet set = new HashSet<>(2);
        // Copies each country into the set and rejects null or duplicate entries; with the two
        // distinct codes given, the failure branch is not taken.
        for (int index = 0; index < 2; index++) {
            Object country = countries[index];
            Objects.requireNonNull(country);
            if (!set.add(country)) {
                Errors.fail(country, "duplicate element: ");
                throw null;
            }
        }
        this.blockedCountries = DesugarCollections.unmodifiableSet(set);
        // Must be set before the connectAndRun call below, because the billing client builder
        // reads this.activity.
        this.activity = activity;
        DeferredRunnable queryAndConnectTask = new DeferredRunnable(15, this);
        // Starting the billing connection is part of construction; the DeferredRunnable runs
        // through a ConnectionTask.
        this.connectAndRun((Runnable) (new ConnectionTask(this, (Runnable) queryAndConnectTask)));
    }

    public static void handlePurchase(PurchaseManager manager, Purchase purchase) {
        // Every product other than premium_activation is consumed asynchronously, and
        // ConsumeCallback handles the result.
        if (!purchase.getProducts().get(0).equals("premium_activation")) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            manager.billingClient.consumeAsync(params, new ConsumeCallback(manager, purchase, 22, false));
        } else {
            // Play Pass status is granted only when the premium purchase is in state 1
            // (PURCHASED).
            if (purchase.getPurchaseState() == 1) {
                if (purchase.getProducts().get(0).equals("premium_activation")) {
                    PurchaseState.setPlayPassUser(manager.activity, true);
                }
            }

            // Acknowledgment is requested whenever the purchase is not yet acknowledged, whatever
            // its purchase state.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                manager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new MultiLogger(17));
            }
        }
    }

    @Override
    public final boolean execute(String command, String[] params) {
        // params[0] selects the command; for "requestConsumablePurchase", params must hold at
        // least two entries, and any other command returns false.
        if (params[0].equals("requestConsumablePurchase")) {
            String sku = params[1];
            // Falls back to the web shop when Play billing is unsupported or the billing country is blocked
            if ((subscriptionSupport == -2 || blockedCountries.contains(billingCountryCode))
                    && !MagicRampageActivity.webshopUrl.isEmpty()) {
                String temp;
                if (!MagicRampageActivity.webshopUrl.isEmpty()) {
                    temp = MagicRampageActivity.webshopUrl;
                } else {
                    temp = "https://webshop.example/";
                }
                // An empty login magicId leaves the URL's MAGIC_ID placeholder unreplaced and the
                // clipboard untouched.
                String magicId2 = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.magicId", "");
                if (!magicId2.isEmpty()) {
                    temp = temp.replace("MAGIC_ID", magicId2);
                    ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("magic_id", magicId2));
                }
                // No Play purchase starts on this path, so the SKU's status is set to canceled at
                // once.
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + sku, "canceled");

                Bundle bundle = new Bundle();
                bundle.putString("sku", sku);
                bundle.putString("billingCountryCode", billingCountryCode);
                MagicRampageActivity.logFirebaseEvent(this.activity, "webshop_confirmation_dialog", bundle);
                // The dialog is posted to the UI thread with the bundle, SKU, magicId and final
                // URL; the method returns true without waiting for it.
                this.activity.runOnUiThread(new WebshopDialogTask(this, bundle, sku, magicId2, temp, 1));
                return true;
            } else {
                // Play Billing path: the purchase task always goes through connectAndRun, either
                // directly or behind a ConnectionTask.
                Runnable purchaseAndInfoTask = new BillingRetryTask(this, sku, 7, false);
                if (connectedTasks != null) {
                    this.connectAndRun((Runnable) purchaseAndInfoTask);
                } else {
                    ConnectionTask queryAndConnectTask = new ConnectionTask(this, purchaseAndInfoTask);
                    this.connectAndRun((Runnable) queryAndConnectTask);
                }
                return true;
            }
        }

        return false;
    }

    public static void savePurchaseRecord(Activity activity, String orderId, String sku, String purchaseSlot, String magicId) {
        // A missing slot falls back to the stored "purchases-lastSlot" value, which is 0 if never
        // saved.
        if (purchaseSlot == null || purchaseSlot.isEmpty()) {
            purchaseSlot = Integer.toString(activity.getSharedPreferences("MagicRampageCloudPrefs", 0).getInt("purchases-lastSlot", 0));
        }

        // The record joins the magicId, using TextJoiner, with "orderId,sku,slot".
        String purchaseInfo = TextJoiner.join(",", magicId, new StringBuilder().append(orderId).append(",").append(sku).append(",").append(purchaseSlot));
        SharedPreferences prefs1 = activity.getSharedPreferences("MagicRampageCloudPrefs", 0);
        String existingPurchases = prefs1.getString("purchases-purchasesListOrderIdAndSku-v2", "");
        // Each record is prefixed with a newline, so an empty log "" becomes "\n" plus the record,
        // and the stored list begins with a blank line.
        existingPurchases = existingPurchases + "\n" + purchaseInfo;
        prefs1 = activity.getSharedPreferences("MagicRampageCloudPrefs", 0);
        SharedPreferences.Editor editor = prefs1.edit();
        editor.putString("purchases-purchasesListOrderIdAndSku-v2", existingPurchases);
        editor.apply();
        prefs1 = activity.getSharedPreferences("MagicRampageCloudPrefs", 0);
        // Reads back the value just written with apply; the in-memory SharedPreferences already
        // holds it, so the native mirror gets the full list.
        existingPurchases = prefs1.getString("purchases-purchasesListOrderIdAndSku-v2", "");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.purchasesListOrderIdSku", existingPurchases);
        Log.i("MR-orderId", existingPurchases);

        try {
            // A non-numeric slot throws here and is sent to Crashlytics: the record above is kept,
            // and lastSlot is left unchanged.
            int lastSlot = Integer.parseInt(purchaseSlot);
            SharedPreferences prefs3 = activity.getSharedPreferences("MagicRampageCloudPrefs", 0);
            SharedPreferences.Editor editor1 = prefs3.edit();
            editor1.putInt("purchases-lastSlot", lastSlot);
            editor1.apply();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static long getPriceMicros(ProductDetails productDetails) {
        // A one-time offer price wins; otherwise the first pricing phase of the first subscription
        // offer that has phases is used, and 0 is returned when neither exists.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            return productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        } else {
            if (productDetails.getSubscriptionOfferDetails() != null) {
                for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {
                    Iterator<ProductDetails.PricingPhase> phaseIterator = offerDetails.getPricingPhases().getPricingPhaseList().iterator();
                    if (phaseIterator.hasNext()) {
                        return phaseIterator.next().getPriceAmountMicros();
                    }
                }
            }

            return 0L;
        }
    }

    public static void postPurchaseToServer(MagicRampagePlayGameActivity activity, String sku, String purchaseToken, String orderId) {
        try {
            // Nothing is sent unless the player is signed in.
            if (!MagicRampagePlayGameActivity.signedIn) {
                return;
            }

            String networkId = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.networkId", "");
            String sessionTicket = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.sessionTicket", "");
            // The form sends login identity and purchase data; the response goes to
            // PurchaseResponseCallback with the orderId, and errors go to a MultiLogger.
            HashMap<String, String> params = new HashMap<>(6);
            params.put("network_id", networkId);
            params.put("session_ticket", sessionTicket);
            params.put("product_id", sku);
            params.put("purchase_token", purchaseToken);
            params.put("social_platform", "googleplaygame");
            params.put("order_id", orderId);
            MultiLogger errorCallback = new MultiLogger(18);
            HttpRequester httpRequester = HttpRequester.getInstance(activity, errorCallback);
            PurchaseResponseCallback responseCallback = new PurchaseResponseCallback(activity, 12, orderId);
            httpRequester.postAsync(activity, activity, purchaseApiUrl, params, errorCallback, responseCallback);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static String getPurchaseStateName(int purchaseStateCode) {
        String purchaseStateName;
        switch (purchaseStateCode) {
            case 0:
                purchaseStateName = "UNSPECIFIED_STATE";
                break;
            case 1:
                purchaseStateName = "PURCHASED";
                break;
            case 2:
                purchaseStateName = "PENDING";
                break;
            default:
                // Unknown states are formatted through StringFormatter.withPrefix with an empty
                // prefix rather than mapped to a name.
                purchaseStateName = StringFormatter.withPrefix(purchaseStateCode, "");
                break;
        }
        return purchaseStateName;
    }

    public static String getBillingResponseName(int responseCode) {
        String responseName;
        switch (responseCode) {
            case -2:
                responseName = "billFeatureNotSupported";
                break;
            case -1:
                responseName = "billServiceDisconnected";
                break;
            case 0:
                responseName = "billOk";
                break;
            case 1:
                responseName = "billUserCanceled";
                break;
            case 2:
                responseName = "billServiceUnavailable";
                break;
            case 3:
                responseName = "billBillingUnavailable";
                break;
            case 4:
                responseName = "billItemUnavailable";
                break;
            case 5:
                responseName = "developerError";
                break;
            case 6:
                responseName = "transactionCancelled";
                break;
            case 7:
                responseName = "billItemAlreadyOwned";
                break;
            case 8:
                responseName = "billItemNotOwned";
                break;
            default:
                // Any code outside -2..8 falls here, so 12 gives "billUnknownPurchaseResponse".
                responseName = "billUnknownPurchaseResponse";
        }

        return responseName;
    }
}
