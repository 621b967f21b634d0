/*
 * Handles a purchase request for one sku in two steps: kind 7 may run on any thread and reposts
 * itself as kind 8 on the activity's UI thread, which does the work. Kind 8 finds the sku's
 * ProductDetails among the products PurchaseManager holds, saves the engine's transaction slot in
 * preferences, logs an analytics event and then launches the flow. The engine learns the outcome
 * only through secured shared data keyed by the sku's product id.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvofen.magicrampage.GameCommandHandler;
import com.talvofen.magicrampage.MagicRampageActivity;

import java.util.Collections;
import java.util.List;

import net.ixsabex.gs2d.GS2DJNI;

/**
 * A purchase of one sku, run once billing is connected and the products are known. Kind 7 hands
 * the work to the UI thread as kind 8, which starts the billing flow and sets the transaction to
 * "waiting". A zero price (Play Pass mode) is refused: reported as suspect, the transaction fails
 * with billBillingUnavailable.
 */
public final class BillingRetryTask implements Runnable {
    public final PurchaseManager manager;
    public final String sku;
    public final int kind;

    public BillingRetryTask(PurchaseManager manager, String sku, int kind, boolean unused) {
        this.manager = manager;
        this.sku = sku;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 7 or 8 does nothing.
        switch (kind) {
            case 7:
                manager.activity.runOnUiThread(new BillingRetryTask(manager, sku, 8, false));
                return;
            case 8:
                launchBillingFlow();
                return;
            default:
        }
    }

    private void launchBillingFlow() {
        ProductDetails productDetails = null;
        // The first product whose id equals the sku wins. With no product list or no match, a
        // "skuDetails not found" exception is recorded and the method returns without writing any
        // transaction status.
        List products = PurchaseManager.connectedTasks;
        if (products != null) {
            for (Object product : products) {
                if (product != null && sku.equals(((ProductDetails) product).getProductId())) {
                    productDetails = (ProductDetails) product;
                    break;
                }
            }
        }
        if (productDetails == null) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("skuDetails not found"));
            return;
        }

        String purchasedSku = productDetails.getProductId();
        // The sku is stored before the Play Pass check, so it stays set on the manager even when
        // the purchase is refused.
        manager.currentlyPurchasedSku = purchasedSku;

        // Prevent item purchase in Play Pass Mode
        if (PurchaseManager.getPriceMicros(productDetails) == 0) {
            String message = "Attempt to purchase in Play Pass Mode: " + purchasedSku;
            FirebaseCrashlytics.getInstance().log(message);
            GameCommandHandler.reportSuspect(manager.activity, message);
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + purchasedSku, "failed");
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionmessage." + purchasedSku, "billBillingUnavailable");
            return;
        }

        try {
            // The engine's slot for this sku is read as an int, for example "3" becomes 3. An
            // empty or non-numeric value throws, and the exception is recorded. The slot is then
            // not saved, but the purchase still goes ahead.
            int slot = Integer.parseInt(GS2DJNI.getSharedData_safe("com.obrerex.transactionSlot." + purchasedSku, ""));
            SharedPreferences.Editor editor = manager.activity.getSharedPreferences("MagicRampageCloudPrefs", 0).edit();
            editor.putInt("purchases-lastSlot", slot);
            editor.apply();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        Bundle bundle = new Bundle();
        bundle.putString("sku", sku);
        bundle.putString("billingCountryCode", PurchaseManager.billingCountryCode);
        MagicRampageActivity.logFirebaseEvent(manager.activity, "starting_billing_purchase_flow", bundle);

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
                .build();
        // The transaction status and message become "waiting" only after the flow has been
        // launched.
        manager.billingClient.launchBillingFlow(manager.activity, params);
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + purchasedSku, "waiting");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionmessage." + purchasedSku, "waiting");
    }
}
