/*
 * Connects the game's native side to the ad SDKs: it picks an ad provider from a JSON config,
 * gathers user consent, starts the SDK, and loads and shows interstitial and rewarded ads. The
 * native side sends commands through execute. Results go back as string values in GS2DJNI shared
 * data, such as reward status, per-transaction outcomes, privacy-option availability and display
 * markers. Most state is static, so it is shared by every instance and outlives any single
 * Activity. The usual order is: requestConsentInfo gathers consent and may start initializeAds;
 * once sdkInitialized is true, the load and show paths work. A forceAdLoad command triggers a load
 * attempt for both ad kinds, and a show command only succeeds if an ad is already loaded.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.IronSourceAdProvider;

import net.ixsabex.ads.AdProvider;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.io.NativeCommandListener;

import org.json.JSONObject;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

class AdController implements NativeCommandListener {
    /**
     * Makes SDK initialization start at most once per process. getAndSet flips it on the first
     * call to initializeAds that passes the first two checks, even if the shop-slot check then
     * stops that call.
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Per-placement switches checked in execute. The values here are defaults; loadConfigs
     * replaces each one only when its key holds a boolean in the JSON.
     */
    public static boolean interstitialLevelExitEnabled = false;
    public static boolean interstitialLevelRestartEnabled = false;
    public static boolean interstitialLevelFinishedEnabled = true;
    public static boolean interstitialSurvivalEndEnabled = true;
    public static boolean interstitialRunSoloEndEnabled = false;
    public static boolean interstitialRunSoloGameOverEnabled = false;
    public static boolean interstitialRunMatchWinEnabled = true;
    public static boolean interstitialRunMatchLoseEnabled = false;
    public static boolean interstitialRunMatchDrawEnabled = false;
    public static boolean interstitialWeeklyDungeonFinishedEnabled = true;
    public static boolean interstitialWeeklyDungeonFirstTimeEnabled = false;
    public static boolean interstitialWeeklyDungeonGameOverQuitEnabled = false;
    public static boolean interstitialWeeklyDungeonGameOverRestartEnabled = true;
    public static boolean interstitialWeeklyDungeonRestartEnabled = true;
    public static boolean interstitialWeeklyDungeonQuitEnabled = true;

    /**
     * Chosen in the constructor and left null until the first instance is built, so the static
     * helpers that use it guard against null.
     */
    private static AdProvider adProvider;
    /**
     * Static, so a value read by one instance's loadConfigs is still there when the next instance
     * chooses its provider, unless the new config overrides it.
     */
    public static String adProviderName = "AdMob";
    private static String adAppId = "";
    /**
     * Set only by the provider's initialize success callback. Until then, execute ignores both
     * show commands and the load paths call initializeAds instead of loading.
     */
    private static boolean sdkInitialized = false;
    /**
     * Stops a second interstitial load from starting while one is in flight. The load,
     * load-failure, show and show-failure callbacks clear it.
     */
    private static boolean interstitialLoading = false;
    /**
     * Same guard for rewarded loads. Every rewarded lifecycle callback except onShowed clears it.
     */
    private static boolean rewardedLoading = false;
    /**
     * The position of the last allowed interstitial request. The shown callback reads it so the
     * analytics event records where the ad appeared.
     */
    private static String adPlacement = "unknown";
    /**
     * The transaction from the latest showRewardedAd command. The rewarded callbacks read it when
     * they fire, so they report against whichever transaction was set most recently.
     */
    private String transactionId;
    /**
     * Backoff for rewarded load retries in milliseconds. Each failure adds 30000 and the total is
     * capped at 600000: 5000 becomes 35000, then 65000, and so on, until the twentieth failure
     * would reach 605000 and is held at 600000. Nothing here lowers it again.
     */
    private int rewardedRetryDelayMs = 5000;
    private static ConsentInformation consentInformation;
    private static ConsentForm consentForm;
    private final Activity activity;
    /**
     * Set true on the init thread before initialize is called and never cleared here, so the
     * thread and initializeAds both refuse a second start.
     */
    private static boolean initInProgress = false;
    /**
     * Set before the form-showing runnable is posted. This means a second privacy request that
     * arrives before the UI thread runs is already blocked.
     */
    private static boolean consentFormShowing = false;

    /**
     * loadConfigs must run before the provider is chosen because it may replace adProviderName. A
     * name equal to "IronSource" in any letter case selects IronSourceAdProvider, and any other
     * name selects AdMobAdProvider.
     */
    AdController(Activity activity, String rawAdConfigs) {
        loadConfigs(rawAdConfigs);
        if (adProviderName.equalsIgnoreCase("IronSource")) {
            adProvider = new IronSourceAdProvider();
        } else {
            adProvider = new AdMobAdProvider();
        }

        this.activity = activity;
        // Writes the stored "ever displayed" flag back through saveInterstitialEverDisplayed,
        // which also mirrors it into native shared data so the native side can read it from
        // startup.
        saveInterstitialEverDisplayed(activity, wasInterstitialEverDisplayed(activity));
    }

    public void pauseAds() {
        if (adProvider != null) adProvider.onPause();
    }

    public void resumeAds() {
        if (adProvider != null) adProvider.onResume();
    }

    /**
     * Dispatches on parameters[0], not on command. It returns true for the four known actions and
     * false otherwise, but the show actions only count as known once sdkInitialized is true.
     * Before that they fall through, and execute returns false unless another branch matches.
     */
    @Override
    public boolean execute(String command, String[] parameters) {
        if (parameters[0].equals("showRewardedAd") && sdkInitialized) {
            transactionId = parameters[1];
            showRewardedAd();
            return true;
        } else if (parameters[0].equals("showInterstitialAd") && sdkInitialized) {
            String adPosition = "unknown";
            boolean enabled = false;
            // With no position argument, adPosition stays "unknown" and every switch check is
            // skipped, so only the cheater rule below can allow the ad.
            if (parameters.length > 1) {
                adPosition = parameters[1];
                if (adPosition.equals("levelExit") && interstitialLevelExitEnabled) enabled = true;
                if (adPosition.equals("levelRestart") && interstitialLevelRestartEnabled) enabled = true;
                if (adPosition.equals("levelFinished") && interstitialLevelFinishedEnabled) enabled = true;

                if (adPosition.equals("survivalEnd") && interstitialSurvivalEndEnabled) enabled = true;
                if (adPosition.equals("runSoloGameOver") && interstitialRunSoloGameOverEnabled) enabled = true;
                if (adPosition.equals("runSoloEnd") && interstitialRunSoloEndEnabled) enabled = true;
                if (adPosition.equals("runMatchWin") && interstitialRunMatchWinEnabled) enabled = true;
                if (adPosition.equals("runMatchLose") && interstitialRunMatchLoseEnabled) enabled = true;
                if (adPosition.equals("runMatchDraw") && interstitialRunMatchDrawEnabled) enabled = true;

                if (adPosition.equals("weeklyDungeonFinished") && interstitialWeeklyDungeonFinishedEnabled) enabled = true;
                if (adPosition.equals("weeklyDungeonFinished1stTime") && interstitialWeeklyDungeonFirstTimeEnabled) enabled = true;
                if (adPosition.equals("weeklyDungeonGameOverQuit") && interstitialWeeklyDungeonGameOverQuitEnabled) enabled = true;
                if (adPosition.equals("weeklyDungeonGameOverRestart") && interstitialWeeklyDungeonGameOverRestartEnabled) enabled = true;
                if (adPosition.equals("weeklyDungeonRestart") && interstitialWeeklyDungeonRestartEnabled) enabled = true;
                if (adPosition.equals("weeklyDungeonQuit") && interstitialWeeklyDungeonQuitEnabled) enabled = true;
            }
            // A true isCheater result allows the interstitial at any position, including unknown
            // or disabled ones.
            if (MagicRampageCommandHandler.isCheater(activity)) enabled = true;

            if (enabled) {
                adPlacement = adPosition;
                showInterstitialIfReady();
            }
            // Returns true even when the position is disabled or no ad is ready; in that case
            // nothing is shown and nothing is reported back.
            return true;
        } else if (parameters[0].equals("forceAdLoad")) {
            // forceAdLoad does not wait for sdkInitialized, because both load paths start
            // initialization themselves when it has not happened yet.
            requestRewardedAd();
            loadInterstitialAd(this.activity);
            return true;
        } else if (parameters[0].equals("open_privacy_settings")) {
            // The flag is cleared in the form's dismissal callback, or at once when no form is
            // loaded, so a second request while a form is up is ignored.
            if (!consentFormShowing) {
                showConsentForm(this.activity);
            }
            return true;
        }
        return false;
    }

    /**
     * Reports the outcome through the per-transaction key. If no ad is ready, it is marked
     * "failed" at once. Otherwise it is marked "success" only when the provider signals the
     * reward; the load listener's onShowed sets "waiting" and onShowFailed sets "failed".
     */
    private void showRewardedAd() {
        if (adProvider.hasRewardedAdReady()){
            FirebaseCrashlytics.getInstance().log("Rewarded ad attempt to display...");
            adProvider.showRewardedAd(new AdProvider.RewardedAdListener() {
                @Override
                public void onRewarded() {
                    Log.i("MR REWARD", "onRewarded");
                    GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "shown");
                    GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + transactionId, "success");
                }
            });
        } else {
            GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + transactionId, "failed");
        }
    }

    /**
     * Runs the consent update on a minimum-priority background thread and does nothing more once
     * the SDK is initialized. A null adAppId keeps the previously stored id. The usingAds flag is
     * written first, even when ads are off, so isUsingAds reflects every call.
     */
    static void requestConsentInfo(final boolean usingAds, final Activity activity, String adAppId) {
        if (adAppId != null) AdController.adAppId = adAppId;
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.usingAds", usingAds ? "true" : "false");
        if (usingAds) {
            if (!sdkInitialized) {
                Runnable task = new Runnable() {
                    public void run() {
                        ConsentRequestParameters params = new ConsentRequestParameters
                               .Builder()
                               .setTagForUnderAgeOfConsent(false)
                               .build();

                        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
                        consentInformation.requestConsentInfoUpdate(
                            activity,
                            params,
                            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                                @Override
                                public void onConsentInfoUpdateSuccess() {
                                    FirebaseCrashlytics.getInstance().log("Consent info successfully updated.");
                                    // When a form is available, this branch only loads it and does
                                    // not start the ads SDK. Initialization then happens later
                                    // through checkConsentStatus, once the status is no longer 2.
                                    if (consentInformation.isConsentFormAvailable()) {
                                        FirebaseCrashlytics.getInstance().log("Consent form is available. Loading form....");
                                        AdController.prepareConsentForm(activity);
                                    } else {
                                        initializeAds(activity);
                                    }
                                }
                        },
                        new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                            @Override
                            public void onConsentInfoUpdateFailure(final FormError consentError) {
                                FirebaseCrashlytics.getInstance().recordException(
                                    new Exception(consentError.getMessage() + " (" + consentError.getErrorCode() + ")")
                                );
                            }
                        });
                    }
                };
                Thread th = new Thread(task);
                th.setPriority(Thread.MIN_PRIORITY);
                th.start();
            }
        }
    }

    /**
     * Returns an empty bundle (personalized ads) only when consent information exists and its
     * status is not 2. If consentInformation is still null because requestConsentInfo has not run
     * or is still running, the result carries npa=1.
     */
    public static Bundle nonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        // status 2: consent required
        if (consentInformation != null && consentInformation.getConsentStatus() != 2) {
            // Show personalized ads
            return extras;
        }

        extras.putString("npa", "1"); // show non-personalized ads
        return extras;
    }

    /**
     * Takes the current time from the native side's shared data rather than the system clock. Any
     * missing or unparsable value gives 0.
     */
    private long getCurrentTimeMillis() {
        long returnValue = 0;
        try {
            returnValue = Long.parseLong(
                GS2DJNI.getSharedData_safe("com.obrerex.data.currentTimeMillis", "0")
            );
        } catch(Exception ignored) {}
        return returnValue;
    }

    /**
     * Worked example: with the current time at 10000000 and the reward shown at 0, the result is
     * 10000000.
     */
    private long getTimeSinceRewardedAdShown() {
        return getCurrentTimeMillis() - getRewardAdShownTime();
    }

    /**
     * Unlike the two readers around it, this parse is not wrapped in a try block.
     */
    private long getRewardAdShownTime() {
        String time = GS2DJNI.getSharedData_safe("com.talvofen.magicrampage.rewardAdShownTime", "0");
        return Long.parseLong(time);
    }

    /**
     * The default is 18000000 ms (five hours) when the key is absent. An unparsable value gives 0,
     * which makes the wait count as over whenever the elapsed time is not negative.
     */
    private long getRewardedAdWaitTime() {
         long returnValue = 0;
        try {
             returnValue = Long.parseLong(GS2DJNI.getSharedData_safe(
                                           "com.obrerex.magicrampage.rewardedAdWaitTime",
                                           "18000000"));
        } catch (Exception ignored) {
        }
        return returnValue;
    }

    /**
     * When PurchaseState has a fresh setting, it returns that value and caches it in preferences
     * on a background thread. Otherwise it returns the last cached value. A device that has never
     * cached one gets false, which blocks ad loading and initialization.
     */
    private static boolean isAnySlotAllowedInShop(final Activity activity) {
        if (PurchaseState.hasShopSlotSetting()) {
            final boolean result = PurchaseState.hasShopSlotAllowed();
            new Thread(
                    new Runnable() {
                        public void run() {
                            SharedPreferences preferences = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("hasAnySlotAllowedInTheShop", result);
                            editor.apply();
                        }
                    }).start();
            return result;
        } else {
            SharedPreferences preferences = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
            return preferences.getBoolean("hasAnySlotAllowedInTheShop", false);
        }
    }

    /**
     * On the first call that passes the checks, initialization runs on a minimum-priority thread.
     * adAppId must already be set by requestConsentInfo, because it is read when the thread calls
     * initialize.
     */
    private static void initializeAds(final Activity activity) {
        if (!sdkInitialized && !initInProgress && !initStarted.getAndSet(true)) {
            if (isAnySlotAllowedInShop(activity)) {
                Thread th = new Thread() {
                    public void run() {
                        if (initInProgress) return;
                        FirebaseCrashlytics.getInstance().log("Initializing ModileAds...");
                        initInProgress = true;
                        adProvider.initialize(
                                activity,
                                adAppId,
                                new AdProvider.TaskCompletionListener() {
                                    @Override
                                    public void onSuccess() {
                                        sdkInitialized = true;
                                        FirebaseCrashlytics.getInstance().log("MobileAds initialized.");
                                    }
                                });
                    }
                };
                th.setPriority(Thread.MIN_PRIORITY);
                th.start();
            }
        }
    }

    private static boolean wasInterstitialEverDisplayed(final Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        return preferences.getBoolean("interstitialAdEverDisplayed", false);
    }

    /**
     * Example: with the default wait of 18000000 and an elapsed time of 10000000, this returns
     * false, so requestRewardedAd stops early.
     */
    private boolean isRewardedAdWaitOver() {
        long adWaitTimeMilliseconds = getRewardedAdWaitTime();
        long timeSinceRewardedAdShown = getTimeSinceRewardedAdShown();
        return timeSinceRewardedAdShown >= adWaitTimeMilliseconds;
    }

    private boolean isUsingAds() {
        return GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.usingAds", "").equals("true");
    }

    /**
     * Any failure to parse the JSON or read "provider" is logged, and the fields stay as they are.
     * Because "provider" is read last, a config without it still applies every switch and keeps
     * the old provider name. A bad wait-time value is recorded separately and does not stop the
     * rest.
     */
    private void loadConfigs(String rawAdConfigs) {
        FirebaseCrashlytics.getInstance().log("Loading ad configs...");
        try {
            JSONObject obj = new JSONObject(rawAdConfigs);
            try {
                saveRewardedAdWaitTime(obj.getLong("rewarded_ad_wait_time_ms"));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            interstitialLevelExitEnabled = getBooleanOrDefault(obj, "enable_interstitial_level_exit", interstitialLevelExitEnabled);
            interstitialLevelRestartEnabled = getBooleanOrDefault(obj, "enable_interstitial_level_restart", interstitialLevelRestartEnabled);
            interstitialLevelFinishedEnabled = getBooleanOrDefault(obj, "enable_interstitial_level_finished", interstitialLevelFinishedEnabled);
            interstitialSurvivalEndEnabled = getBooleanOrDefault(obj, "enable_interstitial_survival_end", interstitialSurvivalEndEnabled);
            interstitialRunSoloEndEnabled = getBooleanOrDefault(obj, "enable_interstitial_runSoloEnd", interstitialRunSoloEndEnabled);
            interstitialRunSoloGameOverEnabled = getBooleanOrDefault(obj, "enable_interstitial_runSoloGameOver", interstitialRunSoloGameOverEnabled);
            interstitialRunMatchWinEnabled = getBooleanOrDefault(obj, "enable_interstitial_runMatchWin", interstitialRunMatchWinEnabled);
            interstitialRunMatchLoseEnabled = getBooleanOrDefault(obj, "enable_interstitial_runMatchLose", interstitialRunMatchLoseEnabled);
            interstitialRunMatchDrawEnabled = getBooleanOrDefault(obj, "enable_interstitial_runMatchDraw", interstitialRunMatchDrawEnabled);
            interstitialWeeklyDungeonFinishedEnabled = getBooleanOrDefault(obj, "enable_interstitial_weeklyDungeonFinished", interstitialWeeklyDungeonFinishedEnabled);
            interstitialWeeklyDungeonFirstTimeEnabled = getBooleanOrDefault(obj, "enable_interstitial_weeklyDungeonFinished1stTime", interstitialWeeklyDungeonFirstTimeEnabled);
            interstitialWeeklyDungeonGameOverQuitEnabled = getBooleanOrDefault(obj, "enable_interstitial_weeklyDungeonGameOverQuit", interstitialWeeklyDungeonGameOverQuitEnabled);
            interstitialWeeklyDungeonGameOverRestartEnabled = getBooleanOrDefault(obj, "enable_interstitial_weeklyDungeonGameOverRestart", interstitialWeeklyDungeonGameOverRestartEnabled);
            interstitialWeeklyDungeonRestartEnabled = getBooleanOrDefault(obj, "enable_interstitial_weeklyDungeonRestart", interstitialWeeklyDungeonRestartEnabled);
            interstitialWeeklyDungeonQuitEnabled = getBooleanOrDefault(obj, "enable_interstitial_weeklyDungeonQuit", interstitialWeeklyDungeonQuitEnabled);
            adProviderName = obj.getString("provider");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Config loading error. Result: " + rawAdConfigs);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        FirebaseCrashlytics.getInstance().log("Ad configs loaded.");
    }

    /**
     * A missing key or a value that cannot be read as a boolean returns defaultValue. org.json
     * also accepts the strings "true" and "false" in any case.
     */
    boolean getBooleanOrDefault(JSONObject json, String key, boolean defaultValue) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * On success, it stores the form for showConsentForm and tells the native side that privacy
     * options can be opened. On failure it only logs, so the previous form object, if any, stays
     * in place.
     */
    private static void loadConsentForm(Context context) {
        UserMessagingPlatform.loadConsentForm(
            context,
            new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                @Override
                public void onConsentFormLoadSuccess(ConsentForm form) {
                    FirebaseCrashlytics.getInstance().log("Consent form successfully loaded.");
                    consentForm = form;
                    GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.privacyOptionsAvailable", "true");
                }
            },
            new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                @Override
                public void onConsentFormLoadFailure(FormError consentError) {
                    FirebaseCrashlytics.getInstance().log("Consent form loading failed: " + consentError.getMessage() + " (" + consentError.getErrorCode() + ")");
                    FirebaseCrashlytics.getInstance().recordException(
                        new Exception(consentError.getMessage() + " (" + consentError.getErrorCode() + ")\n" + consentError)
                    );
                }
            }
        );
    }

    /**
     * The checks run in order: rewarded wait time, ads enabled, shop slot allowed. A ready ad is
     * only reported as "ready". Without the SDK it starts initialization and returns without
     * loading. With the SDK, it loads only when no load is in flight.
     */
    private void requestRewardedAd() {
        if (!isRewardedAdWaitOver()) return;
        if (!isUsingAds()) return;
        if (!isAnySlotAllowedInShop(activity)) return;

        if (adProvider.hasRewardedAdReady()){
            GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "ready");
        } else {
            if (!sdkInitialized) {
                initializeAds(activity);
            } else if (!rewardedLoading) {
                FirebaseCrashlytics.getInstance().log("Requesting rewarded ad load...");
                rewardedLoading = true;

                adProvider.loadRewardedAd(
                    new AdProvider.AdLifeCycleListener() {
                        @Override
                        public void onClosed() {
                            Log.i("MR REWARD", "onRewardedVideoAdClosed");
                            FirebaseCrashlytics.getInstance().log("onRewardedVideoAdClosed");
                            GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "shown");
                            rewardedLoading = false;
                            resumeAudioForAd();
                        }
                        @Override
                        public void onLoadFailed() {
                            Log.i("MR REWARD", "onRewardedVideoAdFailedToLoad");
                            FirebaseCrashlytics.getInstance().log("onRewardedVideoAdFailedToLoad");
                            GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "failed");

                            // Increase rewardedRetryDelayMs and retry later
                            rewardedRetryDelayMs += 30000;
                            rewardedRetryDelayMs = Math.min(rewardedRetryDelayMs, 10 * 60 * 1000); // not exceeding 10 minutes
                            rewardedLoading = false;

                            scheduleRewardedAdRequest(rewardedRetryDelayMs);
                        }
                        @Override
                        public void onLoaded() {
                            rewardedLoading = false;
                            Log.i("MR REWARD", "onRewardedVideoAdLoaded");
                            FirebaseCrashlytics.getInstance().log("onRewardedVideoAdLoaded");
                            GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "ready");
                        }
                        @Override
                        public void onShowFailed() {
                            GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + transactionId, "failed");
                            Log.d("MR REWARD", "Ad failed to show.");
                            rewardedLoading = false;
                        }
                        @Override
                        public void onShowed() {
                            Log.i("MR REWARD", "onRewardedVideoAdOpened");
                            FirebaseCrashlytics.getInstance().log("onRewardedVideoAdOpened");
                            GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "shown");
                            GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + transactionId, "waiting");

                            Bundle bundle = new Bundle();
                            // Reports the opened ad to analytics with the player status and app
                            // version before audio is suspended for the ad.
                            bundle.putString("playerStatus", MagicRampageCommandHandler.playerStatus(activity));
                            bundle.putString("version", GS2DJNI.getSharedData_safe("com.obrerex.versionName", "0.0.0"));
                            MagicRampageActivity.logFirebaseEvent(activity, "rewarded_ad_opened", bundle);
                            suspendAudioForAd();
                        }
                    }
                );
                // Keeps a running request count as a decimal string in shared data; for example,
                // "3" becomes "4".
                GS2DJNI.setSharedData_safe(
                        "com.talvofen.magicrampage.rewardAdRequestCount",
                        ""+(Integer.parseInt(GS2DJNI.getSharedData_safe(
                                                "com.talvofen.magicrampage.rewardAdRequestCount", "0")) + 1));
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that calls this method, from
     * inside onLoadFailed. On a thread without a Looper, Android throws when the Handler is built.
     */
    private void scheduleRewardedAdRequest(final int delayMs) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestRewardedAd();
            }
        }, delayMs);
    }

    /**
     * Guards against null because the provider exists only after the first AdController has been
     * built.
     */
    public static void reportCheater() {
        if (adProvider != null) adProvider.reportCheaterUser();
    }

    private static void resumeAudio() {
        GS2DJNI.audioResume();
    }

    /**
     * Writes the flag both to persistent preferences, so it survives restarts, and to native
     * shared data, so the native side can read it in this session.
     */
    private static void saveInterstitialEverDisplayed(final Activity activity, boolean setting) {
        SharedPreferences preferences = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("interstitialAdEverDisplayed", setting);
        editor.apply();
        GS2DJNI.setSharedData_safe("com.talvofen.magicrampage.interstitialAdEverDisplayed", setting ? "true" : "false");
    }

    static void saveRewardedAdWaitTime(long value) {
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.rewardedAdWaitTime", "" + value);
    }

    /**
     * A player without purchases, or one flagged as a cheater, can be shown interstitials.
     */
    private boolean canShowInterstitial() {
        return !PurchaseState.hasAnyPurchase(activity) || MagicRampageCommandHandler.isCheater(activity);
    }

    /**
     * The checks run in order, and the consent check has side effects: it may show the consent
     * form or start initialization. When the SDK is not ready, this starts initialization and
     * returns false, so the first attempt never loads and a later call must retry.
     */
    private static boolean canLoadInterstitial(final Activity activity) {
        if (!isAnySlotAllowedInShop(activity)) return false;
        if (checkConsentStatus(activity)) return false;
        if (!MagicRampageActivity.canRequestAds(activity)) return false;
        boolean canLoad = !PurchaseState.hasAnyPurchase(activity) || MagicRampageCommandHandler.isCheater(activity);
        if (!sdkInitialized) {
            initializeAds(activity);
            return false;
        }
        return canLoad;
    }

    /**
     * Runs on the UI thread because the form must be shown there. With no loaded form, it marks
     * privacy options unavailable and clears the flag at once. After a dismissal, it reloads the
     * form, which sets privacy options back to available only if that load succeeds.
     */
    private static void showConsentForm(final Activity activity) {
        consentFormShowing = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirebaseCrashlytics.getInstance().log("Trying to show consent form...");
                if (consentForm != null) {
                    FirebaseCrashlytics.getInstance().log("Consent form object not null...");
                    consentForm.show(
                        activity,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                FirebaseCrashlytics.getInstance().log("Consent form dismissed. Reloading...");
                                GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.privacyOptionsAvailable", "false");
                                prepareConsentForm(activity);
                                consentFormShowing = false;
                            }
                        }
                    );
                } else {
                    GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.privacyOptionsAvailable", "false");
                    consentFormShowing = false;
                }
            }
        });
    }

    /**
     * Returns true only when consent is required, after asking for the form to be shown. For any
     * other status it starts initialization and returns false. A null consentInformation returns
     * false without starting initialization, so ads cannot initialize through this path until
     * requestConsentInfo has stored it.
     */
    private static boolean checkConsentStatus(final Activity activity) {
        if (consentInformation != null) {
            // status 2: consent required
            if (consentInformation.getConsentStatus() == 2) {
                FirebaseCrashlytics.getInstance().log("Consent form is required.");
                showConsentForm(activity);
                return true;
            } else {
                FirebaseCrashlytics.getInstance().log("Consent form not required.");
                initializeAds(activity);
            }
        } else {
            GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.privacyOptionsAvailable", "false");
            FirebaseCrashlytics.getInstance().log("Consent form object is null!");
            FirebaseCrashlytics.getInstance().recordException(new Exception("Consent form object is null!"));
        }
        return false;
    }

    private static void suspendAudio() {
        GS2DJNI.audioSuspend();
    }

    static void prepareConsentForm(Context context) {
        loadConsentForm(context);
    }

    /**
     * Shows nothing unless an interstitial was loaded earlier through loadInterstitialAd. Missing
     * ads are not requested here.
     */
    private void showInterstitialIfReady() {
        if (!canShowInterstitial()) return;
        if (!isUsingAds()) return;
        if (adProvider.hasInterstitialAdReady()) {
            FirebaseCrashlytics.getInstance().log("Interstitial ad attempt to show");
            adProvider.showInterstitialAd();
        }
    }

    /**
     * The early returns keep at most one interstitial loaded or loading.
     */
    private static void loadInterstitialAd(final Activity activity) {
        if (!canLoadInterstitial(activity)) return;
        if (adProvider.hasInterstitialAdReady()) return;

        if (!interstitialLoading) {
            FirebaseCrashlytics.getInstance().log("Requesting interstitial ad load...");
            interstitialLoading = true;

            adProvider.loadInterstitialAd(
                new AdProvider.AdLifeCycleListener() {
                    @Override
                    public void onClosed() {
                        Log.d("MR Ads", "The ad was dismissed.");
                        FirebaseCrashlytics.getInstance().log("Interstitial ad dismissed.");
                        // Closing the ad starts loading the next one right away, so one is usually
                        // ready for the next allowed position.
                        resumeAudioForAd();
                        loadInterstitialAd(activity);
                    }
                    @Override
                    public void onLoadFailed() {
                        interstitialLoading = false;
                        Log.v("MR Ads", "Ad onAdFailedToLoad");
                    }
                    @Override
                    public void onLoaded() {
                        Log.v("MR Ads", "Ad onAdLoaded");
                        FirebaseCrashlytics.getInstance().log("Interstitial ad loaded.");
                        interstitialLoading = false;
                    }
                    @Override
                    public void onShowFailed() {
                        Log.d("MR Ads", "The ad failed to show.");
                        FirebaseCrashlytics.getInstance().log("Interstitial ad failed to show.");
                        interstitialLoading = false;
                        loadInterstitialAd(activity);
                    }
                    @Override
                    public void onShowed() {
                        FirebaseCrashlytics.getInstance().log("Interstitial full screen content shown.");
                        GS2DJNI.setSharedData_safe("com.talvofen.magicrampage.interstitialAdJustDisplayed", "true");

                        Bundle bundle = new Bundle();
                        bundle.putString("playerStatus", MagicRampageCommandHandler.playerStatus(activity));
                        bundle.putString("version", GS2DJNI.getSharedData_safe("com.obrerex.versionName", "0.0.0"));
                        bundle.putString("position", adPlacement);
                        try {
                            // Both values default to an empty string, which fails to parse. If the
                            // first parse fails, neither field is added; if only the second fails,
                            // only progress is added. The event is logged in every case.
                            bundle.putInt("playerProgress", Integer.parseInt(GS2DJNI.getSharedData_safe("com.talvofen.magicrampage.playersCurrentProgressForInterstitialAdRequest", "")));
                            bundle.putInt("playerLevel", Integer.parseInt(GS2DJNI.getSharedData_safe("com.talvofen.magicrampage.playersCurrentLevelForInterstitialAdRequest", "")));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        MagicRampageActivity.logFirebaseEvent(activity, "interstitial_ad_displayed", bundle);
                        saveInterstitialEverDisplayed(activity, true);

                        Log.v("MR Ads", "Ad onAdOpened");
                        interstitialLoading = false;
                        suspendAudioForAd();
                    }
                }
            );
        }
    }

    /**
     * Static entry points into the native audio bridge, called by the rewarded and interstitial
     * lifecycle callbacks above.
     */
    static void suspendAudioForAd() {
        suspendAudio();
    }

    static void resumeAudioForAd() {
        resumeAudio();
    }
}
