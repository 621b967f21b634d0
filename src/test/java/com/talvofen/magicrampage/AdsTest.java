/*
 * Runs MagicRampageActivity under Robolectric and checks the ad manager's consent, age, loading,
 * showing and retry behaviour through engine shared data, engine commands and the ad and consent
 * classes. The activity creates the ad manager on ActivityStartupThread, and consent and ad loads
 * complete on other threads, so tests wait with awaitStartup and until instead of fixed frame
 * counts. AdManager, AgeSignals and the test-controlled ad classes keep their state in static
 * fields, which setUp resets before each test. Seeded shared data makes a rewarded load due by
 * default, and tests change it to probe each branch.
 */
package com.talvofen.magicrampage;

import static net.ixsabex.gs2d.EngineTestSupport.engineLines;
import static net.ixsabex.gs2d.EngineTestSupport.engineWrites;
import static net.ixsabex.gs2d.EngineTestSupport.frames;
import static net.ixsabex.gs2d.EngineTestSupport.newEngineLog;
import static net.ixsabex.gs2d.EngineTestSupport.script;
import static net.ixsabex.gs2d.EngineTestSupport.shared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.mediation.LevelPlay;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.ixsabex.gs2d.GS2DJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ActivityStartupThread;
import unnamed.AdManager;
import unnamed.AgeSignals;
import unnamed.AgeSignalsService;
import unnamed.ConsentComponent;
import unnamed.ConsentFormView;
import unnamed.ConsentState;
import unnamed.ConsentUpdateTask;
import unnamed.IronSourceAdProvider;
import unnamed.PrivacyForm;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Shared-data keys the tests seed or read; NOW is the engine's current time in milliseconds,
     * compared with the rewarded ad's last shown time.
     */
    private static final String SLOT = "com.obrerex.magicrampage.hasAnySlotAllowedInTheShop";
    private static final String NOW = "com.obrerex.data.currentTimeMillis";
    private static final String STATUS = "com.talvofen.magicrampage.rewardAdStatus";
    private static final String COUNT = "com.talvofen.magicrampage.rewardAdRequestCount";
    private static final String SHOP = "com.obrerex.transactionstatus.shop";
    private static final String USING_ADS = "com.obrerex.magicrampage.usingAds";
    private static final String PRIVACY = "com.obrerex.magicrampage.privacyOptionsAvailable";
    private static final String JUST_SHOWN = "com.talvofen.magicrampage.interstitialAdJustDisplayed";

    private File engineLog;

    @Before
    public void setUp() throws Exception {
        engineLog = newEngineLog();
        System.clearProperty("gs2d.script");
        // Every static below survives between tests in the same JVM, so each test starts from no
        // initialization, no consent info, no form, default placement flags and no recorded
        // requests.
        AdManager.initialized = false;
        AdManager.initStarted.set(false);
        AdManager.adsGateClosed = false;
        AdManager.rewardedLoadRequested = false;
        AdManager.interstitialLoadRequested = false;
        AdManager.consentInformation = null;
        AdManager.consentForm = null;
        AdManager.consentFormShown = false;
        AdManager.interstitialOnLevelExit = false;
        AgeSignals.personalizedAdsOff = false;
        AgeSignals.childUnder13 = false;
        AgeSignalsService.requirements = Collections.emptySet();
        ConsentUpdateTask.consentRegion = false;
        RewardedAd.failLoads = false;
        RewardedAd.lastRequest = null;
        InterstitialAd.lastRequest = null;
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        LevelPlay.metaData.clear();
        LevelPlay.consent = null;
        FirebaseCrashlytics.getInstance().reset();
        FirebaseAnalytics.reset();
        // The loaded interstitial lives in a private static field, so reflection is the only way
        // to empty it between tests.
        Field loaded = AdMobAdProvider.class.getDeclaredField("interstitialAd");
        loaded.setAccessible(true);
        loaded.set(null, null);
        // Blanks ad status, transaction, purchase and just-displayed flags, and marks the player
        // as not a cheater.
        for (String key : new String[] {USING_ADS, STATUS, SHOP, JUST_SHOWN, "com.obrerex.magicrampage.hasAnyPurchase"}) {
            secured(key, "");
        }
        secured("com.obrerex.magicrampage.cheater", "false");
        engineWrites(COUNT, "0");
        engineWrites(PRIVACY, "");
        engineWrites(SLOT, "true");
        // NOW of 18001000 against a shown time of 1000 puts 18,000,000 ms (five hours) since the
        // last rewarded ad. The first test's NOW of 2000 leaves only 1,000 ms, which is too soon
        // for a rewarded load.
        engineWrites(NOW, "18001000");
        engineWrites("com.talvofen.magicrampage.rewardAdShownTime", "1000");
    }

    @After
    public void tearDown() {
        System.clearProperty("gs2d.script");
    }

    private static void secured(String key, String value) {
        GS2DJNI.setSecuredSharedData_safe(key, value);
        // Resolving at once makes the secured value readable without waiting for a frame.
        GS2DJNI.resolveSharedDataSetRequests();
    }

    /** Frames (and a little wall time for the background threads) until the condition holds. */
    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of one frame plus 10 ms, so a condition that never holds fails after
        // roughly five seconds with its name in the message.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            frames(1);
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for ActivityStartupThread, which creates and registers the ad manager. */
    private static void awaitStartup() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ActivityStartupThread) {
                // Joins every live startup thread for up to five seconds each, so adManager is set
                // or deliberately left null before the test goes on.
                thread.join(5000);
            }
        }
    }

    /** Starts the launcher and waits until the consent info update has come back. */
    private MagicRampageActivity start() throws Exception {
        MagicRampageActivity activity = Robolectric.buildActivity(MagicRampageActivity.class).setup().get();
        awaitStartup();
        // A consent status other than 0 means the consent info update has returned; the two frames
        // after it let the activity act on it.
        until("consent info", () -> AdManager.consentInformation != null && AdManager.consentInformation.getConsentStatus() != 0);
        frames(2);
        return activity;
    }

    private static void run(String... commands) throws Exception {
        script(commands);
        // One frame per command plus two spare frames for the results to be written back.
        frames(commands.length + 2);
    }

    @Test
    public void forceAdLoadHonoursTheWaitThenLoadsARewardedAndAnInterstitialAd() throws Exception {
        engineWrites(NOW, "2000");
        start();
        until("ads initialized", () -> AdManager.initialized);

        run("forceAdLoad");
        // Too soon after the last rewarded ad, so neither the status nor the request count
        // changes. The interstitial is still requested, because the rewarded wait does not gate
        // it.
        assertEquals("", shared(STATUS));
        assertEquals("0", shared(COUNT));
        assertNotNull(InterstitialAd.lastRequest);

        engineWrites(NOW, "18001000");
        run("forceAdLoad");
        assertEquals("ready", shared(STATUS));
        assertEquals("1", shared(COUNT));
        // Two forceAdLoad commands, yet the initialization log line appears only once, so ads are
        // initialized a single time.
        assertEquals(1, Collections.frequency(FirebaseCrashlytics.getInstance().getLogs(), "Initializing ModileAds..."));

        // No consent form exists outside the consent region.
        run("open_privacy_settings");
        // Outside the consent region there is no consent form, so privacy options read
        // unavailable.
        assertEquals("false", shared(PRIVACY));
    }

    @Test
    public void showRewardedAdRewardsWithAudioSuspendedThenFailsWithoutAnAd() throws Exception {
        start();
        until("ads initialized", () -> AdManager.initialized);
        run("forceAdLoad");
        until("rewarded ad", () -> "ready".equals(shared(STATUS)));

        run("showRewardedAd shop");
        assertEquals("shown", shared(STATUS));
        assertEquals("success", shared(SHOP));
        List<String> lines = engineLines(engineLog, "setSecuredSharedData " + SHOP + "=success");
        // The shop transaction is set to waiting before the reward turns it into success.
        assertTrue(lines.indexOf("setSecuredSharedData " + SHOP + "=waiting") < lines.indexOf("setSecuredSharedData " + SHOP + "=success"));
        // Waits up to about two seconds until an audioResume is logged after the first
        // audioSuspend, because resuming happens after the ad closes.
        for (int i = 0; i < 200 && engineLines(engineLog, "audioSuspend").lastIndexOf("audioResume") < engineLines(engineLog, null).indexOf("audioSuspend"); i++) {
            Thread.sleep(10);
        }
        lines = engineLines(engineLog, null);
        int suspended = lines.indexOf("audioSuspend");
        assertTrue(suspended > lines.indexOf("runFrame -> showRewardedAd shop"));
        assertTrue(lines.lastIndexOf("audioResume") > suspended);

        run("showRewardedAd shop");
        // The only loaded rewarded ad was used, so a second show reports failed for the placement.
        assertEquals("failed", shared(SHOP));
    }

    @Test
    public void showInterstitialAdFollowsPositionsPremiumAndCheaters() throws Exception {
        MagicRampageActivity activity = start();
        until("ads initialized", () -> AdManager.initialized);
        run("forceAdLoad");
        until("interstitial", () -> AdManager.adProvider.hasInterstitialAdReady());
        engineWrites("com.talvofen.magicrampage.playersCurrentProgressForInterstitialAdRequest", "7");
        engineWrites("com.talvofen.magicrampage.playersCurrentLevelForInterstitialAdRequest", "12");

        // levelRestart is off by default (see the config test), so nothing is shown; levelFinished
        // is on.
        run("showInterstitialAd levelRestart");
        assertEquals("", shared(JUST_SHOWN));
        run("showInterstitialAd levelFinished");
        assertEquals("true", shared(JUST_SHOWN));
        FirebaseAnalytics.Event event = FirebaseAnalytics.getLoggedEvents().get(FirebaseAnalytics.getLoggedEvents().size() - 1);
        assertEquals("interstitial_ad_displayed", event.name);
        assertEquals("levelFinished", event.params.getString("position"));
        // Progress 7 and level 12 come from the two shared-data keys written just before, read as
        // integers into the event.
        assertEquals(7, event.params.getInt("playerProgress"));
        assertEquals(12, event.params.getInt("playerLevel"));

        // Dismissal loads the next one; a premium player sees none, a cheater always.
        until("next interstitial", () -> AdManager.adProvider.hasInterstitialAdReady());
        engineWrites(JUST_SHOWN, "");
        secured("com.obrerex.magicrampage.hasAnyPurchase", "true");
        // A player with any purchase gets no interstitial, even at an enabled position.
        run("showInterstitialAd levelFinished");
        assertEquals("", shared(JUST_SHOWN));
        secured("com.obrerex.magicrampage.cheater", "true");
        // A cheater gets one even at the disabled levelRestart position and despite the purchase.
        run("showInterstitialAd levelRestart");
        assertEquals("true", shared(JUST_SHOWN));
        assertTrue(GameCommandHandler.isCheater(activity));
    }

    @Test
    public void openPrivacySettingsShowsTheFormAndItsDismissalReloadsItForTheNextRequest() throws Exception {
        ConsentUpdateTask.consentRegion = true;
        start();
        until("consent form", () -> AdManager.consentForm != null);
        assertEquals("true", shared(PRIVACY));
        PrivacyForm firstForm = AdManager.consentForm;

        // Asked while no form is loaded: privacy options read unavailable, and a later request shows the form.
        AdManager.consentForm = null;
        run("open_privacy_settings");
        assertEquals("false", shared(PRIVACY));
        AdManager.consentForm = firstForm;

        run("open_privacy_settings");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ConsentFormView view = (ConsentFormView) AdManager.consentForm.view;
        view.consentButton.performClick();
        frames(2);
        assertFalse(dialog.isShowing());
        assertEquals("true", shared(PRIVACY));
        // Accepting consent dismisses the dialog and loads a new form, which sets privacy options
        // back to true after the false written when the form was used.
        assertTrue(AdManager.consentForm != firstForm);
        List<String> lines = engineLines(engineLog, null);
        assertTrue(lines.lastIndexOf("setSharedData " + PRIVACY + "=false") < lines.lastIndexOf("setSharedData " + PRIVACY + "=true"));

        // The reloaded form shows on the next request; a request while it is up is ignored.
        run("open_privacy_settings");
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != dialog && second.isShowing());
        run("open_privacy_settings");
        // The latest dialog is still the second one: a request while the form is up opens nothing.
        assertTrue(ShadowDialog.getLatestDialog() == second);
    }

    @Test
    public void requiredConsentShowsTheFormBeforeAnyLoadAndSetsNpa() throws Exception {
        ConsentUpdateTask.consentRegion = true;
        start();
        until("consent form", () -> AdManager.consentForm != null);

        run("forceAdLoad");
        // While consent is required and not given, forceAdLoad shows the form and requests no ad.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(InterstitialAd.lastRequest);
        assertNull(RewardedAd.lastRequest);
        assertFalse(AdManager.hasConsentForAds());

        until("ads initialized", () -> AdManager.initialized);
        run("forceAdLoad");
        Bundle extras = RewardedAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        // After initialization a rewarded ad is requested with npa set to 1 and no rdp. The
        // interstitial stays unrequested while consent is missing.
        assertEquals("1", extras.getString("npa"));
        assertFalse(extras.containsKey("rdp"));
        assertNull(InterstitialAd.lastRequest);

        AdManager.consentForm.view.consentButton.performClick();
        frames(2);
        run("forceAdLoad");
        assertTrue(AdManager.hasConsentForAds());
        // With consent given, the interstitial is requested without npa.
        assertFalse(InterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class).containsKey("npa"));
    }

    @Test
    public void underThirteenTagsTheRequestsAndTellsTheProvider() throws Exception {
        // Requirement 1 with user status 1 and a lower age bound of 10 marks the player as a child
        // under 13.
        AgeSignalsService.requirements = Collections.singleton(1);
        AgeSignalsService.userStatus = 1;
        AgeSignalsService.ageLower = 10;
        AgeSignals.started.set(false);
        // Only create runs first so the age check can finish before the rest of the lifecycle
        // starts ads.
        ActivityController<MagicRampageActivity> controller = Robolectric.buildActivity(MagicRampageActivity.class).create();
        until("age signals", () -> AgeSignals.childUnder13);
        controller.start().postCreate(null).resume().visible();
        awaitStartup();
        until("consent info", () -> AdManager.consentInformation != null && AdManager.consentInformation.getConsentStatus() != 0);
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        // Both child-directed and under-age-of-consent tags are set on the global ad request
        // configuration.
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, configuration.getTagForUnderAgeOfConsent());

        until("ads initialized", () -> AdManager.initialized);
        run("forceAdLoad");
        Bundle extras = RewardedAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
        // The child gets both npa set to 1 and rdp set to 1 on the rewarded request.
        assertEquals(1, extras.getInt("rdp"));

        new AdManager(controller.get(), "{\"provider\":\"IronSource\"}");
        AdManager.applyRequestConfiguration();
        // With the provider from the JSON config, the same age flags become LevelPlay consent
        // false plus do_not_sell and is_child_directed metadata.
        assertEquals(Boolean.FALSE, LevelPlay.consent);
        assertEquals("true", LevelPlay.metaData.get("do_not_sell"));
        assertEquals("true", LevelPlay.metaData.get("is_child_directed"));
        // The requirement set is static, so it is emptied before later tests.
        AgeSignalsService.requirements = Collections.emptySet();
    }

    @Test
    public void noAdManagerForAdFreeOrPcModeAndNoneRegisteredOnAnExcludedDevice() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("playPassUser", true).commit();
        MagicRampageActivity adFree = Robolectric.buildActivity(MagicRampageActivity.class).setup().get();
        awaitStartup();
        // A Play Pass user gets no ad manager and ads are marked unused.
        assertNull(adFree.adManager);
        assertEquals("false", shared(USING_ADS));
        RuntimeEnvironment.getApplication().getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("playPassUser", false).commit();

        RuntimeEnvironment.setQualifiers("+qwerty");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        MagicRampageActivity pc = Robolectric.buildActivity(MagicRampageActivity.class).setup().get();
        awaitStartup();
        // PC mode (keyboard plus HPE feature) also gets no ad manager; the feature is switched off
        // so the next activity is not in PC mode.
        assertNull(pc.adManager);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", false);

        ActivityController<MagicRampageActivity> controller = Robolectric.buildActivity(MagicRampageActivity.class).create();
        // Adding the current model to the exclusion list before start gives a manager that reports
        // no ads and never counts a rewarded request.
        controller.get().excludedModels.add(Build.MODEL);
        controller.start().postCreate(null).resume().visible();
        awaitStartup();
        assertNotNull(controller.get().adManager);
        assertEquals("false", shared(USING_ADS));
        run("forceAdLoad");
        assertEquals("0", shared(COUNT));
    }

    @Test
    public void placementFlagsFromTheConfigKeepTheirDefaultWhenMissingOrNotBoolean() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // level_exit is explicitly true; level_finished is the string no and keeps its default of
        // true; survival end is missing and keeps true; runMatchWin is explicitly false. The
        // provider name matches in lower case here and in mixed case elsewhere.
        new AdManager(activity, "{\"enable_interstitial_level_exit\":true,\"enable_interstitial_level_finished\":\"no\","
                + "\"enable_interstitial_runMatchWin\":false,\"provider\":\"ironsource\"}");
        assertTrue(AdManager.interstitialOnLevelExit);
        assertTrue(AdManager.interstitialOnLevelFinished);
        assertTrue(AdManager.interstitialOnSurvivalEnd);
        assertFalse(AdManager.interstitialOnLevelRestart);
        assertFalse(AdManager.interstitialOnRunMatchWin);
        assertTrue(AdManager.adProvider instanceof IronSourceAdProvider);
        AdManager.adProvider.initialize(activity, "app-key-1", () -> { });
        assertEquals("app-key-1", LevelPlay.lastInitRequest.getAppKey());
        // The flag is static, so the test puts it back to true for later tests.
        AdManager.interstitialOnRunMatchWin = true;
    }

    @Test
    public void hasConsentForAdsFollowsStatusRequirementAndAge() {
        // No consent information at all means no consent.
        assertFalse(AdManager.hasConsentForAds());
        ConsentState state = (ConsentState) ConsentComponent.from(RuntimeEnvironment.getApplication()).consentInfoProvider.get();
        AdManager.consentInformation = state;
        assertFalse(AdManager.hasConsentForAds());
        state.store.preferences.edit().putInt("consent_status", 1).commit();
        // Status 1 gives consent and status 2 does not, while the requirement status is unread.
        assertTrue(AdManager.hasConsentForAds());
        state.store.preferences.edit().putInt("consent_status", 2).commit();
        assertFalse(AdManager.hasConsentForAds());
        state.infoUpdated = true;
        state.store.preferences.edit().putString("privacy_options_requirement_status", "NOT_REQUIRED").commit();
        // Once the info is updated, NOT_REQUIRED privacy options give consent, as do REQUIRED with
        // the misconfigured flag, and status 3.
        assertTrue(AdManager.hasConsentForAds());
        state.store.preferences.edit().putString("privacy_options_requirement_status", "REQUIRED")
                .putBoolean("is_pub_misconfigured", true).commit();
        assertTrue(AdManager.hasConsentForAds());
        state.store.preferences.edit().putBoolean("is_pub_misconfigured", false).putInt("consent_status", 3).commit();
        assertTrue(AdManager.hasConsentForAds());
        AgeSignals.personalizedAdsOff = true;
        // Personalized ads turned off by the age check overrides all of the above.
        assertFalse(AdManager.hasConsentForAds());
    }

    @Test
    public void failedRewardedLoadsRetryLaterEachTimeUpToTenMinutes() throws Exception {
        RewardedAd.failLoads = true;
        MagicRampageActivity activity = start();
        until("ads initialized", () -> AdManager.initialized);
        run("forceAdLoad");
        assertEquals("failed", shared(STATUS));
        // The first failed load schedules a retry after 35,000 ms.
        assertEquals(35000, activity.adManager.timeoutMs);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35000));
        assertEquals("2", shared(COUNT));
        // Each retry adds 30,000 ms to the wait: 35,000 becomes 65,000.
        assertEquals(65000, activity.adManager.timeoutMs);

        activity.adManager.timeoutMs = 580000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65000));
        assertEquals("3", shared(COUNT));
        // From 580,000 the next step would be 610,000, which is capped at 600,000 (ten minutes).
        // The idle here is 65,000 ms because that retry was already scheduled before the field was
        // changed.
        assertEquals(600000, activity.adManager.timeoutMs);
    }
}
