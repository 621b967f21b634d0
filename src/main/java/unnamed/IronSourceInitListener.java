/*
 * Finishes LevelPlay setup for an IronSourceAdProvider. On a successful init it creates one
 * rewarded ad and one interstitial ad, each with a listener that logs every event and forwards it
 * to the provider's lifecycle listener or reward callback. It then marks the provider initialized
 * and calls the caller's completion listener. The forwarding listeners read the provider's fields
 * at each event rather than at init, so replacing those fields later redirects events, and a null
 * field drops the event after it is logged. A failed init is only logged: initialized is left
 * unchanged and the completion listener is not called.
 */
package unnamed;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import net.ixsabex.ads.AdProvider;

/**
 * LevelPlay init result of IronSourceAdProvider.initialize: on success creates the rewarded and
 * interstitial ads, whose events go to the listeners the provider holds at that time, marks the
 * provider initialized and tells the caller.
 */
public final class IronSourceInitListener implements LevelPlayInitListener {
    public final IronSourceAdProvider provider;
    public final AdProvider.TaskCompletionListener onFinishListener;

    /**
     * activity and initRequest are accepted but not kept; only the provider and the completion
     * listener are used.
     */
    public IronSourceInitListener(IronSourceAdProvider provider, Activity activity, LevelPlayInitRequest initRequest, AdProvider.TaskCompletionListener onFinishListener) {
        this.provider = provider;
        this.onFinishListener = onFinishListener;
    }

    @Override
    public final void onInitFailed(LevelPlayInitError error) {
        IronSourceAdProvider.log("onInitFailed: " + error);
    }

    @Override
    public final void onInitSuccess(LevelPlayConfiguration configuration) {
        IronSourceAdProvider.log("onInitSuccess");
        // A final local that the anonymous listeners below capture.
        final IronSourceAdProvider provider = this.provider;

        // Creating the ads here replaces any ad objects the provider held before; nothing in this
        // method loads them.
        provider.rewardedAd = new LevelPlayRewardedAd("YOUR_LEVELPLAY_REWARDED_AD_UNIT_ID");
        provider.rewardedAd.setListener(new LevelPlayRewardedAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo adInfo) {
                IronSourceAdProvider.log("onRewardedAdLoaded");
                if (provider.rewardedLifeCycleListener != null) provider.rewardedLifeCycleListener.onLoaded();
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError error) {
                IronSourceAdProvider.log("onRewardedAdLoadFailed: " + error);
                if (provider.rewardedLifeCycleListener != null) provider.rewardedLifeCycleListener.onLoadFailed();
            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo adInfo) {
                IronSourceAdProvider.log("onRewardedAdDisplayed");
                if (provider.rewardedLifeCycleListener != null) provider.rewardedLifeCycleListener.onShowed();
            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
                IronSourceAdProvider.log("onRewardedAdDisplayFailed: " + error);
                if (provider.rewardedLifeCycleListener != null) provider.rewardedLifeCycleListener.onShowFailed();
            }

            @Override
            public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo) {
                IronSourceAdProvider.log("onRewarded: " + reward.getName() + " " + reward.getAmount());
                // The reward goes to rewardedCallback, which is separate from the lifecycle
                // listener, so a reward is delivered even when no lifecycle listener is set.
                if (provider.rewardedCallback != null) provider.rewardedCallback.onRewarded();
            }

            @Override
            public void onAdClosed(LevelPlayAdInfo adInfo) {
                IronSourceAdProvider.log("onRewardedAdClosed");
                if (provider.rewardedLifeCycleListener != null) provider.rewardedLifeCycleListener.onClosed();
            }
        });

        // The interstitial listener mirrors the rewarded one, except that it has no reward event.
        provider.interstitialAd = new LevelPlayInterstitialAd("YOUR_LEVELPLAY_INTERSTITIAL_AD_UNIT_ID");
        provider.interstitialAd.setListener(new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo adInfo) {
                IronSourceAdProvider.log("onInterstitialAdLoaded");
                if (provider.interstitialLifeCycleListener != null) provider.interstitialLifeCycleListener.onLoaded();
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError error) {
                IronSourceAdProvider.log("onInterstitialAdLoadFailed: " + error);
                if (provider.interstitialLifeCycleListener != null) provider.interstitialLifeCycleListener.onLoadFailed();
            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo adInfo) {
                IronSourceAdProvider.log("onInterstitialAdDisplayed");
                if (provider.interstitialLifeCycleListener != null) provider.interstitialLifeCycleListener.onShowed();
            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
                IronSourceAdProvider.log("onInterstitialAdDisplayFailed: " + error);
                if (provider.interstitialLifeCycleListener != null) provider.interstitialLifeCycleListener.onShowFailed();
            }

            @Override
            public void onAdClosed(LevelPlayAdInfo adInfo) {
                IronSourceAdProvider.log("onInterstitialAdClosed");
                if (provider.interstitialLifeCycleListener != null) provider.interstitialLifeCycleListener.onClosed();
            }
        });

        // Set before onSuccess, so the caller's completion code already sees the provider as
        // initialized.
        provider.initialized = true;
        onFinishListener.onSuccess();
    }
}
