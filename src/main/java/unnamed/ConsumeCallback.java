/*
 * Handles two billing answers for PurchaseManager. A consume response becomes per-sku secured
 * shared data that the engine reads: the order id with status success, or status failed with a
 * message. On success it also marks the player as a buyer, saves a purchase record with the
 * transaction slot and login id, and posts the purchase to the server unless it is a season-points
 * product. A purchase query answer passes each purchased entry to PurchaseManager.handlePurchase.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvofen.magicrampage.GameCommandHandler;
import com.talvofen.magicrampage.PurchaseState;

import java.util.List;

import net.ixsabex.gs2d.GS2DJNI;

/**
 * The billing answers about purchases. Kind 22: a consumed purchase; on success its order id and
 * status "success" are published, the player marked a buyer, the purchase recorded in the
 * purchase list and posted to the server (season points excepted); an empty or too short order id
 * is reported as suspect and the purchase fails. Kind 16: the owned purchases, each purchased one
 * handled (PurchaseManager.handlePurchase).
 */
public final class ConsumeCallback implements ConsumeResponseListener, PurchasesResponseListener {
    public final PurchaseManager manager;
    public final Purchase purchase;

    /**
     * kind and the last flag are not stored; which method runs depends only on which listener
     * interface billing calls.
     */
    public ConsumeCallback(PurchaseManager manager, Purchase purchase, int kind, boolean unused) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public final void onConsumeResponse(BillingResult consumeResult, String purchaseToken) {
        // This runs before the try, so purchase must be non-null for a consume response; only its
        // first product keys the shared data.
        String sku = purchase.getProducts().get(0);
        String message = PurchaseManager.getBillingResponseName(consumeResult.getResponseCode());
        try {
            if (consumeResult.getResponseCode() != 0) {
                throw new BillingException("Billing response code not OK: " + message);
            }
            String orderId = purchase.getOrderId();
            // An order id of two characters or fewer, such as "AB", is reported as suspect and
            // fails with the message billBillingUnavailable instead of the response name.
            if (orderId.isEmpty() || orderId.length() <= 2) {
                message = "billBillingUnavailable";
                String debugMessage = "Invalid order ID: " + orderId;
                GameCommandHandler.reportSuspect(manager.activity, debugMessage);
                throw new BillingException(debugMessage);
            }
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.orderId." + sku, orderId);
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + sku, "success");
            FirebaseCrashlytics.getInstance().log("onConsumeResponse: finished successfully");
            PurchaseState.setPlayerStatsBuyer(manager.activity, true);
            String purchaseSlot = GS2DJNI.getSharedData_safe("com.obrerex.transactionSlot." + sku, "");
            String magicId = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.login.magicId", "");
            PurchaseManager.savePurchaseRecord(manager.activity, orderId, sku, purchaseSlot, magicId);
            if (!sku.contains("season_points")) {
                PurchaseManager.postPurchaseToServer(manager.activity, sku, purchaseToken, orderId);
            }
        } catch (Exception e) {
            // Any exception thrown in the try lands here, including one from saving or posting,
            // and sets the status to failed even if success was already written.
            FirebaseCrashlytics.getInstance().log("onConsumeResponse failed: " + message + " (Response code: " + consumeResult.getResponseCode() + ")");
            FirebaseCrashlytics.getInstance().recordException(e);
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionmessage." + sku, message);
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + sku, "failed");
        }
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // Pending and unspecified purchases are skipped; only those in state PURCHASED go on to
        // handlePurchase.
        for (Purchase owned : purchases) {
            if (owned.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                PurchaseManager.handlePurchase(manager, owned);
            }
        }
    }
}
