package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The billing connection's listener. Connected: the manager runs later work at once, and the
 * pending runnable starts on its own thread; failed: recorded. Either way the result code is kept
 * (PurchaseManager.subscriptionSupport), the billing country is asked for, and the webshop status
 * check is scheduled for 5 s later.
 */
public final class BillingStartListener implements BillingClientStateListener {
    public final PurchaseManager manager;
    public final Runnable runnable;

    public BillingStartListener(PurchaseManager manager, Runnable runnable) {
        this.manager = manager;
        this.runnable = runnable;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            FirebaseCrashlytics.getInstance().log("BillingClient connected");
            manager.runImmediately = true;
            if (runnable != null) {
                new Thread(runnable).start();
            }
        } else {
            FirebaseCrashlytics.getInstance().log("BillingClient connection failed");
            FirebaseCrashlytics.getInstance().recordException(new BillingException(billingResult.getDebugMessage() + " Code: " + billingResult.getResponseCode()));
        }
        PurchaseManager.subscriptionSupport = billingResult.getResponseCode();
        manager.billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), new MultiLogger(16));
        new Handler(Looper.getMainLooper()).postDelayed(new DeferredRunnable(17, manager), 5000);
    }

    @Override
    public final void onBillingServiceDisconnected() {
        FirebaseCrashlytics.getInstance().log("BillingClient disconnected");
        manager.runImmediately = false;
    }
}
