/*
 * Declares the contract an advertising backend implements: initialization with an activity and
 * property id, loading, readiness checks and showing of rewarded and interstitial ads,
 * pause/resume forwarding, consent and cheater reporting. Load calls report through
 * AdLifeCycleListener, rewarded grants arrive through RewardedAdListener, and initialization
 * completion through TaskCompletionListener.
 */
package net.ixsabex.ads;

import android.app.Activity;

public abstract class AdProvider {

	public interface AdLifeCycleListener {
		void onLoadFailed();
		void onLoaded();
		void onShowFailed();
		void onShowed();
		void onClosed();
	}

	public interface RewardedAdListener {
		void onRewarded();
	}

	public interface TaskCompletionListener {
		void onSuccess();
	}

	public AdProvider() {
	}

	public abstract void onPause();
	public abstract void onResume();

	public abstract void initialize(Activity activity, String propertyId, final TaskCompletionListener callback);

	public abstract void showRewardedAd(RewardedAdListener callback);
	public abstract void loadRewardedAd(final AdLifeCycleListener callback);
	public abstract boolean hasRewardedAdReady();

	public abstract void showInterstitialAd();
	public abstract void loadInterstitialAd(final AdLifeCycleListener callback);
	public abstract boolean hasInterstitialAdReady();

	public abstract void setConsent(boolean consent);

	public abstract void reportCheaterUser();

}
