package unnamed;

import android.util.Log;

import net.ixsabex.ads.AdProvider;
import net.ixsabex.gs2d.GS2DJNI;

/**
 * Reward of a shown rewarded ad: marks the ad shown and the placement's transaction a success.
 */
public final class RewardedAdShowListener implements AdProvider.RewardedAdListener {
    public final AdManager manager;

    public RewardedAdShowListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onRewarded() {
        Log.i("MR REWARD", "onRewarded");
        GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "shown");
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + manager.rewardedPlacement, "success");
    }
}
