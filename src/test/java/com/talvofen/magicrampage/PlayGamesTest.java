package com.talvofen.magicrampage;

import static net.ixsabex.gs2d.EngineTestSupport.apiServer;
import static net.ixsabex.gs2d.EngineTestSupport.engineWrites;
import static net.ixsabex.gs2d.EngineTestSupport.frames;
import static net.ixsabex.gs2d.EngineTestSupport.newEngineLog;
import static net.ixsabex.gs2d.EngineTestSupport.script;
import static net.ixsabex.gs2d.EngineTestSupport.shared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import net.ixsabex.ethanon.EthanonActivity;
import net.ixsabex.gs2d.EngineTestSupport.RecordingLogger;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.io.KeyEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import server.GameServerStandIn;

import unnamed.AchievementState;
import unnamed.AdManager;
import unnamed.CallbackHolder;
import unnamed.SignInAttempt;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    /**
     * Prefix shared by every engine key these tests read or write.
     */
    private static final String SD = "com.obrerex.magicrampage.";
    private int served;

    @Before
    public void setUp() throws Exception {
        newEngineLog();
        System.clearProperty("gs2d.script");
        PlayGamesStandIn.reset();
        FirebaseCrashlytics.getInstance().reset();
        FirebaseAnalytics.reset();
        MagicRampagePlayGameActivity.signedIn = false;
        SignInDiagnostics.signInCheck = null;
        SignInDiagnostics.certificateTrusted = null;
        // These flags are secured values, so they are blanked through the secured setter; suspect
        // and suspectReason below are blanked with plain engine writes.
        for (String key : new String[] {"cheater", "hasAnyPurchase", "login.loggedIn", "login.networkId", "login.playerName",
                "shouldFlushUserSession", "flushedUser", "firstLevelForInterstitialAds"}) {
            GS2DJNI.setSecuredSharedData_safe(SD + key, "");
        }
        engineWrites(SD + "suspect", "");
        engineWrites(SD + "suspectReason", "");
        // The server is set up before the count is taken, so served matches the list that posts
        // reads.
        apiServer();
        served = GameServerStandIn.received().size();
    }

    @After
    public void tearDown() {
        System.clearProperty("gs2d.script");
        System.clearProperty(PlayGamesStandIn.PROPERTY_PLAYER_ID);
        System.clearProperty(PlayGamesStandIn.PROPERTY_PLAYER_NAME);
    }

    private static void player(String id, String name) {
        System.setProperty(PlayGamesStandIn.PROPERTY_PLAYER_ID, id);
        System.setProperty(PlayGamesStandIn.PROPERTY_PLAYER_NAME, name);
    }

    private MagicRampageActivity start() {
        // Two frames after setup let the sign-in begun during creation deliver its results to
        // engine data.
        MagicRampageActivity activity = Robolectric.buildActivity(MagicRampageActivity.class).setup().get();
        frames(2);
        return activity;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets frames run, with short pauses for other threads, until the condition holds (two seconds at most). */
    private static void until(BooleanSupplier condition) throws Exception {
        // Unlike LauncherTest's helper this one does not assert on timeout; callers check the
        // outcome themselves, for example get(0) fails on an empty list.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            frames(1);
        }
    }

    /** Requests the server stand-in got to the path since setUp, waiting for one. */
    private List<String> posts(String path) throws Exception {
        List<String> found = new ArrayList<>();
        // Earlier passes find nothing, so found only fills in the pass that ends the wait and no
        // request is added twice.
        until(() -> {
            List<String> all = GameServerStandIn.received();
            for (String r : all.subList(served, all.size())) {
                // Requests are matched by the JSON path field, for example "player/suspect/"
                // matches "path":"/api/player/suspect/".
                if (r.contains("\"path\":\"/api/" + path + "\"")) {
                    found.add(r);
                }
            }
            return !found.isEmpty();
        });
        // If nothing arrives within the wait, the list is empty and the caller's get(0) throws.
        return found;
    }

    private static List<String> events() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getLoggedEvents()) {
            // Copying into a TreeMap prints the parameters with sorted keys, so the expected
            // strings do not depend on insertion order.
            Map<String, Object> params = new TreeMap<>();
            e.params.keySet().forEach(key -> params.put(key, e.params.get(key)));
            names.add(e.name + " " + params);
        }
        return names;
    }

    @Test
    public void loginGoogleLoadsThePlayerAndFlushesTheOldAccount() throws Exception {
        // Seeds a previously signed-in account, so signing in as a different player must flush it
        // and store the new id.
        app().getSharedPreferences("MRRequestReceiverPrefs", 0).edit().putString("MR_LATEST_ACCOUNT_ID", "old-player").commit();
        MagicRampageActivity activity = start();
        player("p-42", "Alice");
        script("login google");
        frames(3);
        assertEquals("true", shared(SD + "login.loggedIn"));
        assertEquals("Alice", shared(SD + "login.playerName"));
        assertEquals("p-42", shared(SD + "login.networkId"));
        assertEquals("true", shared(SD + "shouldFlushUserSession"));
        assertEquals("old-player", shared(SD + "flushedUser"));
        assertEquals("p-42", activity.getSharedPreferences("MRRequestReceiverPrefs", 0).getString("MR_LATEST_ACCOUNT_ID", ""));
        assertEquals("p-42", FirebaseCrashlytics.getInstance().getUserId());
    }

    @Test
    public void aPlayerWithoutIdIsReportedAndNothingIsStored() throws Exception {
        // An empty player id must be recorded as an exception and leave the login data empty and
        // the player signed out.
        player("", "Nobody");
        start();
        assertEquals("", shared(SD + "login.networkId"));
        assertEquals("Player ID is invalid.", FirebaseCrashlytics.getInstance().getRecordedExceptions().get(0).getMessage());
        assertFalse(MagicRampagePlayGameActivity.signedIn);
    }

    @Test
    public void aRefusedLoginShowsTheTaggedToastAndRecordsTheCategory() throws Exception {
        MagicRampageActivity activity = start();
        // A validated network with no player set gives tag 1n and the longer failure message; the
        // wait covers both the toast and the recorded exception.
        online(true);
        script("login google");
        until(() -> ShadowToast.getLatestToast() != null && FirebaseCrashlytics.getInstance().getRecordedExceptions().size() > 0);
        assertEquals("[1n] " + activity.getString(R.string.sign_in_failed_ex), ShadowToast.getTextOfLatestToast());
        List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        Throwable last = recorded.get(recorded.size() - 1);
        assertTrue(last instanceof SignInDiagnostics.SignInFailedException);
        assertTrue(last.getMessage(), last.getMessage().startsWith("[1n] Sign in failed: taskSuccessful=true, resultAuthenticated=false"));
        assertNull(SignInDiagnostics.signInCheck);
    }

    @Test
    public void failuresInsideTheSignInListenersShowTheirOwnTags() throws Exception {
        MagicRampageActivity activity = start();
        // The listeners are called directly with finished tasks. A failed player-id task shows tag
        // 0 with the plain message, and an interactive listener given a result that is not an auth
        // result shows tag 2.
        SignInResultListener interactive = new SignInResultListener(activity, new SignInAttempt());
        new PlayerIdSignInListener(new CallbackHolder(14, interactive)).onComplete(Tasks.forException(new IllegalStateException("no player")));
        assertEquals("[0] " + activity.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        interactive.onComplete(Tasks.forResult("not an auth result"));
        assertEquals("[2] " + activity.getString(R.string.sign_in_failed_ex), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // With no attempt passed, the same failure shows no toast, yet it is still recorded, which
        // makes three recorded exceptions in all.
        new SignInResultListener(activity, null).onComplete(Tasks.forResult("not an auth result"));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(3, FirebaseCrashlytics.getInstance().getRecordedExceptions().size());
    }

    @Test
    public void afterSignInTheTokenIsPostedAPendingUnlockSentAndARootedDeviceReported() throws Exception {
        // test-keys among the build tags is what the suspect post reports as a rooted device.
        ShadowBuild.setTags("release-keys,test-keys");
        // With the Play Pass flag set, sign-in is expected to unlock the buyer achievement.
        app().getSharedPreferences("MagicRampageCloudPrefs", 0).edit().putBoolean("playPassUser", true).commit();
        player("p-7", "Bob");
        MagicRampageActivity activity = start();
        String info = posts("player/information/").get(0);
        assertTrue(info, info.contains("\"network_id\":\"p-7\""));
        // The posted token must equal what the messaging instance reports.
        assertTrue(info, info.contains("\"notification_token\":\"" + FirebaseMessaging.getInstance().a() + "\""));
        assertTrue(PlayGamesStandIn.isAchievementUnlocked(AchievementState.BUYER_ACHIEVEMENT_ID));
        String suspect = posts("player/suspect/").get(0);
        assertTrue(suspect, suspect.contains("\"motive\":\"Player is running on a rooted device\""));

        // The next sign-in loads the achievements and finds the buyer one.
        assertEquals("", shared(SD + "hasAnyPurchase"));
        // The second start loads achievements, finds the buyer one and sets hasAnyPurchase and the
        // buyer stat.
        start();
        assertEquals("true", shared(SD + "hasAnyPurchase"));
        assertTrue(activity.getSharedPreferences("MagicRampageCloudPrefs", 0).getBoolean("playerStatsBuyer", false));
    }

    @Test
    public void logoutWritesTheLoggedOutValues() throws Exception {
        app().getSharedPreferences("MagicRampageCloudPrefs", 0).edit()
                .putString("purchases-purchasesListOrderIdAndSku-v2", "GPA.1:chest_aa").commit();
        player("p-7", "Bob");
        MagicRampageActivity activity = start();
        // A rank is set first so the reset can be seen as a write of "0" rather than an untouched
        // key.
        engineWrites(SD + "player.rank", "12");
        assertEquals("GPA.1:chest_aa", shared(SD + "purchasesListOrderIdSku"));
        script("logout");
        frames(2);
        assertEquals("false", shared(SD + "login.loggedIn"));
        for (String key : new String[] {"login.playerName", "login.networkId", "playerInternalId", "purchasesListOrderIdSku"}) {
            assertEquals(key, "", shared(SD + key));
        }
        for (String key : new String[] {"player.rank", "pendingChallenges", "newFriends", "newChallengeResults"}) {
            assertEquals(key, "0", shared(SD + key));
        }
        // The stored list is overwritten with an empty string, not removed; a removed key would
        // return the null default.
        assertEquals("", activity.getSharedPreferences("MagicRampageCloudPrefs", 0).getString("purchases-purchasesListOrderIdAndSku-v2", null));
    }

    @Test
    public void signedInGamesCommandsReachTheGamesServiceAndOpenItsScreens() throws Exception {
        player("p-7", "Bob");
        MagicRampageActivity activity = start();
        // The event count ends at 3 because only the positive increment is applied; 0 and -2 add
        // nothing.
        script("unlock ach_1", "score board_1 1500", "log_gpg ev_1 3", "log_gpg ev_1 0", "log_gpg ev_1 -2",
                "openLeaderboards", "openAchievements");
        frames(9);
        assertTrue(PlayGamesStandIn.isAchievementUnlocked("ach_1"));
        assertEquals(List.of(1500L), PlayGamesStandIn.getScores("board_1"));
        assertEquals(3, PlayGamesStandIn.getEventCount("ev_1"));
        Set<String> screens = new HashSet<>();
        // Each screen must be started for a result with the launcher's request code; collecting
        // the actions in a set makes the check independent of start order.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertEquals(activity.activityResultLauncher.requestCode, started.requestCode);
            screens.add(started.intent.getAction());
        }
        assertEquals(Set.of(PlayGamesStandIn.ACTION_SHOW_LEADERBOARDS, PlayGamesStandIn.ACTION_SHOW_ACHIEVEMENTS), screens);

        // A suspect's scores are withheld; a cheater's unlocks and scores too.
        engineWrites(SD + "suspect", "true");
        // With suspect set, the score is withheld but the unlock still goes through. Once cheater
        // is also set, both are withheld, so board_1 keeps only 1500.
        script("score board_1 99", "unlock ach_2");
        frames(4);
        engineWrites(SD + "cheater", "true");
        script("unlock ach_3", "score board_1 98");
        frames(4);
        assertEquals(List.of(1500L), PlayGamesStandIn.getScores("board_1"));
        assertTrue(PlayGamesStandIn.isAchievementUnlocked("ach_2"));
        assertFalse(PlayGamesStandIn.isAchievementUnlocked("ach_3"));
    }

    @Test
    public void signedOutTheGamesScreensAreNotOpenedByTheGameHandler() throws Exception {
        MagicRampageActivity activity = start();
        // Returning false means the handler does not take these commands while signed out.
        assertFalse(activity.gameCommandHandler.execute("openLeaderboards", new String[] {"openLeaderboards"}));
        assertFalse(activity.gameCommandHandler.execute("openAchievements", new String[] {"openAchievements"}));
        script("openLeaderboards", "openAchievements", "unlock ach_1");
        // The old listener after them asks for a sign-in instead, which fails without a player.
        until(() -> FirebaseCrashlytics.getInstance().getRecordedExceptions().stream()
                .filter(t -> t instanceof SignInDiagnostics.SignInFailedException).count() == 2);
        // None of the started intents may be a Play Games screen.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(started.getAction(), started.getAction().startsWith("com.google.android.gms.games.SHOW"));
        }
        assertTrue(PlayGamesStandIn.getUnlockedAchievements().isEmpty());
    }

    @Test
    public void analyticsCommandsReachTheAnalyticsWithStatusAndVersion() throws Exception {
        start();
        // Eight commands yield only seven events: "seven" is not a number, so the last command
        // records a NumberFormatException instead of logging progress.
        script("logFirebaseEvent shop_open 2.5", "logCampaignProgress 7", "logCompetitiveLevelUp 3",
                "logCompetitiveMatchEnd mage knight", "logHighRankedCompetitiveMatchEnd rogue mage",
                "logCompetitiveRandomMatchPicked hard", "logStart2PVersusMatch", "logCampaignProgress seven");
        frames(10);
        String v = EthanonActivity.getVersionName();
        assertEquals(List.of(
                "shop_open {value=2.5}",
                "progress_incremented {progress=7}",
                "level_up {level=3}",
                "competitive_match_end {defeatedClass=knight, playerStatus=default, version=" + v + ", victoriousClass=mage}",
                "competitive_high_rank_match_end {defeatedClass=mage, version=" + v + ", victoriousClass=rogue}",
                "random_match_picked {difficulty=hard}",
                "start_2pversus_match {playerStatus=default, version=" + v + "}"), events());
        List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        assertTrue(recorded.get(recorded.size() - 1) instanceof NumberFormatException);
    }

    @Test
    public void playPassOpensItsPageAndVitalPermissionsAreAcknowledged() throws Exception {
        MagicRampageActivity activity = start();
        script("playPass");
        frames(2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/about/play-pass/", opened.getDataString());
        // Returning true means the handler accepts the vital-permissions command.
        assertTrue(activity.gameCommandHandler.execute("request_vital_permissions", new String[] {"request_vital_permissions"}));
    }

    @Test
    public void cheaterFlagAndSuspectCommandMarkThePlayer() throws Exception {
        player("p-7", "Bob");
        MagicRampageActivity activity = start();
        // A plain write over the secured flag makes it invalid: that marks a cheater.
        GS2DJNI.setSecuredSharedData_safe(SD + "cheater", "false");
        // After the plain write, the engine has to set the ad highlight flag and the interstitial
        // start level; shouldHighlightAdPath is blanked first so its later "true" is new.
        engineWrites(SD + "cheater", "false");
        engineWrites(SD + "shouldHighlightAdPath", "");
        // The floor ad unit can only be changed once an ad provider exists, so the test waits for
        // one.
        until(() -> AdManager.adProvider != null);
        AdMobAdProvider.setInterstitialAdUnit("floor-unit");
        script("logStart2PVersusMatch");
        frames(2);
        assertEquals("start_2pversus_match {playerStatus=cheater, version=" + EthanonActivity.getVersionName() + "}", events().get(0));
        assertEquals("true", shared(SD + "cheater"));
        assertEquals("true", shared(SD + "shouldHighlightAdPath"));
        assertEquals("2", shared(SD + "firstLevelForInterstitialAds"));
        assertTrue(activity.getSharedPreferences("MagicRampageGooglePlayPrefs", 0).getBoolean("cheaterSPKey", false));
        // Marking a cheater must also drop the floor interstitial unit.
        assertTrue(AdMobAdProvider.hasNoFloorInterstitialAdUnit());

        // A suspect command posts the stored reason with the player's id, then clears the reason.
        engineWrites(SD + "suspectReason", "speed hack");
        script("suspect");
        String post = posts("player/suspect/").get(0);
        assertTrue(post, post.contains("\"motive\":\"speed hack\""));
        assertTrue(post, post.contains("\"network_id\":\"p-7\""));
        assertEquals("true", shared(SD + "suspect"));
        // until does not assert, so the assertion below reports a reason that is never cleared.
        until(() -> shared(SD + "suspectReason").isEmpty());
        assertEquals("", shared(SD + "suspectReason"));
    }

    @Test
    public void aRefreshedTokenIsStoredForTheNextPost() throws Exception {
        // A token received before sign-in must be stored and used in the next information post.
        Robolectric.buildService(MRFirebaseInstanceIdService.class).create().get().onNewToken("fresh-token");
        player("p-9", "Cid");
        start();
        String info = posts("player/information/").get(0);
        assertTrue(info, info.contains("\"notification_token\":\"fresh-token\""));
        assertTrue(info, info.contains("\"network_id\":\"p-9\""));
    }

    // ---- rules ----

    @Test
    public void describeExceptionNamesTheStatusOfAnApiException() {
        // A null exception is described as the string "null".
        assertEquals("null", MagicRampagePlayGameActivity.describeException(null));
        assertEquals("java.lang.IllegalStateException: gone",
                MagicRampagePlayGameActivity.describeException(new IllegalStateException("gone")));
        // An ApiException is described by its status code, the code's name and its message.
        assertEquals("ApiException statusCode=7 (NETWORK_ERROR) message=7: offline",
                MagicRampagePlayGameActivity.describeException(new ApiException(new Status(7, "offline"))));
    }

    @Test
    public void theFailureReasonFollowsItsOrder() throws Exception {
        MagicRampageActivity activity = start();
        String plain = activity.getString(R.string.sign_in_failed);
        String other = activity.getString(R.string.sign_in_failed_ex);
        online(true);
        // The category follows the order shown by these cases. An untrusted certificate gives 1x
        // even when offline. An ApiException gives 1e plus its status code, with the plain message
        // for code 7 and the longer one for code 8, and any other exception gives 1e. With no
        // exception, an offline device gives 1o, a shown picker gives 1p, and otherwise the tag is
        // 1n.
        assertEquals("[1x] " + other, failure(activity, false, new ApiException(new Status(7)), true));
        assertEquals("[1e7] " + plain, failure(activity, null, new ApiException(new Status(7)), true));
        assertEquals("[1e8] " + other, failure(activity, true, new ApiException(new Status(8)), true));
        assertEquals("[1e] " + other, failure(activity, null, new RuntimeException("x"), true));
        assertEquals("[1p] " + other, failure(activity, null, null, true));
        assertEquals("[1n] " + other, failure(activity, null, null, false));
        online(false);
        assertEquals("[1o] " + plain, failure(activity, null, null, true));
        assertEquals("[1x] " + other, failure(activity, false, null, true));
        List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        // The second-last record is the offline case; its message carries the picker flag, the
        // online flag and the 5 ms passed to the reporter.
        assertTrue(recorded.get(recorded.size() - 2).getMessage().startsWith("[1o] failed, pickerShown=true, online=false, elapsedMs=5"));
    }

    /**
     * When unvalidated, no capability is set at all, so the reporter sees the device as offline.
     */
    private void online(boolean validated) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (validated) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Sets certificate trust, runs the reporter on this thread through run rather than on a new
     * thread, and returns the latest toast text.
     */
    private String failure(MagicRampageActivity activity, Boolean trusted, Exception e, boolean picker) {
        SignInDiagnostics.certificateTrusted = trusted;
        new SignInFailureReporter(app(), e, picker, activity, "failed", 5).run();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theCertificateHashIsUppercaseHex() throws Exception {
        // The hash of "abc" must come out as the standard SHA-256 digest in uppercase hex.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
                SignInDiagnostics.sha256Hex("abc".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void cheaterGoesBeforeSuspect() throws Exception {
        // Status is "suspect" when only suspect is set and turns to "cheater" once cheater is set,
        // even with suspect still set.
        MagicRampageActivity activity = start();
        engineWrites(SD + "suspect", "true");
        assertEquals("suspect", GameCommandHandler.getPlayerStatus(activity));
        engineWrites(SD + "cheater", "true");
        assertEquals("cheater", GameCommandHandler.getPlayerStatus(activity));
        // An empty flag keeps the saved answer; "false" clears it.
        GS2DJNI.setSecuredSharedData_safe(SD + "cheater", "");
        assertEquals("cheater", GameCommandHandler.getPlayerStatus(activity));
        GS2DJNI.setSecuredSharedData_safe(SD + "cheater", "false");
        // With cheater cleared and suspect written as "yes" instead of "true", the status falls
        // back to "default".
        engineWrites(SD + "suspect", "yes");
        assertEquals("default", GameCommandHandler.getPlayerStatus(activity));
    }

    @Test
    public void commandsWithMissingArgumentsAreRecordedAndTheGameGoesOn() throws Exception {
        player("p-7", "Bob");
        MagicRampageActivity activity = start();
        RecordingLogger logger = new RecordingLogger();
        // The recording logger collects exceptions that the key-event path reports for bad
        // commands.
        KeyEventListener.setExceptionLogger(logger);
        // Every command but playPass lacks an argument. The three analytics commands are recorded
        // as index exceptions and log no events, the games commands change nothing, and playPass
        // still opens its page, so later commands keep running.
        script("logFirebaseEvent shop_open", "logCompetitiveMatchEnd mage", "logHighRankedCompetitiveMatchEnd mage",
                "score board_1", "log_gpg ev_1", "unlock", "playPass");
        frames(9);
        assertTrue(FirebaseAnalytics.getLoggedEvents().isEmpty());
        long recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions().stream()
                .filter(t -> t instanceof ArrayIndexOutOfBoundsException).count();
        assertEquals(3, recorded);
        assertTrue(PlayGamesStandIn.getScores("board_1").isEmpty());
        assertEquals(0, PlayGamesStandIn.getEventCount("ev_1"));
        assertTrue(PlayGamesStandIn.getUnlockedAchievements().isEmpty());
        assertFalse(logger.exceptions.isEmpty());
        assertEquals("https://play.google.com/about/play-pass/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
