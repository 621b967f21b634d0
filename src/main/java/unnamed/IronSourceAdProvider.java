/*
 * Adapts the LevelPlay mediation SDK to the AdProvider interface and logs each step to Crashlytics
 * and logcat. initialize saves the activity and starts SDK init, handing this provider to
 * IronSourceInitListener. Loads are skipped until initialized is true and the ad objects exist,
 * and nothing in this class assigns those fields. Show calls need a ready ad and use the activity
 * saved by initialize.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import net.ixsabex.ads.AdProvider;

public final class IronSourceAdProvider extends AdProvider {
  public Activity activity;
  public LevelPlayRewardedAd rewardedAd;
  public LevelPlayInterstitialAd interstitialAd;

  /**
   * Loads are blocked while this is false, so a load before then only records its listener.
   */
  public boolean initialized;

  public AdLifeCycleListener interstitialLifeCycleListener;
  public AdLifeCycleListener rewardedLifeCycleListener;
  public RewardedAdListener rewardedCallback;

  public static void log(String message) {
    FirebaseCrashlytics.getInstance().log(message);
    Log.i("IronSourceProvider", message);
  }

  public IronSourceAdProvider() {

  }

  @Override
  public boolean hasInterstitialAdReady() {
    // The null check comes first because the ad object stays null until something assigns it.
    return interstitialAd != null && interstitialAd.isAdReady();
  }

  @Override
  public boolean hasRewardedAdReady() {
    return rewardedAd != null && rewardedAd.isAdReady();
  }

  @Override
  public void initialize(Activity activity, String appKey, TaskCompletionListener onFinishListener) {
    this.activity = activity;

    LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(appKey).build();

    LevelPlay.init(activity, initRequest, new IronSourceInitListener(this, activity, initRequest, onFinishListener));
  }

  @Override
  public void loadInterstitialAd(final AdLifeCycleListener listener) {
    // The listener is stored before the guard, so even a skipped call replaces the previous
    // listener.
    interstitialLifeCycleListener = listener;

    if (!initialized || interstitialAd == null) {
      return;
    }

    log("loadInterstitial");
    // An ad that is already ready is not reloaded, so a repeated load call does not request a new
    // ad.
    if (!interstitialAd.isAdReady()) {
      interstitialAd.loadAd();
    }
  }

  @Override
  public void loadRewardedAd(final AdLifeCycleListener listener) {
    rewardedLifeCycleListener = listener;

    if (!initialized || rewardedAd == null) {
      return;
    }

    log("loadRewardedVideo");
    if (!rewardedAd.isAdReady()) {
      rewardedAd.loadAd();
    }
  }

  @Override
  public void onPause() {
    log("onPause");
  }

  @Override
  public void onResume() {
    log("onResume");
  }

  @Override
  public void reportCheaterUser() {

  }

  @Override
  public void setConsent(final boolean consent) {
    LevelPlay.setConsent(consent);
  }

  @Override
  public void showInterstitialAd() {
    if (hasInterstitialAdReady()) {
      log("showInterstitialAd");
      interstitialAd.showAd(activity);
    } else {
      log("showInterstitialAd failed: hasInterstitialAdReady returned false");
    }
  }

  @Override
  public void showRewardedAd(RewardedAdListener callback) {
    // The callback is stored before the readiness check, so it replaces the previous one whether
    // or not an ad is shown.
    rewardedCallback = callback;
    if (hasRewardedAdReady()) {
      log("showRewardedVideo");
      rewardedAd.showAd(activity);
    } else {
      log("showRewardedVideo failed: isRewardedVideoAvailable returned false");
    }
  }
}
