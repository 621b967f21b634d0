/*
 * Connects the game's native side to Google Mobile Ads: it reads ad unit ids and per-position
 * interstitial switches from a JSON config string, initializes the SDK once ads are enabled, and
 * loads and shows interstitial and rewarded video ads on commands passed to execute. State flows
 * both ways through GS2DJNI shared-data keys: the native side supplies the clock, the last
 * rewarded-ad time and player stats, and this class writes back the reward status (ready, shown,
 * failed) and a per-SKU transaction status. Interstitial state is static and outlives any one
 * instance, while rewarded-ad state lives on the instance that registered as the SDK listener.
 * enableAds must run before any ad can load, since every load and show path checks initialized.
 */
package com.talvofen.magicrampage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.audio.MediaStreamManager;
import net.ixsabex.gs2d.io.NativeCommandListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for ad network integration.
 */
class AdManager implements RewardedVideoAdListener, NativeCommandListener {

	/**
	 * Default ad ids, copied into the mutable fields below; loadAdIds overrides each one that the
	 * config supplies.
	 */
	private static final String NO_FLOOR_INTERSTITIAL_UNIT = "ca-app-pub-0000000000000000/0000000003";
	private static final String INTERSTITIAL_UNIT = "ca-app-pub-0000000000000000/0000000001";
	private static final String REWARDED_UNIT = "ca-app-pub-0000000000000000/0000000002";
	private static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";
	/**
	 * Keys into GS2DJNI shared data, read and written as strings; each key is used verbatim, so
	 * changing one detaches it from whatever else reads that key.
	 */
	private static final String SD_USING_ADS = "com.obrerex.magicrampage.usingAds";
	private static final String SD_REWARDED_AD_WAIT_TIME = "com.obrerex.magicrampage.rewardedAdWaitTime";
	private static final String SD_REWARDED_AD_SHOWN_TIME = "com.talvofen.magicrampage.rewardAdShownTime";
	private static final String SD_REWARDED_AD_REQUEST_COUNT = "com.talvofen.magicrampage.rewardAdRequestCount";
	private static final String SD_REWARD_STATUS = "com.talvofen.magicrampage.rewardAdStatus";
	private static final String SD_INTERSTITIAL_AD_EVER_DISPLAYED = "com.talvofen.magicrampage.interstitialAdEverDisplayed";
	private static final String SD_INTERSTITIAL_AD_JUST_DISPLAYED = "com.talvofen.magicrampage.interstitialAdJustDisplayed";
	private static final String SD_PLAYERS_CURRENT_PROGRESS_FOR_INTERSTITIAL_AD_REQUEST = "com.talvofen.magicrampage.playersCurrentProgressForInterstitialAdRequest";
	private static final String SD_PLAYERS_CURRENT_LEVEL_FOR_INTERSTITIAL_AD_REQUEST = "com.talvofen.magicrampage.playersCurrentLevelForInterstitialAdRequest";
	/**
	 * Values of arg[0] that execute recognizes.
	 */
	private static final String CMD_SHOW_INTERSTITIAL_AD = "showInterstitialAd";
	private static final String CMD_SHOW_REWARDED_AD = "showRewardedAd";
	private static final String CMD_FORCE_AD_LOAD = "forceAdLoad";

	/**
	 * Set only at the end of the enableAds callback; show commands and ad loads are ignored until
	 * then.
	 */
	static private boolean initialized = false;
	/**
	 * Values written to SD_REWARD_STATUS.
	 */
	private static final String ARG_RVS_READY = "ready";
	private static final String ARG_RVS_SHOWN = "shown";
	private static final String ARG_RVS_FAILED = "failed";
	/**
	 * Static so the interstitial created in enableAds is shared with every AdManager and with the
	 * static listener callbacks.
	 */
	private static InterstitialAd interstitialAd = null;
	static ConsentFormManager consentFormManager;
	private RewardedVideoAd rewardedVideoAd = null;

	private Activity context = null;

	/**
	 * Delay before the next rewarded load after a failure; grows by 30000 ms per failure up to
	 * 600000 ms.
	 */
	private int reloadDelayAfterFail = 5000;
	/**
	 * True between a rewarded loadAd call and its outcome; blocks overlapping requests.
	 */
	private boolean loadingRewardedVideo = false;
	/**
	 * SKU from the latest show-rewarded command; every rewarded callback writes its transaction
	 * status under this SKU.
	 */
	private String productSku;
	/**
	 * Unit id of the interstitial most recently built, compared by isUsingNoFloorInterstitialUnit.
	 */
	private static String currentInterstitialAdUnitId;

