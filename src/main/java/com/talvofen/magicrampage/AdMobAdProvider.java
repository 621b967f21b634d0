/*
 * Adapts the Google Mobile Ads SDK to the AdProvider contract, loading and showing rewarded and
 * interstitial ads. initialize must run first: it reads ad unit ids from a JSON config string into
 * static fields, then starts MobileAds, and only when that finishes does it notify its listener
 * and set initialized. Until then both load methods return without doing anything. Each load
 * method attaches the AdManager request bundle, stores the loaded ad and wires full-screen
 * callbacks that forward lifecycle events to the caller's listener and clear the stored ad, which
 * is the state the ready checks read. reportCheaterUser switches the shared interstitial unit to
 * the no-floor unit for later loads.
 */
package com.talvofen.magicrampage;

import android.app.Activity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.ixsabex.ads.AdProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobAdProvider extends AdProvider {
    /**
     * Ad ids start at these defaults and are overwritten by initialize; being static, values read
     * by one initialize persist for every instance and later call.
     */
    static private String appId = "ADMOB_APP_ID";
    static private String interstitialAdUnit = "ADMOB_INTERSTITIAL_AD_UNIT_ID";
    static private String noFloorInterstitialAdUnit = "ADMOB_NO_FLOOR_INTERSTITIAL_AD_UNIT_ID";
    static private String rewardedAdUnit = "ADMOB_REWARDED_AD_UNIT_ID";

    static String getNoFloorInterstitialAdUnit() { return noFloorInterstitialAdUnit; }
    /**
     * True when the current interstitial unit already equals the no-floor unit, for example after
     * reportCheaterUser has switched it or when the config gave both keys the same id.
     */
    static boolean hasNoFloorInterstitialAdUnit() { return noFloorInterstitialAdUnit.equals(interstitialAdUnit); }
    static public void setInterstitialAdUnit(String v) { interstitialAdUnit = v; }

    /**
     * Non-null only between a successful load and the ad being dismissed or failing to show;
     * hasRewardedAdReady reads this field.
     */
    private RewardedAd rewardedAd;
    /**
     * Static, so one loaded interstitial is shared by all instances; it is cleared once the ad
     * shows, fails to show, or a load fails.
     */
    private static InterstitialAd interstitialAd;
    private Activity activity;

    /**
     * Set inside the MobileAds completion callback; while it is false both load methods return
     * early, so a load requested before then is dropped without any listener call.
     */
    public boolean initialized = false;

    @Override
    public void initialize(final Activity activity, String config, final TaskCompletionListener listener) {
        this.activity = activity;

        FirebaseCrashlytics.getInstance().log("Loading ad ids...");

        // If the config is not valid JSON, json stays null and each getString below throws a
        // NullPointerException that its catch records, so every id keeps its previous value.
        JSONObject json = null;
        try {
            json = new JSONObject(config);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().log("Config loading error. Result: " + config);
            FirebaseCrashlytics.getInstance().log(e.getMessage() + " / " + e);
        }

        // Each key is read in its own try, so one missing or non-string key leaves only that id
        // unchanged while the others still load.
        try {
            appId = json.getString("app_id");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Config loading error. Result: " + config);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            interstitialAdUnit = json.getString("interstitial_ad_unit");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Config loading error. Result: " + config);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            rewardedAdUnit = json.getString("rewarded_ad_unit");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Config loading error. Result: " + config);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            noFloorInterstitialAdUnit = json.getString("no_floor_interstitial_ad_unit");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Config loading error. Result: " + config);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        FirebaseCrashlytics.getInstance().log("Ad ids loaded.");

        try {
            // The listener's onSuccess is reached only through this asynchronous callback; if
            // initialize itself throws, the exception is recorded and the listener is never
            // called.
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    listener.onSuccess();
                    initialized = true;
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void loadRewardedAd(final AdLifeCycleListener listener) {
        if (!initialized) {
            return;
        }

        // The unit id is read at load time, so ids set by the latest initialize apply to every
        // later request.
        String rewardedVideoId = rewardedAdUnit;
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, unnamed.AdManager.createAdRequestBundle())
                .build();

        RewardedAd.load(activity, rewardedVideoId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                FirebaseCrashlytics.getInstance().log("onRewardedVideoAdFailedToLoad errorCode = " + loadAdError.getCode()
                        + ". Cause: " + loadAdError.getCause() + " / Message: " + loadAdError.getMessage());

                // Clearing here keeps hasRewardedAdReady false after a failed load, even if an
                // earlier ad had been stored.
                rewardedAd = null;
                listener.onLoadFailed();
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                AdMobAdProvider.this.rewardedAd = rewardedAd;
                listener.onLoaded();

                // Dismissal or a failed show drops the ad, so the next ready check returns false
                // and a fresh load is needed; a successful show alone keeps it stored until
                // dismissal.
                AdMobAdProvider.this.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdMobAdProvider.this.rewardedAd = null;
                        listener.onClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        FirebaseCrashlytics.getInstance().log("onAdFailedToShowFullScreenContent: " + adError.getCode()
                                + ". Cause: " + adError.getCause() + " / Message: " + adError.getMessage());
                        AdMobAdProvider.this.rewardedAd = null;
                        listener.onShowFailed();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        listener.onShowed();
                    }
                });
            }
        });
    }

    @Override
    public void showRewardedAd(final RewardedAdListener listener) {
        // rewardedAd is dereferenced without a check, so callers use hasRewardedAdReady first. The
        // listener hears onRewarded only when the SDK reports the reward, which is separate from
        // the close event sent through the load listener.
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                FirebaseCrashlytics.getInstance().log("onRewarded! currency: " + rewardItem.getType()
                        + " amount: " + rewardItem.getAmount());
                listener.onRewarded();
            }
        });
    }

    @Override
    public boolean hasRewardedAdReady() {
        return rewardedAd != null;
    }

    @Override
    public void loadInterstitialAd(final AdLifeCycleListener listener) {
        if (!initialized) {
            return;
        }

        AdRequest interstitialRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, unnamed.AdManager.createAdRequestBundle())
                .build();

        // Uses interstitialAdUnit as it stands at this call, so after reportCheaterUser the next
        // load goes to the no-floor unit.
        InterstitialAd.load(activity, interstitialAdUnit, interstitialRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;

                        listener.onLoaded();

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                listener.onClosed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                listener.onShowFailed();
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                listener.onShowed();
                                // The interstitial is cleared as soon as it shows rather than on
                                // dismissal, so hasInterstitialAdReady turns false while the ad is
                                // still on screen and a new load can start.
                                interstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The listener is told before the field is cleared, so a ready check made
                        // inside onLoadFailed can still see a previously stored ad.
                        listener.onLoadFailed();
                        FirebaseCrashlytics.getInstance().log("Interstitial ad failed to load: " + loadAdError.getMessage()
                                + " / " + loadAdError + "/ Code: " + loadAdError.getCode());
                        interstitialAd = null;
                    }
                });
    }

    @Override
    public void showInterstitialAd() {
        // Does nothing when no interstitial is stored, so no listener event fires either.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }

    @Override
    public boolean hasInterstitialAdReady() {
        return interstitialAd != null;
    }

    @Override
    public void onResume() {
    }

    // The consent given through the consent form reaches AdMob through the request bundle.
    @Override
    public void setConsent(boolean consent) {
    }

    @Override
    public void onPause() {
    }

    // Cheaters are switched over to the no-floor interstitial ad unit
    @Override
    public void reportCheaterUser() {
        // The guard skips the write when the units already match, so repeated reports leave the
        // unit as it is.
        if (!AdMobAdProvider.hasNoFloorInterstitialAdUnit()) {
            AdMobAdProvider.setInterstitialAdUnit(AdMobAdProvider.getNoFloorInterstitialAdUnit());
        }
    }
}
