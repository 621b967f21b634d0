/*
 * Reacts to rewarded-ad lifecycle events from AdProvider by logging to Logcat and Crashlytics and
 * writing status strings into GS2D shared data. It clears the static
 * AdManager.rewardedLoadRequested flag on load, load failure, close and show failure, which ends
 * the pending-request state. On load failure it grows the AdManager's timeoutMs and schedules a
 * DeferredRunnable after that delay. On show it marks the placement's transaction as waiting, logs
 * an analytics event and runs an AdRunnable on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.talvofen.magicrampage.GameCommandHandler;
import com.talvofen.magicrampage.MagicRampageActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.ads.AdProvider;
import net.ixsabex.gs2d.GS2DJNI;

public final class RewardAdListener implements AdProvider.AdLifeCycleListener {
    public final AdManager manager;

    public RewardAdListener(AdManager adManager) {
        this.manager = adManager;
    }

    @Override // net.ixsabex.ads.AdProvider.AdLifeCycleListener
    public final void onLoaded() {
        AdManager.rewardedLoadRequested = false;
        Log.i("MR REWARD", "onRewardedVideoAdLoaded");
        FirebaseCrashlytics.getInstance().log("onRewardedVideoAdLoaded");
        GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "ready");
    }

    @Override // net.ixsabex.ads.AdProvider.AdLifeCycleListener
    public final void onLoadFailed() {
        Log.i("MR REWARD", "onRewardedVideoAdFailedToLoad");
        FirebaseCrashlytics.getInstance().log("onRewardedVideoAdFailedToLoad");
        GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "failed");
        AdManager adManager = this.manager;
        // Back off by 30 s per failure, capped at 10 minutes.
        adManager.timeoutMs = Math.min(adManager.timeoutMs + 30000, 600000);
        AdManager.rewardedLoadRequested = false;
        // Example: from a timeoutMs of 0, the first failure waits 30000 ms, the second 60000 ms,
        // and from the twentieth on it stays at 600000 ms; nothing here resets timeoutMs after a
        // later successful load. new Handler() binds to the calling thread's Looper, so this
        // callback must arrive on a thread that has one.
        new Handler().postDelayed(new DeferredRunnable(0, adManager), adManager.timeoutMs);
    }

    @Override // net.ixsabex.ads.AdProvider.AdLifeCycleListener
    public final void onShowed() {
        Log.i("MR REWARD", "onRewardedVideoAdOpened");
        FirebaseCrashlytics.getInstance().log("onRewardedVideoAdOpened");
        GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "shown");
        AdManager adManager = this.manager;
        String placement = adManager.rewardedPlacement;
        // Keyed by the current rewardedPlacement; onShowFailed writes "failed" under the same key.
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + placement, "waiting");
        Bundle bundle = new Bundle();
        Activity activity = adManager.activity;
        bundle.putString("playerStatus", GameCommandHandler.getPlayerStatus(activity));
        // Falls back to "0.0.0" when no version name is stored.
        bundle.putString("version", GS2DJNI.getSharedData_safe("com.obrerex.versionName", "0.0.0"));
        MagicRampageActivity.logFirebaseEvent(activity, "rewarded_ad_opened", bundle);
        // Mode 1 is posted here on show, while onClosed posts mode 0.
        activity.runOnUiThread(new AdRunnable(1));
    }

    @Override // net.ixsabex.ads.AdProvider.AdLifeCycleListener
    public final void onClosed() {
        Log.i("MR REWARD", "onRewardedVideoAdClosed");
        FirebaseCrashlytics.getInstance().log("onRewardedVideoAdClosed");
        // Writes "shown" again, the same value as onShowed, rather than a distinct closed status.
        GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "shown");
        AdManager.rewardedLoadRequested = false;
        this.manager.activity.runOnUiThread(new AdRunnable(0));
    }

    @Override // net.ixsabex.ads.AdProvider.AdLifeCycleListener
    public final void onShowFailed() {
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + this.manager.rewardedPlacement, "failed");
        Log.d("MR REWARD", "Ad failed to show.");
        // Leaves rewardAdStatus unchanged and schedules no retry, unlike onLoadFailed.
        AdManager.rewardedLoadRequested = false;
    }
}
