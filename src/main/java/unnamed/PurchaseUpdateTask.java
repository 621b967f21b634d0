package unnamed;

import com.android.billingclient.api.Purchase;
import com.talvofen.magicrampage.PurchaseState;

/**
 * Billing work run on its own thread. Kind 7: handles a purchase (payload, a Purchase): consumed,
 * or for premium_activation acknowledged. Kind 8: Play Pass mode from a price (payload, a Long in
 * micros): on when the price is zero, off otherwise.
 */
public final class PurchaseUpdateTask implements Runnable {
    public final PurchaseManager manager;
    public final Object payload;
    public final int kind;

    public PurchaseUpdateTask(PurchaseManager manager, Object payload, int kind, boolean unused) {
        this.manager = manager;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                PurchaseManager.handlePurchase(manager, (Purchase) payload);
                return;
            case 8:
                PurchaseState.setPlayPassUser(manager.activity, (Long) payload == 0L);
                return;
            default:
        }
    }
}