	/**
	 * Position names passed as arg[1] of showInterstitialAd; the last eleven also form config keys
	 * as enable_interstitial_ plus the name.
	 */
	private static final String ARG_IAD_LEVEL_EXIT = "levelExit";
	private static final String ARG_IAD_LEVEL_RESTART = "levelRestart";
	private static final String ARG_IAD_LEVEL_FINISHED = "levelFinished";
	private static final String ARG_IAD_SURVIVAL_END = "survivalEnd";
	private static final String ARG_IAD_RUN_SOLO_GAME_OVER = "runSoloGameOver";
	private static final String ARG_IAD_RUN_SOLO_END = "runSoloEnd";
	private static final String ARG_IAD_RUN_MATCH_WIN = "runMatchWin";
	private static final String ARG_IAD_RUN_MATCH_LOSE = "runMatchLose";
	private static final String ARG_IAD_RUN_MATCH_DRAW = "runMatchDraw";
	private static final String ARG_IAD_WEEKLY_DUNGEON_FINISHED = "weeklyDungeonFinished";
	private static final String ARG_IAD_WEEKLY_DUNGEON_FINISHED_1ST_TIME = "weeklyDungeonFinished1stTime";
	private static final String ARG_IAD_WEEKLY_DUNGEON_GAME_OVER_QUIT = "weeklyDungeonGameOverQuit";
	private static final String ARG_IAD_WEEKLY_DUNGEON_GAME_OVER_RESTART = "weeklyDungeonGameOverRestart";
	private static final String ARG_IAD_WEEKLY_DUNGEON_RESTART = "weeklyDungeonRestart";
	private static final String ARG_IAD_WEEKLY_DUNGEON_QUIT = "weeklyDungeonQuit";

	/**
	 * Per-position switches; these initial values apply whenever the config lacks the key or is
	 * not valid JSON.
	 */
	public static boolean enableInterstitialLevelExit = false;
	public static boolean enableInterstitialLevelRestart = false;
	public static boolean enableInterstitialLevelFinished = true;
	public static boolean enableInterstitialSurvivalEnd = true;
	public static boolean enableInterstitialRunSoloGameOver = false;
	public static boolean enableInterstitialRunSoloEnd = false;
	public static boolean enableInterstitialRunMatchWin = true;
	public static boolean enableInterstitialRunMatchLose = false;
	public static boolean enableInterstitialRunMatchDraw = false;
	public static boolean enableInterstitialWeeklyDungeonFinished = true;
	public static boolean enableInterstitialWeeklyDungeonFinished1stTime = false;
	public static boolean enableInterstitialWeeklyDungeonGameOverQuit = false;
	public static boolean enableInterstitialWeeklyDungeonGameOverRestart = true;
	public static boolean enableInterstitialWeeklyDungeonRestart = true;
	public static boolean enableInterstitialWeeklyDungeonQuit = true;

	/**
	 * Current ids, replaced by loadAdIds before the SDK is initialized.
	 */
	private static String interstitialUnit = INTERSTITIAL_UNIT;
	private static String rewardedUnit = REWARDED_UNIT;
	private static String appId = APP_ID;
	private static String noFloorInterstitialUnit = NO_FLOOR_INTERSTITIAL_UNIT;
	/**
	 * Set in execute just before an interstitial is shown and read by onAdOpened for the analytics
	 * event.
	 */
	private static String lastInterstitialAdPosition = "unknown";

	AdManager(Activity context, String appConfigs) {
		// Writes the default wait time first so a rewarded_ad_wait_time_ms value in the config,
		// applied by loadAdConfigs next, overrides it; swapping the two lines would discard the
		// config value.
		AdManager.setRewardedAdWaitTime(PlayerStatsChecker.TIME_TO_NEXT_REWARDED_AD_MS);

		loadAdConfigs(appConfigs);

		this.context = context;
		// Rewrites the stored flag with its own value so the shared-data copy matches the
		// preference from launch.
		setInterstitialAdEverDisplayed(context, isInterstitialAdEverDisplayed(context));
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
		// This instance receives all rewarded callbacks, so productSku and loadingRewardedVideo
		// are per instance.
		rewardedVideoAd.setRewardedVideoAdListener(this);
	}

