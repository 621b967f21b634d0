package com.talvofen.magicrampage;

import static net.ixsabex.gs2d.EngineTestSupport.apiServer;
import static net.ixsabex.gs2d.EngineTestSupport.engineLines;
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

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import com.google.android.gms.games.PlayGamesStandIn;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obrerex.base.magicrampage.MagicRampageBaseActivity;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdManager;
import unnamed.SignInAttempt;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Prefix of the engine's login keys; setUp and the silent sign-in test append loggedIn,
     * networkId and playerName to it.
     */
    private static final String LOGIN = "com.obrerex.magicrampage.login.";

    /**
     * A fresh engine log for each test; engineLines reads it back to check which calls the engine
     * received and in what order.
     */
    private File engineLog;
    /**
     * Local API server URL; the start test expects the activity to publish exactly this value as
     * its API base URL and as engine data.
     */
    private String api;
    /**
     * One crash-reporter instance serves every test, so setUp must reset it or recorded
     * exceptions, logs and keys from an earlier test could satisfy this test's assertions.
     */
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Before
    public void setUp() throws Exception {
        engineLog = newEngineLog();
        api = apiServer();
        // Drops any engine command script left from an earlier test, so the engine runs only the
        // commands this test sets through script.
        System.clearProperty("gs2d.script");
        crashlytics.reset();
        PlayGamesStandIn.reset();
        // The signed-in flag is static and survives the activity; without this reset an earlier
        // sign-in would decide the signed-out assertions.
        MagicRampagePlayGameActivity.signedIn = false;
        SignInDiagnostics.signInCheck = null;
        SignInDiagnostics.certificateTrusted = null;
        AdManager.consentFormShown = false;
        // The login keys are written as empty strings, not removed, because the silent sign-in
        // test compares loggedIn against "".
        for (String key : new String[] {"loggedIn", "networkId", "playerName"}) {
            engineWrites(LOGIN + key, "");
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("gs2d.script");
        System.clearProperty(PlayGamesStandIn.PROPERTY_PLAYER_ID);
        System.clearProperty(PlayGamesStandIn.PROPERTY_PLAYER_NAME);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void player(String id, String name) {
        System.setProperty(PlayGamesStandIn.PROPERTY_PLAYER_ID, id);
        System.setProperty(PlayGamesStandIn.PROPERTY_PLAYER_NAME, name);
    }

    /** Waits for the program's thread of that name, if it runs. */
    private static void join(String threadName) throws InterruptedException {
        // Matches live threads by name; if the thread has already ended, none matches and the call
        // returns at once. Each join waits at most five seconds, so a hung thread only delays the
        // test and the later assertions report it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(threadName)) {
                thread.join(5000);
            }
        }
    }

    /** Pumps frames until the condition holds (at most about three seconds). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of one frame plus a 10 ms sleep bound the wait at about three seconds; the
        // sleep gives background threads time to post work that the next frame picks up.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            frames(1);
            Thread.sleep(10);
        }
        // Checking again after the loop makes a timeout fail here rather than at some later, less
        // telling assertion.
        assertTrue(condition.getAsBoolean());
    }

    private static ActivityController<MagicRampageActivity> launch() throws InterruptedException {
        ActivityController<MagicRampageActivity> controller = Robolectric.buildActivity(MagicRampageActivity.class).setup();
        // Sign-in results are handled on a thread named PlayGameListener; joining it before one
        // frame lets that frame pass the results into the engine data.
        join("PlayGameListener");
        frames(1);
        return controller;
    }

    @Test
    public void startRegistersTheListenersOfTheMapAndEachServesItsCommand() throws Exception {
        // A stored purchase list must be copied into engine data at start, as the
        // purchasesListOrderIdSku assertion below checks.
        prefs("MagicRampageCloudPrefs").edit().putString("purchases-purchasesListOrderIdAndSku-v2", "GPA.1:chest_aa").commit();
        player("p1", "Ann");
        ActivityController<MagicRampageActivity> controller = launch();
        MagicRampageActivity activity = controller.get();

        assertEquals("true", shared("com.obrerex.magicrampage.competitiveModeEnabled"));
        assertEquals("true", shared("com.obrerex.magicrampage.login.blockLoggingOut"));
        assertEquals("googleplaygame", shared("com.magicrampage.socialPlatformName"));
        assertEquals(api, MagicRampageBaseActivity.API_BASE_URL);
        assertEquals(api, shared("com.magicrampage.baseApiUrl"));
        assertEquals("GPA.1:chest_aa", shared("com.obrerex.magicrampage.purchasesListOrderIdSku"));

        // These commands run over the following frames. Two of them start activities, the
        // analytics command with a bad argument must be recorded as an exception, the consumable
        // purchase must end as failed, news is fetched from the API server, and suspect sets the
        // suspect flag.
        script("open_url https://example.org/news", "flurry level_end broken", "playPass", "findFriend",
                "requestConsumablePurchase chest_aa", "getDataFromUrl news news/", "open_privacy_settings", "suspect");
        // The news fetch is asynchronous, so the test waits for its status and then runs extra
        // frames for the remaining commands.
        until(() -> shared("newsStatus").equals("success"));
        frames(8);

        // Exactly two browser intents are expected here: the Play Pass page and the scripted URL.
        assertEquals("https://play.google.com/about/play-pass/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // The malformed analytics command has to surface as a recorded index exception while the
        // frames keep running.
        assertTrue(crashlytics.getRecordedExceptions().stream().anyMatch(e -> e instanceof ArrayIndexOutOfBoundsException));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("failed", shared("com.obrerex.transactionstatus.chest_aa"));
        assertTrue(shared("news").contains("\"path\":\"/api/news/\""));
        assertEquals("false", shared("com.obrerex.magicrampage.privacyOptionsAvailable"));
        assertEquals("true", shared("com.obrerex.magicrampage.suspect"));

        // Tearing the activity down must suspend audio after the earlier resume and must reach the
        // engine's destroy call.
        controller.pause().stop().destroy();
        List<String> lines = engineLines(engineLog, "audioSuspend");
        assertTrue(lines.indexOf("resume") < lines.indexOf("audioSuspend"));
        assertTrue(engineLines(engineLog, "destroy").contains("destroy"));
    }

    @Test
    public void theTvEntryRendersAt720pAsAConsoleWithLocalMultiplayer() throws Exception {
        // No sign-in wait is needed here; the assertions run straight after setup, so the 1280x720
        // resize and the console flags must already be written during creation and resume.
        Robolectric.buildActivity(MagicRampageTVActivity.class).setup();
        assertTrue(engineLines(engineLog, "resize 1280x720").contains("resize 1280x720"));
        assertEquals("true", shared("com.obrerex.magicrampage.forceConsoleMode"));
        assertEquals("true", shared("com.obrerex.magicrampage.localMultiplayerEnabled"));
        assertEquals("googletv", shared("com.obrerex.subplatform"));
    }

    @Test
    public void silentSignInFailsQuietlyWithoutAPlayerAndPublishesOneThatIsSet() throws Exception {
        launch();
        frames(2);
        assertFalse(MagicRampagePlayGameActivity.signedIn);
        assertEquals("", shared(LOGIN + "loggedIn"));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(crashlytics.getLogs().contains("Silently sign in failed: taskSuccessful=true, resultAuthenticated=false"));

        // A second launch with a player set shows that the same silent path publishes the id, name
        // and loggedIn and tags crash reports with the id.
        player("g123", "Ann");
        launch();
        frames(2);
        assertEquals("g123", shared(LOGIN + "networkId"));
        assertEquals("Ann", shared(LOGIN + "playerName"));
        assertEquals("true", shared(LOGIN + "loggedIn"));
        assertTrue(MagicRampagePlayGameActivity.signedIn);
        assertEquals("g123", crashlytics.getUserId());
        assertNull(ShadowToast.getLatestToast());
    }

    private static void install(String packageName, String versionName) {
        // A package with only a name and a version is enough for the diagnostics to report that
        // version.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void diagnosticsAtCreateBecomeCrashReportKeys() throws Exception {
        install("com.google.android.gms", "24.1.0");
        install("com.google.android.play.games", "2024.05");
        Context app = RuntimeEnvironment.getApplication();
        // Installer and initiator are the same package here, so the key holds the plain name; the
        // next test shows the "initiated by" form when they differ.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        launch();
        // Device facts are gathered on a thread named SignInDeviceFacts, so the keys are read only
        // after joining it.
        join("SignInDeviceFacts");
        assertEquals("24.1.0", crashlytics.getCustomKeys().get("gms_version"));
        assertEquals("2024.05", crashlytics.getCustomKeys().get("play_games_app"));
        assertEquals("com.android.vending", crashlytics.getCustomKeys().get("pgs_installer"));
        // No signing info was set on the app, so the certificate key reads none.
        assertEquals("none", crashlytics.getCustomKeys().get("pgs_certificate"));
        assertTrue(crashlytics.getLogs().contains("GMSCore version: 24.1.0"));
    }

    @Test
    public void anUnknownCertificateIsNamedByItsHashAndAnInstallerByItsInitiator() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app's own package info is edited in place so that the diagnostics read this single
        // signature.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Signature signature = new Signature(new byte[] {1, 2, 3});
        own.signingInfo = new SigningInfo();
        shadowOf(own.signingInfo).setSignatures(new Signature[] {signature});
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.shell", "com.android.packageinstaller");
        launch();
        join("SignInDeviceFacts");
        String hash = SignInDiagnostics.sha256Hex(new byte[] {1, 2, 3});
        // An unknown signature is named "other:" plus the first 8 characters of its SHA-256 hex,
        // and the certificate is marked untrusted.
        assertEquals("other:" + hash.substring(0, 8), crashlytics.getCustomKeys().get("pgs_certificate"));
        assertEquals(Boolean.FALSE, SignInDiagnostics.certificateTrusted);
        assertEquals("com.android.packageinstaller (initiated by com.android.shell)", crashlytics.getCustomKeys().get("pgs_installer"));
    }

    /** Sends "login google" as the engine does, then lets the failure reporter finish. */
    private static void failInteractiveSignIn(ActivityController<MagicRampageActivity> controller, boolean pauseFirst)
            throws InterruptedException {
        // dispatchCommands runs the command on this thread. signInCheck is captured straight away
        // because it is cleared once the failure is reported.
        controller.get().dispatchCommands("login google");
        SignInAttempt attempt = SignInDiagnostics.signInCheck;
        // Pausing while the sign-in is pending is what marks the picker as shown; without the
        // pause, pickerShown stays false.
        if (pauseFirst) {
            controller.pause();
        }
        assertEquals(pauseFirst, attempt.pickerShown);
        // Frames let the failing sign-in complete, then the SignInFailure thread is joined and one
        // more frame runs before the attempt is checked as finished and no longer pending.
        frames(2);
        join("SignInFailure");
        frames(1);
        assertTrue(attempt.finished);
        assertNull(SignInDiagnostics.signInCheck);
    }

    /**
     * Internet is always set here and only the validated capability varies, unlike the helper of
     * the same name in PlayGamesTest.
     */
    private static void online(boolean validated) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void pausingWhileAnInteractiveSignInIsPendingMarksItsCheckPaused() throws Exception {
        online(true);
        failInteractiveSignIn(launch(), true);
        // A paused attempt on a validated network is reported as category 1p with pickerShown
        // true, and the toast carries the same tag.
        assertEquals("1p", crashlytics.getCustomKeys().get("pgs_last_failure"));
        assertEquals("true", crashlytics.getCustomKeys().get("pgs_picker_shown"));
        assertEquals("[1p] Could not sign in to Play Games. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionResultClearsTheFlagOrSendsToSettingsOrWarns() throws Exception {
        MagicRampageActivity activity = launch().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        SharedPreferences cloud = prefs("MagicRampageCloudPrefs");
        cloud.edit().putBoolean("flagExternalStorageNeverAskAgain", true).commit();
        // A grant clears the never-ask-again flag and shows no dialog.
        activity.onRequestPermissionsResult(33, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(cloud.getBoolean("flagExternalStorageNeverAskAgain", true));
        assertNull(ShadowDialog.getLatestDialog());

        PackageManager pm = activity.getPackageManager();
        // A denial while a rationale may still be shown gives only a toast and no dialog.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(33, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is needed to keep your saved games.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A denial without a rationale is stored as never-ask-again and shows a dialog. Its
        // positive button opens this app's details page in settings, and no other activity is
        // started.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(33, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(cloud.getBoolean("flagExternalStorageNeverAskAgain", false));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
