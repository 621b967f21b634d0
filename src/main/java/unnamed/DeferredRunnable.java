package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvofen.magicrampage.MagicRampageActivity;

import net.ixsabex.gs2d.GS2DJNI;

/**
 * Work run later (posted or handed to a connection). The kind selects it; target is the object it
 * works on. Kind 0: the rewarded ad retry, requestRewardedAd on the AdManager.
 * On the PurchaseManager: kind 15 queries the owned purchases once connected (kind 16 asks
 * billing, ConsumeCallback kind 16 handles the answer); kind 17 is the webshop status check, run
 * 5 s after billing connects and again every 5 s until the engine has set the webshop URL: it
 * records the billing status and, where the webshop replaces billing, disables special offers.
 */
public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((AdManager) target).requestRewardedAd();
                return;
            case 15:
                ((PurchaseManager) target).connectAndRun(new DeferredRunnable(16, target));
                return;
            case 16: {
                PurchaseManager manager = (PurchaseManager) target;
                manager.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new ConsumeCallback(manager, null, 16, false));
                return;
            }
            case 17: {
                PurchaseManager manager = (PurchaseManager) target;
                if (MagicRampageActivity.isWebshopUrlUpdated()) {
                    if (!MagicRampageActivity.webshopUrl.isEmpty()) {
                        String statusMsg = "Webshop string received (" + GS2DJNI.getSharedData_safe("com.talvofen.magicrampage.webshopUrl", "") + ") | "
                                + "Last billing status: " + PurchaseManager.subscriptionSupport + " | "
                                + "Country code: " + PurchaseManager.billingCountryCode;
                        FirebaseCrashlytics.getInstance().log(statusMsg);
                        FirebaseCrashlytics.getInstance().recordException(new BillingException(statusMsg));
                    }
                    if ((PurchaseManager.subscriptionSupport == -2 || manager.blockedCountries.contains(PurchaseManager.billingCountryCode))
                            && !MagicRampageActivity.webshopUrl.isEmpty()) {
                        GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.disableSpecialOffer", "true");
                        FirebaseCrashlytics.getInstance().log("Disabling special offers");
                    }
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(this, 5000);
                    FirebaseCrashlytics.getInstance().log("Webshop URL string not yet updated. Rescheduling webshop status update...");
                }
                return;
            }
            default:
        }
    }
}