	/**
	 * Replaces the shared interstitial; any earlier one is dropped without being shown.
	 */
	static void createInterstitialAd(Activity context, String adUnitId) {
		interstitialAd = instantiateInterstitialAd(context, adUnitId);
	}

	static String getNoFloorInterstitialUnit() {
		return noFloorInterstitialUnit;
	}

	/**
	 * False before any interstitial is built, since currentInterstitialAdUnitId is then null.
	 */
	static boolean isUsingNoFloorInterstitialUnit() {
		return getNoFloorInterstitialUnit().equals(currentInterstitialAdUnitId);
	}

	static InterstitialAd instantiateInterstitialAd(Activity context, String adUnitId) {
		InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(adUnitId);
		// Recorded before any load, so it reflects the unit chosen even if loading later fails.
		currentInterstitialAdUnitId = adUnitId;
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.v("MR Ads", "Ad onAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
				Log.v("MR Ads", "Ad onAdFailedToLoad");
			}
			@Override
			public void onAdOpened() {
				// Marks the display for the native side as soon as the ad opens, before the
				// analytics event.
				GS2DJNI.setSharedData_safe(SD_INTERSTITIAL_AD_JUST_DISPLAYED, "true");
				Bundle params = new Bundle();
				params.putString("playerStatus", PlayGameCommandListener.getPlayerStatus(context));
				params.putString("version", GS2DJNI.getSharedData_safe("com.obrerex.versionName", ""));
				params.putString("position", lastInterstitialAdPosition);

				// If either shared value is missing or not an integer, parseInt throws and the
				// rest is skipped; with progress valid and level not, only playerProgress is sent.
				// The event is logged either way.
				try {
					params.putInt("playerProgress", Integer.parseInt(GS2DJNI.getSharedData_safe(SD_PLAYERS_CURRENT_PROGRESS_FOR_INTERSTITIAL_AD_REQUEST, "")));
					params.putInt("playerLevel", Integer.parseInt(GS2DJNI.getSharedData_safe(SD_PLAYERS_CURRENT_LEVEL_FOR_INTERSTITIAL_AD_REQUEST, "")));
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
				MagicRampageActivity.logFirebaseEvent(context, "interstitial_ad_displayed", params);
				Log.v("MR Ads", "Ad onAdOpened");
			}
			@Override
			public void onAdLeftApplication() {
				Log.v("MR Ads", "Ad onAdLeftApplication");
			}
			@Override
			public void onAdClosed() {
				// Code to be executed when the interstitial ad is closed.
				Log.v("MR Ads", "Ad onAdClosed");
				// Starts loading the next interstitial so one may be ready for the next show
				// command; apart from this, only forceAdLoad starts an interstitial load.
				tryToLoadInterstitialAd(context);
				recoverGlobalVolume();
			}
		});

