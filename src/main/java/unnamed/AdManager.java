/*
 * Reads a JSON ad configuration into static switches, picks an ad provider and answers the game
 * engine's native commands to show rewarded or interstitial ads, force ad loads and open privacy
 * settings. Almost all state is static and shared across threads: the consent information, the
 * chosen provider, and the initialized and load-requested flags that stop initialization or a load
 * from being started twice. Values pass to and from the engine as strings through GS2DJNI shared
 * data keys, such as "true"/"false" for ad use and "ready" or "failed" for rewarded status. The
 * constructor has to run before execute, requestRewardedAd or checkConsentAndLoadAds, because they
 * call adProvider without a null check. The consent and age flags decide whether requests are
 * marked non-personalized.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.talvofen.magicrampage.AdMobAdProvider;
import com.talvofen.magicrampage.GameCommandHandler;
import com.talvofen.magicrampage.MagicRampageActivity;
import com.talvofen.magicrampage.PurchaseState;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.internal.consent_sdk.zzg;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.mediation.LevelPlay;

import java.util.concurrent.atomic.AtomicBoolean;

import net.ixsabex.ads.AdProvider;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.io.NativeCommandListener;

import org.json.JSONObject;

public final class AdManager implements NativeCommandListener {

    /**
     * Flipped once by startAdsInit through getAndSet, so at most one AdsInitThread starts even
     * when several threads call it at once; nothing in this class resets it.
     */
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);

    public static AdProvider adProvider;

    /**
     * When true, startAdsInit never starts initialization; this class only reads it.
     */
    public static boolean adsGateClosed = false;

    /**
     * Written just before an interstitial show attempt, whether or not the ad is then actually
     * shown.
     */
    public static String lastInterstitialPlacement = "unknown";

    /**
     * Set before the consent form runnable is posted, so an "open_privacy_settings" command
     * arriving while it is true is ignored.
     */
    public static boolean consentFormShown = false;

    /**
     * Per-placement interstitial switches begin here; those without an initializer start false,
     * and the constructor overwrites each one only when its config key parses as a boolean.
     */
    public static boolean interstitialOnLevelExit;

    public static boolean interstitialOnLevelFinished = true;

    public static boolean interstitialOnLevelRestart;

    public static boolean interstitialOnSurvivalEnd = true;

    public static boolean interstitialOnRunSoloEnd;

    public static boolean interstitialOnRunSoloGameOver;

    public static boolean interstitialOnRunMatchWin = true;

    public static boolean interstitialOnRunMatchLose;

    public static boolean interstitialOnRunMatchDraw;

    public static boolean interstitialOnWeeklyDungeonFinished = true;

    public static boolean interstitialOnWeeklyDungeonFinished1stTime;

    public static boolean interstitialOnWeeklyDungeonGameOverQuit;

    public static boolean interstitialOnWeeklyDungeonGameOverRestart = true;

    public static boolean interstitialOnWeeklyDungeonRestart = true;

    public static boolean interstitialOnWeeklyDungeonQuit = true;

    /**
     * Any value other than "IronSource", compared ignoring case, selects AdMob; if the config has
     * no "provider" key this default stays.
     */
    public static String adProviderName = "AdMob";

    /**
     * Gates showing ads in execute and decides between starting initialization and requesting a
     * load; this class never sets it.
     */
    public static boolean initialized;

    /**
     * Set when an interstitial load is requested so checkConsentAndLoadAds does not request a
     * second one; it is not cleared here.
     */
    public static boolean interstitialLoadRequested;

    /**
     * Set when a rewarded load is requested so requestRewardedAd does not request another; it is
     * not cleared here.
     */
    public static boolean rewardedLoadRequested;

    /**
     * Replaced only by a non-null clientId passed to setAdsEnabled.
     */
    public static String clientId = "";

    /**
     * While null, hasConsentForAds returns false and createAdRequestBundle asks for
     * non-personalized ads; its infoUpdated flag is always read under its lock.
     */
    public static ConsentState consentInformation;

    public final Activity activity;

    public static PrivacyForm consentForm;

    public AdManager(Activity activity, String config) {

        FirebaseCrashlytics.getInstance().log("Loading ad configs...");
        try {
            JSONObject configs = new JSONObject(config);

            try {
                // The wait time goes to the engine as a decimal string; a missing key is recorded
                // to Crashlytics but the other keys are still read.
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.rewardedAdWaitTime", configs.getLong("rewarded_ad_wait_time_ms") + "");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
    
            // Each switch has its own try, so a missing or non-boolean key skips only that switch
            // and leaves its default.
            try {
                interstitialOnLevelExit = configs.getBoolean("enable_interstitial_level_exit");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnLevelRestart = configs.getBoolean("enable_interstitial_level_restart");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnLevelFinished = configs.getBoolean("enable_interstitial_level_finished");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnSurvivalEnd = configs.getBoolean("enable_interstitial_survival_end");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnRunSoloEnd = configs.getBoolean("enable_interstitial_runSoloEnd");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnRunSoloGameOver = configs.getBoolean("enable_interstitial_runSoloGameOver");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnRunMatchWin = configs.getBoolean("enable_interstitial_runMatchWin");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnRunMatchLose = configs.getBoolean("enable_interstitial_runMatchLose");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnRunMatchDraw = configs.getBoolean("enable_interstitial_runMatchDraw");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnWeeklyDungeonFinished = configs.getBoolean("enable_interstitial_weeklyDungeonFinished");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnWeeklyDungeonFinished1stTime = configs.getBoolean("enable_interstitial_weeklyDungeonFinished1stTime");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnWeeklyDungeonGameOverQuit = configs.getBoolean("enable_interstitial_weeklyDungeonGameOverQuit");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnWeeklyDungeonGameOverRestart = configs.getBoolean("enable_interstitial_weeklyDungeonGameOverRestart");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnWeeklyDungeonRestart = configs.getBoolean("enable_interstitial_weeklyDungeonRestart");
            } catch (Exception ignore) {
            }

            try {
                interstitialOnWeeklyDungeonQuit = configs.getBoolean("enable_interstitial_weeklyDungeonQuit");
            } catch (Exception ignore) {
            }

            // Read last: if "provider" is missing, the outer catch logs the raw config and
            // adProviderName keeps its earlier value, while the switches parsed above stay set.
            AdManager.adProviderName = configs.getString("provider");

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Config loading error. Result: " + config);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        FirebaseCrashlytics.getInstance().log("Ad configs loaded.");

        // Both providers start with initialized false; a null adProviderName here would throw, so
        // its "AdMob" default matters when the config fails.
        if (AdManager.adProviderName.equalsIgnoreCase("IronSource")) {
            IronSourceAdProvider ironSourceProvider = new IronSourceAdProvider();
            ironSourceProvider.initialized = false;
            AdManager.adProvider = ironSourceProvider;
        } else {
            AdMobAdProvider adMobProvider = new AdMobAdProvider();
            adMobProvider.initialized = false;
            AdManager.adProvider = adMobProvider;
        }

        this.activity = activity;
        // Re-saves the persisted flag so the engine's shared data copy matches preferences from
        // startup on.
        saveInterstitialShown(activity, activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE).getBoolean("interstitialAdEverDisplayed", false));
    }

    /**
     * Returns true when privacy options are stored as not required, when the publisher is flagged
     * misconfigured, or when consent status is 1 or 3. Example: info updated, requirement
     * "REQUIRED" (3), not misconfigured, consent_status 2 gives false.
     */
    public static boolean hasConsentForAds() {
        if (AgeSignals.personalizedAdsOff) {
            return false;
        }
        if (consentInformation == null) {
            return false;
        }

        boolean infoUpdated;
        synchronized (consentInformation.lock) {
            infoUpdated = consentInformation.infoUpdated;
        }

        // Stored privacy options requirement: 1 unknown, 2 not required, 3 required, 0 unrecognized
        int privacyOptionsStatus;
        // Before the consent info is updated the status counts as unknown (1), so the consent
        // status check below still applies.
        if (infoUpdated) {
            String status = consentInformation.store.preferences.getString("privacy_options_requirement_status", "UNKNOWN");
            if (status != null) {
                if (status.equals("UNKNOWN")) {
                    privacyOptionsStatus = 1;
                } else if (status.equals("NOT_REQUIRED")) {
                    privacyOptionsStatus = 2;
                } else if (status.equals("REQUIRED")) {
                    privacyOptionsStatus = 3;
                } else {
                    // An unrecognized stored value is reported and treated as 0, which also falls
                    // through to the consent status check.
                    ErrorReporter.reportInvalidArgument("No enum constant com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus."
                            .concat(status));
                    privacyOptionsStatus = 0;
                }
            } else {
                Checks.nullArgument("Name is null");
                privacyOptionsStatus = 0;
            }
        } else {
            privacyOptionsStatus = 1;
        }

        if (privacyOptionsStatus != 2) {
            ConsentStore store = consentInformation.store;
            if (!store.preferences.getBoolean("is_pub_misconfigured", false)) {
                int consentStatus;
                // Without consent info the status is 0, which is neither 1 nor 3, so the method
                // returns false.
                if (!consentInformation.hasConsentInfo()) {
                    consentStatus = 0;
                } else {
                    consentStatus = store.preferences.getInt("consent_status", 0);
                }
                if (consentStatus != 1 && consentStatus != 3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Has to be called on the main thread; from any other thread it only records the request time
     * and reports an illegal state, loading nothing.
     */
    public static void loadConsentForm(Context context) {
        FormResultListener consentLoadSuccessful = new FormResultListener();
        FormResultListener consentLoadFailure = new FormResultListener();

        ConsentComponent component = ConsentComponent.from(context);
        ((RequestLog) component.requestLogProvider.get()).timestamps.get().add(System.currentTimeMillis());
        FormLoader loader = (FormLoader) component.formLoaderProvider.get();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            FormConfig formConfig = loader.currentConfig.get();
            // With no current form config, the failure listener is notified and no form is built.
            if (formConfig == null) {
                consentLoadFailure.onResult(new zzg(3, "No available form can be built.").a());
                return;
            }
            ConsentComponent shared = ((ComponentHolder) loader.componentProvider.get()).component;
            IndexedFactory rootFactory = shared.rootFactory;
            // Builds the form's provider graph from the shared component; formProvider starts
            // without a delegate so formFactory can hold it before builderProvider exists, and it
            // is bound afterward.
            LazyProvider rootProvider = LazyProvider.of(new IndexedSupplier(18, rootFactory));
            IndexedFactory configFactory = new IndexedFactory(10, formConfig);
            DelegateProvider formProvider = new DelegateProvider(11);
            IndexedFactory factory = shared.rootFactory;
            LazyProvider executorProvider = shared.executorProvider;
            FormSettings settings = shared.moduleConfig;
            LazyProvider settingsProvider = shared.settingsProvider;
            FormFactory formFactory = new FormFactory(factory, rootProvider, executorProvider, settings, formProvider, settingsProvider);
            IndexedBinding binding = new IndexedBinding(rootProvider, 12, formFactory);
            LazyProvider handlerProvider = shared.handlerProvider;
            LazyProvider requestLogProvider = shared.requestLogProvider;
            LazyProvider builderProvider = LazyProvider.of(new FormBuilder(factory, handlerProvider, rootProvider, settingsProvider, configFactory, binding, requestLogProvider));
            // The delegate may be set only once; if it were already set, the already-set check
            // runs and no form loads.
            if (formProvider.delegate == null) {
                formProvider.delegate = builderProvider;
                PrivacyForm form = (PrivacyForm) formProvider.get();
                form.load(consentLoadSuccessful, consentLoadFailure);
                return;
            }
            Checks.alreadySet();
            return;
        }
        ErrorReporter.reportIllegalState("Method must be call on main thread.");
    }

    /**
     * Does nothing unless personalized ads are off; then Google ad requests are tagged under the
     * age of consent, and also child-directed when the user is under 13.
     */
    public static void applyRequestConfiguration() {
        if (AgeSignals.personalizedAdsOff) {
            try {
                RequestConfiguration.Builder reqConfigBuilder = MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
                if (AgeSignals.childUnder13) {
                    reqConfigBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
                }
                MobileAds.setRequestConfiguration(reqConfigBuilder.build());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            
            // IronSource gets do_not_sell in every case here, and the child-directed and Yandex
            // flags only for users under 13.
            if (adProvider instanceof IronSourceAdProvider) {
                boolean underagedUser = AgeSignals.childUnder13;
                
                // Always set do_not_sell when personalized ads are off
                LevelPlay.setMetaData("do_not_sell", "true");
                
                if (underagedUser) {
                    // Mark user as child-directed
                    LevelPlay.setMetaData("is_child_directed", "true");
                    // Enable COPPA settings for Yandex network
                    LevelPlay.setMetaData("Yandex_COPPA", "true");

                }
            }

            // adProvider is null until the constructor has run, so the consent is then skipped.
            if (adProvider != null) {
                adProvider.setConsent(false);
            }
        }
    }

    /**
     * Writes usingAds as "true" or "false" for the engine. The thread guard checks only
     * initialized, so each enabling call made before initialization finishes starts another
     * consent thread with argument 0.
     */
    public static void setAdsEnabled(boolean enabled, Activity activity, String clientId){
        if (clientId != null) {
            AdManager.clientId = clientId;
        }
        GS2DJNI.setSecuredSharedData_safe("com.obrerex.magicrampage.usingAds", enabled ? "true" : "false");
        if (enabled && !initialized) {
            // Initialization runs on a low-priority background thread
            Thread initThread = new Thread(new AdsConsentRunnable(activity, 0));
            initThread.setPriority(Thread.MIN_PRIORITY);
            initThread.start();
        }
    }

    /**
     * Example: consent information null and age signals clear gives a bundle holding only npa "1";
     * with personalized ads off, rdp 1 is added too.
     */
    public static Bundle createAdRequestBundle() {
        Bundle extras = new Bundle();
        
        if (consentInformation != null) {
            boolean infoUpdated;
            synchronized (consentInformation.lock) {
                infoUpdated = consentInformation.infoUpdated;
            }
            int consentStatus = infoUpdated ? consentInformation.store.preferences.getInt("consent_status", 0) : 0;
            // Non-personalized ads while consent is still required or personalized ads are off
            if (consentStatus == 2 || AgeSignals.personalizedAdsOff) {
                extras.putString("npa", "1");
            }
        } else {
            // Fallback to NPA if consent info is not available
            extras.putString("npa", "1");
        }
        
        // Add RDP flag when personalized ads are off
        if (AgeSignals.personalizedAdsOff) {
            extras.putInt("rdp", 1);
        }
        
        return extras;
    }

    /**
     * Dispatches on params[0], not cmd, and returns false for any command it does not handle;
     * while not initialized, both show commands return false.
     */
    @Override
    public final boolean execute(String cmd, String[] params) {
        if (params[0].equals("showRewardedAd") && initialized) {

            // The placement is kept on the instance and becomes part of the status key, e.g.
            // "com.obrerex.transactionstatus.shop". params[1] must be present.
            rewardedPlacement = params[1];
            if (adProvider.hasRewardedAdReady()) {
                FirebaseCrashlytics.getInstance().log("Rewarded ad attempt to display...");
                adProvider.showRewardedAd(new RewardedAdShowListener(this));
            } else {
                // The engine reads this per-placement key to learn the rewarded ad could not be
                // shown.
                GS2DJNI.setSecuredSharedData_safe("com.obrerex.transactionstatus." + rewardedPlacement, "failed");
            }
        } else if (params[0].equals("showInterstitialAd") && initialized) {

            boolean shouldShow = false;
            String placement = "unknown";

            // Without params[1] the placement stays "unknown", no switch matches, and only the
            // isCheater check can enable showing.
            if (params.length > 1) {
                placement = params[1];
                    
                if (placement.equals("levelExit") && interstitialOnLevelExit) {
                    shouldShow = true;
                }
                if (placement.equals("levelRestart") && interstitialOnLevelRestart) {
                    shouldShow = true;
                }
                if (placement.equals("levelFinished") && interstitialOnLevelFinished) {
                    shouldShow = true;
                }
                if (placement.equals("survivalEnd") && interstitialOnSurvivalEnd) {
                    shouldShow = true;
                }
                if (placement.equals("runSoloGameOver") && interstitialOnRunSoloGameOver) {
                    shouldShow = true;
                }
                if (placement.equals("runSoloEnd") && interstitialOnRunSoloEnd) {
                    shouldShow = true;
                }
                if (placement.equals("runMatchWin") && interstitialOnRunMatchWin) {
                    shouldShow = true;
                }
                if (placement.equals("runMatchLose") && interstitialOnRunMatchLose) {
                    shouldShow = true;
                }
                if (placement.equals("runMatchDraw") && interstitialOnRunMatchDraw) {
                    shouldShow = true;
                }
                if (placement.equals("weeklyDungeonFinished") && interstitialOnWeeklyDungeonFinished) {
                    shouldShow = true;
                }
                if (placement.equals("weeklyDungeonFinished1stTime") && interstitialOnWeeklyDungeonFinished1stTime) {
                    shouldShow = true;
                }
                if (placement.equals("weeklyDungeonGameOverQuit") && interstitialOnWeeklyDungeonGameOverQuit) {
                    shouldShow = true;
                }
                if (placement.equals("weeklyDungeonGameOverRestart") && interstitialOnWeeklyDungeonGameOverRestart) {
                    shouldShow = true;
                }
                if (placement.equals("weeklyDungeonRestart") && interstitialOnWeeklyDungeonRestart) {
                    shouldShow = true;
                }
                if (placement.equals("weeklyDungeonQuit") && interstitialOnWeeklyDungeonQuit) {
                    shouldShow = true;
                }

            }

            // For isCheater users an interstitial is wanted at every placement, whatever the
            // switches say.
            if (GameCommandHandler.isCheater(activity)) {
                shouldShow = true;
            }
            
            if (shouldShow) {
                // Show only if ads are allowed and there is a valid ad
                lastInterstitialPlacement = placement;
                // Example: a user with a purchase who is not flagged by isCheater, at
                // "levelFinished" with its switch on, gets shouldShow true but allowedByUser
                // false, so nothing shows though lastInterstitialPlacement is updated.
                boolean allowedByUser = !PurchaseState.hasAnyPurchase(activity) || GameCommandHandler.isCheater(activity);
                if (allowedByUser && GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.usingAds", "").equals("true") && adProvider.hasInterstitialAdReady()) {
                    FirebaseCrashlytics.getInstance().log("Interstitial ad attempt to show");
                    adProvider.showInterstitialAd();
                }
            }
        } else if (params[0].equals("forceAdLoad")) {
            // Handles the rewarded ad first, then consent and the interstitial load.
            requestRewardedAd();
            checkConsentAndLoadAds(activity);
        } else if (params[0].equals("open_privacy_settings")){
            // consentFormShown is cleared when the form is dismissed or when none is loaded, so a
            // second request while a form is up is ignored.
            if (!consentFormShown){
                consentFormShown = true;

                // Argument 1 runs the consent form flow on the UI thread, as loadConsentForm
                // requires the main thread.
                activity.runOnUiThread(new AdsConsentRunnable(activity, 1));
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Set by showRewardedAd before the show listener, which receives this instance, is created.
     */
    public String rewardedPlacement;

    public int timeoutMs = 5000;

    /**
     * Times come from engine shared data as strings; the wait defaults to 18000000 ms, five hours,
     * and a parse failure makes the wait or current time 0.
     */
    public final void requestRewardedAd() {
        long timeWaitMs = 0L;
        try {
            timeWaitMs = Long.parseLong(GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.rewardedAdWaitTime", "18000000"));
        } catch (Exception ignore) {
        }

        long currentTimeMs = 0L;
        try {
            currentTimeMs = Long.parseLong(GS2DJNI.getSharedData_safe("com.obrerex.data.currentTimeMillis", "0"));
        } catch (Exception ignore) {
        }

        // This parse is not guarded, so a non-numeric stored time throws NumberFormatException to
        // the caller.
        long lastRun = Long.parseLong(GS2DJNI.getSharedData_safe("com.talvofen.magicrampage.rewardAdShownTime", "0"));
        // Example: current 20000000, last shown 1000000, wait 18000000 gives 19000000, which is at
        // least the wait, so a load may proceed.
        if (currentTimeMs - lastRun >= timeWaitMs) {
            if (GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.usingAds", "").equals("true") && hasAnySlotAllowedInShop(activity)) {
                // Order matters: a ready ad just reports "ready"; otherwise initialization starts
                // if needed, and a load is requested only once initialized and not already
                // requested.
                if (adProvider.hasRewardedAdReady()) {
                    GS2DJNI.setSecuredSharedData_safe("com.talvofen.magicrampage.rewardAdStatus", "ready");
                } else if (!initialized) {
                    startAdsInit(activity);
                } else if (!rewardedLoadRequested) {
                    FirebaseCrashlytics.getInstance().log("Requesting rewarded ad load...");
                    rewardedLoadRequested = true;
                    adProvider.loadRewardedAd(new RewardAdListener(this));
                    // The engine-side counter is parsed, incremented and written back as a string
                    // on each load request.
                    GS2DJNI.setSharedData_safe("com.talvofen.magicrampage.rewardAdRequestCount", (Integer.parseInt(GS2DJNI.getSharedData_safe("com.talvofen.magicrampage.rewardAdRequestCount", "0")) + 1) + "");
                }
            }
        }
    }

    /**
     * A non-empty engine value wins over preferences, counts as allowed only when it is exactly
     * "true", and is handed to an ActivityFlagTask on a new thread; otherwise the stored
     * preference is used, defaulting to false.
     */
    public static boolean hasAnySlotAllowedInShop(Activity activity) {
        if (!GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.hasAnySlotAllowedInTheShop", "").equals("")) {
            boolean result = GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.hasAnySlotAllowedInTheShop", "").equals("true");
            new Thread(new ActivityFlagTask(activity, result, 0)).start();
            return result;
        }
        return activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE).getBoolean("hasAnySlotAllowedInTheShop", false);
    }

    /**
     * The && order matters: initStarted is set only when not initialized and the gate is open, and
     * it stays set even if no slot is allowed, so later calls never start the thread.
     */
    public static void startAdsInit(Activity activity) {
        if (!initialized
                && !adsGateClosed
                && !initStarted.getAndSet(true)
                && hasAnySlotAllowedInShop(activity)) {
            Thread initThread = new AdsInitThread(activity);
            initThread.setPriority(Thread.MIN_PRIORITY);
            initThread.start();
        }
    }

    public static void saveInterstitialShown(Activity activity, boolean shown) {
        // apply writes preferences asynchronously, while the engine copy below is updated at once.
        SharedPreferences.Editor editor = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("interstitialAdEverDisplayed", shown);
        editor.apply();
        GS2DJNI.setSharedData_safe("com.talvofen.magicrampage.interstitialAdEverDisplayed", shown ? "true" : "false");
    }

    /**
     * Does nothing when no shop slot allows ads. Consent status 2 posts the consent form and
     * returns without loading; any other status starts initialization and goes on to the
     * interstitial step.
     */
    public static void checkConsentAndLoadAds(Activity activity) {

        boolean shouldLoadAds = false;

        if (hasAnySlotAllowedInShop(activity)) {
            if (consentInformation != null){
                boolean infoUpdated;
                synchronized (consentInformation.lock) {
                    infoUpdated = consentInformation.infoUpdated;
                }
                int consentStatus = infoUpdated ? consentInformation.store.preferences.getInt("consent_status", 0) : 0;
                if (consentStatus == 2){
                    FirebaseCrashlytics.getInstance().log("Consent form is required.");
                    consentFormShown = true;

                    activity.runOnUiThread(new AdsConsentRunnable(activity, 1));
                    return;
                } else {
                    FirebaseCrashlytics.getInstance().log("Consent form not required.");
                    startAdsInit(activity);
                }
            } else {
                // With no consent information, privacy options are reported unavailable, and the
                // interstitial step still runs.
                GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.privacyOptionsAvailable", "false");
                FirebaseCrashlytics.getInstance().log("Consent form object is null!");
                FirebaseCrashlytics.getInstance().recordException(new Exception("Consent form object is null!"));
            }

            boolean isCheater = GameCommandHandler.isCheater(activity);
            // Devices on a listed SDK level get no ads unless isCheater and allowDeprecatedSdk are
            // both true.
            boolean deprecatedDevice = MagicRampageActivity.deprecatedSdkVersions.contains(Build.VERSION.SDK_INT) && !(isCheater && MagicRampageActivity.allowDeprecatedSdk);

            if (!deprecatedDevice) {
                shouldLoadAds = !PurchaseState.hasAnyPurchase(activity);
                if (GameCommandHandler.isCheater(activity)) {
                    shouldLoadAds = true;
                }

                // startAdsInit may be called twice on this path; the initStarted flag keeps it to
                // one start.
                if (!initialized) {
                    startAdsInit(activity);
                } else if (shouldLoadAds && !adProvider.hasInterstitialAdReady() && !interstitialLoadRequested) {
                    FirebaseCrashlytics.getInstance().log("Requesting interstitial ad load...");
                    interstitialLoadRequested = true;
                    adProvider.loadInterstitialAd(new InterstitialAdListener(activity));
                }
            }
        }
    }
}
