/*
 * Reacts to interstitial ad lifecycle events: it logs each event, updates the load-request flag in
 * AdManager and schedules follow-up work. Both closing and a show failure start loading the next
 * ad. Every callback except onClosed clears the load-request flag. A shown ad also sets a
 * shared-data marker, logs an analytics event with player details and saves that an interstitial
 * was shown.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talvofen.magicrampage.GameCommandHandler;
import com.talvofen.magicrampage.MagicRampageActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.ads.AdProvider;
import net.ixsabex.gs2d.GS2DJNI;

public final class InterstitialAdListener implements AdProvider.AdLifeCycleListener {
	public final Activity activity;

	public InterstitialAdListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClosed() {
		Log.d("MR Ads", "The ad was dismissed.");
		FirebaseCrashlytics.getInstance().log("Interstitial ad dismissed.");
		activity.runOnUiThread(new AdRunnable(0));
		// Starts the next load through AdManager's consent check, so another interstitial can
		// follow this one.
		AdManager.checkConsentAndLoadAds(activity);
	}

	@Override
	public final void onLoadFailed() {
		AdManager.interstitialLoadRequested = false;
		Log.v("MR Ads", "Ad onAdFailedToLoad");
	}

	@Override
	public final void onLoaded() {
		Log.v("MR Ads", "Ad onAdLoaded");
		FirebaseCrashlytics.getInstance().log("Interstitial ad loaded.");
		AdManager.interstitialLoadRequested = false;
	}

	@Override
	public final void onShowFailed() {
		Log.d("MR Ads", "The ad failed to show.");
		FirebaseCrashlytics.getInstance().log("Interstitial ad failed to show.");
		AdManager.interstitialLoadRequested = false;
		AdManager.checkConsentAndLoadAds(this.activity);
	}

	@Override
	public final void onShowed() {
		FirebaseCrashlytics.getInstance().log("Interstitial full screen content shown.");
		GS2DJNI.setSharedData_safe("com.talvofen.magicrampage.interstitialAdJustDisplayed", "true");
		Bundle bundle = new Bundle();
		bundle.putString("playerStatus", GameCommandHandler.getPlayerStatus(activity));
		bundle.putString("version", GS2DJNI.getSharedData_safe("com.obrerex.versionName", "0.0.0"));
		bundle.putString("position", AdManager.lastInterstitialPlacement);
		try {
			// Both values default to an empty string when absent, which makes parseInt throw. The
			// exception is recorded, and a failure on progress also skips the level.
			bundle.putInt("playerProgress", Integer.parseInt(GS2DJNI.getSharedData_safe("com.talvofen.magicrampage.playersCurrentProgressForInterstitialAdRequest", "")));
			bundle.putInt("playerLevel", Integer.parseInt(GS2DJNI.getSharedData_safe("com.talvofen.magicrampage.playersCurrentLevelForInterstitialAdRequest", "")));
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		MagicRampageActivity.logFirebaseEvent(activity, "interstitial_ad_displayed", bundle);
		AdManager.saveInterstitialShown(activity, true);
		Log.v("MR Ads", "Ad onAdOpened");
		AdManager.interstitialLoadRequested = false;
		activity.runOnUiThread(new AdRunnable(1));
	}
}