		return interstitialAd;
	}

	private static void loadAdIds(final Activity context, String appConfigs,
			final Runnable onIdsLoaded) {
		// If parsing fails, json stays null. Each lookup below then throws, is caught and logged,
		// and that id keeps its earlier value, which starts as the compiled-in constant. onIdsLoaded
		// still runs.
		JSONObject json = null;
		try {
			json = new JSONObject(appConfigs);
		} catch (JSONException e) {
			Crashlytics.log("Config loading error. Result: " + appConfigs);
			Crashlytics.log(e.toString());
		}

		try {
			appId = json.getString("app_id");
		} catch (Exception e) {
			Crashlytics.log("Config loading error. Result: " + appConfigs);
			Crashlytics.logException(e);
		}

		try {
			interstitialUnit = json.getString("interstitial_ad_unit");
		} catch (Exception e) {
			Crashlytics.log("Config loading error. Result: " + appConfigs);
			Crashlytics.logException(e);
		}

		try {
			rewardedUnit = json.getString("rewarded_ad_unit");
		} catch (Exception e) {
			Crashlytics.log("Config loading error. Result: " + appConfigs);
			Crashlytics.logException(e);
		}


		try {
			noFloorInterstitialUnit = json.getString("no_floor_interstitial_ad_unit");
		} catch (Exception e) {
			Crashlytics.log("Config loading error. Result: " + appConfigs);
			Crashlytics.logException(e);
		}
		
		// The callback runs synchronously here, after all four ids are set.
		onIdsLoaded.run();
	}



	/**
	 * Unlike loadAdIds, an unparseable config returns at once, leaving the wait time from the
	 * constructor and every switch at its current value.
	 */
	private void loadAdConfigs(String appConfigs) {
		JSONObject json = null;
		try {
			json = new JSONObject(appConfigs);
		} catch (Exception e) {
			Crashlytics.log("Config loading error. Result: " + appConfigs);
			Crashlytics.logException(e);
			return;
		}

		try {
			// getLong fails on a missing or non-numeric key, and the default wait time then stays.
			setRewardedAdWaitTime(json.getLong("rewarded_ad_wait_time_ms"));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		try {
			// Keys for the first four positions are snake case, e.g.
			// enable_interstitial_level_exit; the rest append the position name, e.g.
			// enable_interstitial_runMatchWin.
			enableInterstitialLevelExit = getBooleanFromAdConfigs(json, "enable_interstitial_level_exit", enableInterstitialLevelExit);
			enableInterstitialLevelRestart = getBooleanFromAdConfigs(json, "enable_interstitial_level_restart", enableInterstitialLevelRestart);
			enableInterstitialLevelFinished = getBooleanFromAdConfigs(json, "enable_interstitial_level_finished", enableInterstitialLevelFinished);
			enableInterstitialSurvivalEnd = getBooleanFromAdConfigs(json, "enable_interstitial_survival_end", enableInterstitialSurvivalEnd);
			enableInterstitialRunSoloEnd = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_RUN_SOLO_END, enableInterstitialRunSoloEnd);
			enableInterstitialRunSoloGameOver = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_RUN_SOLO_GAME_OVER, enableInterstitialRunSoloGameOver);
			enableInterstitialRunMatchWin = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_RUN_MATCH_WIN, enableInterstitialRunMatchWin);
			enableInterstitialRunMatchLose = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_RUN_MATCH_LOSE, enableInterstitialRunMatchLose);
			enableInterstitialRunMatchDraw = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_RUN_MATCH_DRAW, enableInterstitialRunMatchDraw);
			enableInterstitialWeeklyDungeonFinished = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_WEEKLY_DUNGEON_FINISHED, enableInterstitialWeeklyDungeonFinished);
			enableInterstitialWeeklyDungeonFinished1stTime = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_WEEKLY_DUNGEON_FINISHED_1ST_TIME, enableInterstitialWeeklyDungeonFinished1stTime);
			enableInterstitialWeeklyDungeonGameOverQuit = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_WEEKLY_DUNGEON_GAME_OVER_QUIT, enableInterstitialWeeklyDungeonGameOverQuit);
			enableInterstitialWeeklyDungeonGameOverRestart = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_WEEKLY_DUNGEON_GAME_OVER_RESTART, enableInterstitialWeeklyDungeonGameOverRestart);
			enableInterstitialWeeklyDungeonRestart = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_WEEKLY_DUNGEON_RESTART, enableInterstitialWeeklyDungeonRestart);
			enableInterstitialWeeklyDungeonQuit = getBooleanFromAdConfigs(json, "enable_interstitial_" + ARG_IAD_WEEKLY_DUNGEON_QUIT, enableInterstitialWeeklyDungeonQuit);
		} catch (Exception e) {
			Crashlytics.log("Config loading error. Result: " + appConfigs);
			Crashlytics.logException(e);
		}
	}

	/**
	 * Returns defaultValue when the key is missing or holds a non-boolean value, so one bad entry
	 * leaves the other switches untouched.
	 */
	boolean getBooleanFromAdConfigs(JSONObject json, String key, boolean defaultValue) {
		try {
			return json.getBoolean(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Stored as a decimal string; getRewardedAdWaitTimeMS parses it back.
	 */
	static void setRewardedAdWaitTime(long milliseconds) {
		GS2DJNI.setSharedData_safe(SD_REWARDED_AD_WAIT_TIME, ""
				+ milliseconds);
	}

	/**
	 * The shared-data flag is written on every call, even after initialization, so a later
	 * enable=false stops new loads through areAdsEnabled while initialized stays true.
	 */
	static void enableAds(boolean enable, final Activity context, String appConfigs) {
		GS2DJNI.setSharedData_safe(SD_USING_ADS, enable ? "true" : "false");
		// Only the first enabling call loads ids and initializes the SDK; later calls with enable
		// true change nothing else.
		if (enable && !initialized) {
			loadAdIds(context, appConfigs, new Runnable() {
				@Override
				public void run() {
					MobileAds.initialize(context, appId);
					// The unit is fixed at creation, so a later change in isCheater does not
					// switch units until createInterstitialAd runs again.
					String adUnitId = PlayGameCommandListener.isCheater(context) ?
							noFloorInterstitialUnit : interstitialUnit;
					createInterstitialAd(context, adUnitId);
					// Set last so show and load paths see initialized only once the interstitial
					// exists.
					initialized = true;
				}
			});
		}
	}

	/**
	 * Anything other than exactly "true", including a missing key, counts as disabled.
	 */
	private static boolean areAdsEnabled() {
		String value = GS2DJNI.getSharedData_safe(SD_USING_ADS, "");
		return value.equals("true");
	}

	@Override
	public boolean execute(String command, String[] arg) {
		boolean validCommand = false;
		if (arg[0].equals(CMD_SHOW_REWARDED_AD) && initialized) {
			validCommand = true;
			// Stored before display so every rewarded callback for this show reports under this
			// SKU.
			productSku = arg[1];

			displayRewardedVideoAd();
		}
		
		else if (arg[0].equals(CMD_SHOW_INTERSTITIAL_AD) && initialized) {
			validCommand = true;
			boolean okToDisplay = false;
			String position = "unknown";
			// Without a position the ad is shown only when isCheater reports true. Example:
			// levelFinished with its default true is shown; levelExit with its default false is
			// not.
			if (arg.length > 1) {
				position = arg[1];
				if (position.equals(ARG_IAD_LEVEL_EXIT) && enableInterstitialLevelExit) okToDisplay = true;
				if (position.equals(ARG_IAD_LEVEL_RESTART) && enableInterstitialLevelRestart) okToDisplay = true;
				if (position.equals(ARG_IAD_LEVEL_FINISHED) && enableInterstitialLevelFinished) okToDisplay = true;
				if (position.equals(ARG_IAD_SURVIVAL_END) && enableInterstitialSurvivalEnd) okToDisplay = true;
				if (position.equals(ARG_IAD_RUN_SOLO_GAME_OVER) && enableInterstitialRunSoloGameOver) okToDisplay = true;
				if (position.equals(ARG_IAD_RUN_SOLO_END) && enableInterstitialRunSoloEnd) okToDisplay = true;
				if (position.equals(ARG_IAD_RUN_MATCH_WIN) && enableInterstitialRunMatchWin) okToDisplay = true;
				if (position.equals(ARG_IAD_RUN_MATCH_LOSE) && enableInterstitialRunMatchLose) okToDisplay = true;
				if (position.equals(ARG_IAD_RUN_MATCH_DRAW) && enableInterstitialRunMatchDraw) okToDisplay = true;
				if (position.equals(ARG_IAD_WEEKLY_DUNGEON_FINISHED) && enableInterstitialWeeklyDungeonFinished) okToDisplay = true;
				if (position.equals(ARG_IAD_WEEKLY_DUNGEON_FINISHED_1ST_TIME) && enableInterstitialWeeklyDungeonFinished1stTime) okToDisplay = true;
				if (position.equals(ARG_IAD_WEEKLY_DUNGEON_GAME_OVER_QUIT) && enableInterstitialWeeklyDungeonGameOverQuit) okToDisplay = true;
				if (position.equals(ARG_IAD_WEEKLY_DUNGEON_GAME_OVER_RESTART) && enableInterstitialWeeklyDungeonGameOverRestart) okToDisplay = true;
				if (position.equals(ARG_IAD_WEEKLY_DUNGEON_RESTART) && enableInterstitialWeeklyDungeonRestart) okToDisplay = true;
				if (position.equals(ARG_IAD_WEEKLY_DUNGEON_QUIT) && enableInterstitialWeeklyDungeonQuit) okToDisplay = true;
			}

			// Overrides every position switch, including an unknown or missing position.
			if (PlayGameCommandListener.isCheater(context)) okToDisplay = true;

			if (okToDisplay) {
				// Recorded only when a display is attempted, so onAdOpened reports the position of
				// this request.
				lastInterstitialAdPosition = position;
				tryToDisplayInterstitialVideoAd();
			}
		}

		else if (arg[0].equals(CMD_FORCE_AD_LOAD)) {
			validCommand = true;
			loadRewardedVideoAd();
			tryToLoadInterstitialAd(context);
		}

		return validCommand;
	}

	/**
	 * Schedules a retry on the Looper of the calling thread; the retry runs all guards of the load
	 * again.
	 */
	private void loadRewardedVideoAd(int delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadRewardedVideoAd();
			}
		}, delay);
	}

	/**
	 * Order matters: with no shop slot allowed it returns false without any consent prompt;
	 * otherwise, when ads are disabled, it asks for consent even if allowed is false because of a
	 * purchase. Example: no purchases, ads enabled and initialized gives true; any purchase with
	 * isCheater false gives false.
	 */
	private static boolean shouldLoadInterstitialAd(Activity context) {
		boolean allowed = false;

		if (!PlayerStatsChecker.hasAnySlotAllowedInTheShop()) {
			return false;
		}

		if (!PlayerStatsChecker.hasAnyPurchase(context)) {
			allowed = true;
		}

		if (PlayGameCommandListener.isCheater(context)) {
			allowed = true;
		}

		if (!areAdsEnabled()) {
			requestConsentFormIfNecessary(context);
			return false;
		}

		if (!initialized)
			return false;

		return allowed;
	}

	private static void requestConsentFormIfNecessary(Activity context) {
		// Prompts only when the request is in or may be in the EEA, consent is still UNKNOWN, the
		// native side reports a slot ready for interstitials, and loadConsentForm has created a
		// form manager.
		if (MagicRampageActivity.isRequestLocationInEeaOrUnknown()) {
			if (MagicRampageActivity.getCurrentConsentStatus() == ConsentStatus.UNKNOWN
					&& GS2DJNI.getSharedData_safe("com.obrerex.magicrampage.hasAnySlotReadyForInsterstitialAds", "").equals("true")) {
				if (consentFormManager != null) {
					consentFormManager.show();
				}
			}
		}
	}

	private static Bundle getBundleExtras() {
		Bundle extras = new Bundle();
		// npa=1 asks the network for non-personalized ads when that is the recorded consent;
		// otherwise the bundle is empty.
		if (MagicRampageActivity.getCurrentConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
			extras.putString("npa", "1");
		}
		return extras;
	}

	private static void tryToLoadInterstitialAd(Activity context) {
		if (!shouldLoadInterstitialAd(context))
			return;
		if (interstitialAd == null)
			return;
		// Skips while an ad is loaded or loading so each interstitial has at most one request at a
		// time.
		if (interstitialAd.isLoaded() || interstitialAd.isLoading())
			return;

		interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleExtras()).build());
	}

	/**
	 * A purchase blocks display and isCheater overrides that; ads being enabled is not rechecked
	 * here, since an ad only loads when they were.
	 */
	private boolean shouldDisplayInterstitialAd() {
		boolean allowed = true;

		if (PlayerStatsChecker.hasAnyPurchase(context)) {
			allowed = false;
		}

		if (PlayGameCommandListener.isCheater(context)) {
			allowed = true;
		}

		return allowed;
	}

	private void tryToDisplayInterstitialVideoAd() {
		if (!shouldDisplayInterstitialAd())
			return;
		if (interstitialAd == null)
			return;
		// An ad that has not finished loading is skipped, and no load is started here.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			
			// Persisted right after show; onAdOpened separately marks the just-displayed key.
			setInterstitialAdEverDisplayed(context, true);
		}
	}

	/**
	 * Guards run in order: missing ad object, request in flight, wait time not elapsed, no shop
	 * slot, ads disabled (which may prompt for consent), already loaded (re-announced as ready),
	 * not initialized.
	 */
	private void loadRewardedVideoAd() {

		if (rewardedVideoAd == null)
			return;

		if (loadingRewardedVideo)
			return;

		if (!isRewardedAdAllowed())
			return;

		if (!PlayerStatsChecker.hasAnySlotAllowedInTheShop()) {
			return;
		}

		if (!areAdsEnabled()) {
			requestConsentFormIfNecessary(context);
			return;
		}

		if (rewardedVideoAd.isLoaded()) {
			GS2DJNI.setSharedData_safe(SD_REWARD_STATUS, ARG_RVS_READY);
			return;
		}

		if (!initialized)
			return;

		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleExtras()).build();
		rewardedVideoAd.loadAd(rewardedUnit, adRequest);
		// Counts requests in shared data; a missing key starts from 0, so the first request stores
		// 1.
		GS2DJNI.setSharedData_safe(SD_REWARDED_AD_REQUEST_COUNT, ""
				+ (Integer.parseInt(GS2DJNI.getSharedData_safe(
						SD_REWARDED_AD_REQUEST_COUNT, "0")) + 1));
		// Cleared by the loaded, failed, reward, left-application and closed callbacks and by
		// displayRewardedVideoAd.
		loadingRewardedVideo = true;

	}

	private void displayRewardedVideoAd() {

		// The SKU's transaction is marked failed whenever no ad can be shown, so the native side
		// gets an outcome.
		if (rewardedVideoAd == null) {
			GS2DJNI.setSharedData_safe("com.obrerex.transactionstatus."
					+ productSku, "failed");
			return;
		}

		if (rewardedVideoAd.isLoaded()) {
			rewardedVideoAd.show();
		} else {
			GS2DJNI.setSharedData_safe("com.obrerex.transactionstatus."
					+ productSku, "failed");
		}
		// Cleared after every show attempt so a later load is not blocked by this flag.
		loadingRewardedVideo = false;
	}

	/**
	 * Sets success for the current SKU; onRewardedVideoAdClosed keeps this value instead of
	 * overwriting it with failed.
	 */
	public void onRewarded(RewardItem reward) {
		Log.i("MR REWARD", "onRewarded");
		Crashlytics.log("onRewarded! currency: " + reward.getType() + " amount: " + reward.getAmount());
		GS2DJNI.setSharedData_safe(AdManager.SD_REWARD_STATUS, AdManager.ARG_RVS_SHOWN);
		GS2DJNI.setSharedData_safe("com.obrerex.transactionstatus." + productSku, "success");
		loadingRewardedVideo = false;
	}

	public void onRewardedVideoAdLeftApplication() {
		Log.i("MR REWARD", "onRewardedVideoAdLeftApplication");
		Crashlytics.log("onRewardedVideoAdLeftApplication");
		GS2DJNI.setSharedData_safe(AdManager.SD_REWARD_STATUS, AdManager.ARG_RVS_SHOWN);
		loadingRewardedVideo = false;
	}

	/**
	 * Closing without a prior reward marks the transaction failed; e.g. a viewer who quits
	 * mid-video goes from waiting to failed, one who reaches the reward ends at success.
	 */
	public void onRewardedVideoAdClosed() {
		Log.i("MR REWARD", "onRewardedVideoAdClosed");
		Crashlytics.log("onRewardedVideoAdClosed");
		GS2DJNI.setSharedData_safe(AdManager.SD_REWARD_STATUS, AdManager.ARG_RVS_SHOWN);
		String key = "com.obrerex.transactionstatus." + productSku;
		if (!GS2DJNI.getSharedData_safe(key, "").equals("success")) {
			GS2DJNI.setSharedData_safe(key, "failed");
		}
		loadingRewardedVideo = false;
		recoverGlobalVolume();
	}

	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		Log.i("MR REWARD", "onRewardedVideoAdFailedToLoad");
		Crashlytics.log("onRewardedVideoAdFailedToLoad");
		GS2DJNI.setSharedData_safe(AdManager.SD_REWARD_STATUS, AdManager.ARG_RVS_FAILED);
		Crashlytics.log("onRewardedVideoAdFailedToLoad errorCode = " + errorCode);
		
		// Backoff: retries after 5000 ms, then 35000, 65000 and so on; after twenty failures the
		// delay would be 5000 + 20 * 30000 = 605000, so it is capped and every later retry waits
		// 600000 ms.
		loadRewardedVideoAd(reloadDelayAfterFail);
		reloadDelayAfterFail += 30000;
		if (reloadDelayAfterFail > 600000) {
			reloadDelayAfterFail = 600000;
		}
		
		// Cleared right after scheduling; the retry runs later and so finds the flag false.
		loadingRewardedVideo = false;
	}

	public void onRewardedVideoCompleted() {
		Log.i("MR REWARD", "onRewardedVideoCompleted");
	}

	public void onRewardedVideoAdLoaded() {
		Log.i("MR REWARD", "onRewardedVideoAdLoaded");
		Crashlytics.log("onRewardedVideoAdLoaded");
		GS2DJNI.setSharedData_safe(AdManager.SD_REWARD_STATUS, AdManager.ARG_RVS_READY);
		loadingRewardedVideo = false;
	}

	/**
	 * Opening marks the transaction waiting; the reward or close callback later settles it.
	 */
	public void onRewardedVideoAdOpened() {
		Log.i("MR REWARD", "onRewardedVideoAdOpened");
		Crashlytics.log("onRewardedVideoAdOpened");
		GS2DJNI.setSharedData_safe(AdManager.SD_REWARD_STATUS, AdManager.ARG_RVS_SHOWN);
		GS2DJNI.setSharedData_safe("com.obrerex.transactionstatus."
				+ productSku, "waiting");

		Bundle params = new Bundle();
		params.putString("playerStatus", PlayGameCommandListener.getPlayerStatus(context));
		params.putString("version", GS2DJNI.getSharedData_safe("com.obrerex.versionName", ""));
		MagicRampageActivity.logFirebaseEvent(context, "rewarded_ad_opened", params);
	}

	public void onRewardedVideoStarted() {
		Log.i("MR REWARD", "onRewardedVideoStarted");
		Crashlytics.log("onRewardedVideoStarted");
		GS2DJNI.setSharedData_safe(AdManager.SD_REWARD_STATUS, AdManager.ARG_RVS_SHOWN);
		GS2DJNI.setSharedData_safe("com.obrerex.transactionstatus."
				+ productSku, "waiting");
	}

	void onStop(Activity context) {

	}

	/**
	 * A loaded form is kept as is, and the listener passed here is then not used.
	 */
	static void loadConsentForm(Activity context, ConsentFormManager.OnConsentFormClosedListener listener) {
		if (consentFormManager == null || !consentFormManager.isLoaded()) {
			consentFormManager = new ConsentFormManager(context, listener);
		}
	}

	static void recoverGlobalVolume() {
		// The volume might have been changed by the ad, recover it
		MediaStreamManager.setGlobalVolume(MediaStreamManager.getGlobalVolume(), new ExceptionLogger() {

			// Routes volume errors and messages to Crashlytics.
			@Override
			public void logException(Throwable t) {
				Crashlytics.logException(t);
			}

			@Override
			public void log(String message) {
				Crashlytics.log(message);
			}
		});
	}

	/**
	 * Forwarded so the SDK can resume and pause the rewarded ad with the activity.
	 */
	void onResume(Activity context) {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.resume(context);
		}
	}

	void onPause(Activity context) {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.pause(context);
		}
	}

	void onDestroy(Activity context) {

		if (rewardedVideoAd != null) {
			rewardedVideoAd.destroy(context);
		}
	}

	/**
	 * Uses the same preference file as the interstitial flag; reading the id
	 * interstitialAdEverDisplayed through getString would throw ClassCastException, since that
	 * entry holds a boolean.
	 */
	String getSharedPreferences(String id, String defaultValue) {
		// commit() writes synchronously and returns only after the change is stored.
		SharedPreferences settings = context.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
		return settings.getString(id, defaultValue);
	}

	void setSharedPreferences(String id, String value) {
		SharedPreferences settings = context.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(id, value);
		editor.commit();
	}

	/**
	 * Elapsed milliseconds since the last rewarded ad, both times from shared data; with no stored
	 * show time it equals the current time.
	 */
	private long getLastAdElapsedTime() {
		return getCurrentTimeMillis() - getRewardedAdShownTime();
	}

	private long getCurrentTimeMillis() {
		return Long.parseLong(GS2DJNI.getSharedData_safe("com.obrerex.data.currentTimeMillis", ""));
	}

	/**
	 * Example: wait 300000, shown at 1000000, now 1200000 gives 200000, below the wait, so loading
	 * is refused until the clock reaches 1300000.
	 */
	private boolean isRewardedAdAllowed() {

		long rewardedAdWaitTimeMS = getRewardedAdWaitTimeMS();

		return getLastAdElapsedTime() >= rewardedAdWaitTimeMS;
	}

	private long getRewardedAdWaitTimeMS() {
		long result = 0;
		try {
			result = Long.parseLong(GS2DJNI.getSharedData_safe(SD_REWARDED_AD_WAIT_TIME, ""));
		} catch (Exception e) {
			// no valid wait time stored, no waiting required
		}
		return result;
	}

	private long getRewardedAdShownTime() {
		return Long.parseLong(GS2DJNI.getSharedData_safe(
				SD_REWARDED_AD_SHOWN_TIME, "0"));
	}

	/**
	 * Read from the private preference file so the flag survives restarts.
	 */
	private static boolean isInterstitialAdEverDisplayed(Activity context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean("interstitialAdEverDisplayed", false);
	}

	private static void setInterstitialAdEverDisplayed(Activity context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("interstitialAdEverDisplayed", value);
		editor.commit();
		// Mirrors the value to shared data for the native side.
		GS2DJNI.setSharedData_safe(SD_INTERSTITIAL_AD_EVER_DISPLAYED, value ? "true" : "false");
	}

}
