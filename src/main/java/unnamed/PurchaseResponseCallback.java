/*
 * Handles the server's reply to a posted purchase, for the order id the callback was built with.
 * Only kind 12 acts: a reply is just logged, while an error is logged and the order reported as
 * suspect through GameCommandHandler. Other kinds ignore both.
 */
package unnamed;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvofen.magicrampage.GameCommandHandler;
import com.talvofen.magicrampage.MagicRampagePlayGameActivity;

import net.ixsabex.gs2d.HttpPostResultListener;

/**
 * The server's answer to a posted purchase. Kind 12 (player/purchase/): the answer is logged; a
 * failed post is reported as suspect ("Offline purchase detected").
 */
public final class PurchaseResponseCallback implements HttpPostResultListener {
    public final MagicRampagePlayGameActivity activity;
    public final int kind;
    public final String orderId;

    public PurchaseResponseCallback(MagicRampagePlayGameActivity activity, int kind, String orderId) {
        this.activity = activity;
        this.kind = kind;
        this.orderId = orderId;
    }

    @Override
    public final void onResult(String result) {
        switch (kind) {
            case 12:
                FirebaseCrashlytics.getInstance().log("mr_postPurchase " + result);
                return;
            default:
        }
    }

    @Override
    public final void onError(Throwable error) {
        switch (kind) {
            case 12:
                FirebaseCrashlytics.getInstance().log("mr_postPurchase " + error.toString());
                // The order id stored at construction names the purchase whose post failed.
                GameCommandHandler.reportSuspect(activity, "Offline purchase detected: " + orderId);
                return;
            default:
        }
    }
}
