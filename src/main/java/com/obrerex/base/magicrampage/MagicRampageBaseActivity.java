/*
 * Extends the engine activity to prepare the device mode, keep the system bars hidden and pass
 * script exceptions and native logs to the crash logger. At creation it publishes PC, console and
 * touch flags into engine shared data. It then hides the bars with the newer insets controller or
 * the older immersive flags, chosen by API level, and hides them again each time focus returns.
 * Every frame it drains three shared-data log channels, logs new error and warning text, and saves
 * the distinct exceptions and errors into a private preferences file. On each pause and resume
 * those saved lists are wrapped in exceptions, logged and emptied.
 */
package com.obrerex.base.magicrampage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.HashSet;
import java.util.Set;

import net.ixsabex.ethanon.EthanonActivity;
import net.ixsabex.gs2d.GS2DJNI;
import net.ixsabex.gs2d.io.DefaultCommandListener;
import net.ixsabex.gs2d.io.KeyEventListener;

public class MagicRampageBaseActivity extends EthanonActivity {
    public static final String ARG_REQUEST_SUCCESS = "success";
    public static final String ARG_REQUEST_FAILED = "failed";
    public static final String ARG_REQUEST_CANCELED = "canceled";
    public static final String ARG_REQUEST_WAITING = "waiting";
    /**
     * Engine shared-data keys; onCreate sets the three force keys to "true" from the device
     * checks.
     */
    public static final String SD_SUBPLATFORM = "com.obrerex.subplatform";
    public static final String SD_LOCAL_MULTIPLAYER_ENABLED = "com.obrerex.magicrampage.localMultiplayerEnabled";
    public static final String SD_CHALLENGE_FRIEND_ENABLED = "com.obrerex.magicrampage.challengeFriendEnabled";
    public static final String SD_COMPETITIVE_MODE_ENABLED = "com.obrerex.magicrampage.competitiveModeEnabled";
    public static final String SD_FORCE_CONSOLE_MODE = "com.obrerex.magicrampage.forceConsoleMode";
    public static final String SD_FORCE_DESKTOP_MODE = "com.obrerex.magicrampage.forceDesktopMode";
    public static final String SD_FORCE_TOUCH_CONTROLS = "com.obrerex.magicrampage.forceTouchControls";
    public static final String API_PRODUCTION_URL = "https://api.game.example/api/";
    public static final String API_HOMOLOG_URL = "https://apihomolog.game.example/api/";
    /**
     * Mutable global base for API requests; RequestReceiver loads a saved value into it, switches
     * it between the production and homolog constants and publishes it to the engine.
     */
    public static String API_BASE_URL = API_PRODUCTION_URL;

    /**
     * getValue and setValue both open this preferences file, so the saved log lists are only found
     * while both use the same name.
     */
    private static final String PREFS_NAME = "MagicRampageBaseActiviyPrefs";
    /**
     * Shared-data key for script exception text, read and cleared each frame.
     */
    private static final String SCRIPT_EXCEPTION_LOG_SHARED_DATA_KEY = "com.obrerex.scriptExceptions";
    /**
     * Preference keys for the saved lists, which are kept until the next pause or resume report.
     */
    private static final String SP_ANGELSCRIPTS_EXCEPTIONS_LIST = "AngelScriptsExceptionsList";
    private static final String SP_NATIVE_ERROR_LOG_LIST = "ErrorLogsList";
    /**
     * Shared-data keys for concatenated native errors and warnings, also read and cleared each
     * frame.
     */
    private static final String CONCATENATED_ERROR_LOGS_SHARED_DATA_KEY = "com.obrerex.concatenatedErrorLogs";
    private static final String CONCATENATED_WARNING_LOGS_SHARED_DATA_KEY = "com.obrerex.concatenatedWarningLogs";

    /**
     * Distinct exception texts seen by this instance; they suppress repeats and rebuild the saved
     * list in full, and are never emptied, so after a report clears the saved list the next new
     * entry rewrites it with every earlier entry as well.
     */
    private final Set<String> exceptionsPosted = new HashSet<>();
    /**
     * Holds both error and warning texts, so either kind suppresses an identical later one.
     */
    private final Set<String> errorLogsPosted = new HashSet<>();

    /**
     * Returns "" when the key was never set, which the report step treats as nothing to send.
     */
    public static String getValue(Activity activity, String key) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * True if either ARC system feature is present.
     */
    public static boolean isChromebook(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        return packageManager.hasSystemFeature("org.chromium.arc.device_management") ||
                packageManager.hasSystemFeature("org.chromium.arc");
    }

    /**
     * PC mode needs both the HPE_EXPERIENCE feature and a QWERTY hardware keyboard; for example,
     * the feature with KEYBOARD_NOKEYS gives false unless the device also counts as a Chromebook,
     * which alone is enough.
     */
    public static boolean isInPcMode(Activity activity) {
        int hardwareKeyboard = activity.getResources().getConfiguration().keyboard;
        boolean hasPcModeFeature = activity.getPackageManager().
                hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");

        boolean isInPcMode = hasPcModeFeature && hardwareKeyboard == Configuration.KEYBOARD_QWERTY;
        return isInPcMode || isChromebook(activity);
    }

    /**
     * Checks for distinct multitouch, which onCreate combines with the Chromebook check to force
     * touch controls.
     */
    public static boolean isMultitouchAvailable(Activity activity) {

        PackageManager packageManager = activity.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
    }

    /**
     * Reports each list saved by verifyScriptExceptionAndErrorLogs as one exception, prefixed by
     * getLogExceptionExtraData, then empties it so it is not reported twice; an empty list sends
     * nothing.
     */
    private void postAngelScriptExceptionsAndErrorLogs(){
        String angelScriptExceptionList = getValue(this, SP_ANGELSCRIPTS_EXCEPTIONS_LIST);
        if (!angelScriptExceptionList.isEmpty()) {
            Exception angelScriptErrorList = new AngelScriptErrorRecordException(getLogExceptionExtraData() + "\nAngelScript exception found:\n" + angelScriptExceptionList);
            KeyEventListener.logException(angelScriptErrorList);
            setValue(this, SP_ANGELSCRIPTS_EXCEPTIONS_LIST, "");
        }

        String nativeLogErrorList = getValue(this, SP_NATIVE_ERROR_LOG_LIST);
        if (!nativeLogErrorList.isEmpty()) {
            Exception nativeErrorLogs = new AngelScriptLogRecordException(getLogExceptionExtraData() + "\nNative error logs found:\n" + nativeLogErrorList);
            KeyEventListener.logException(nativeErrorLogs);
            setValue(this, SP_NATIVE_ERROR_LOG_LIST, "");
        }
    }

    /**
     * apply writes to disk in the background, but a following getValue on the same file already
     * sees the new value.
     */
    public static void setValue(Activity activity, String key, String value) {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Android 11 and later path: lets content draw behind the bars, hides the status and
     * navigation bars and lets a swipe show them briefly; does nothing when the window has no
     * insets controller.
     */
    private void setupBarsBehaviour() {
        Window window = getWindow();

        window.setDecorFitsSystemWindows(false);
        WindowInsetsController windowInsetsController = window.getInsetsController();

        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /**
     * Older path using the deprecated visibility flags; sticky immersive hides the bars, and the
     * LAYOUT flags keep the layout from shifting when they reappear.
     */
    private void setupImmersiveMode() {

        View decorView = getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Each channel is read and then cleared at once, so one shared-data value is handled only
     * once; text equal to an earlier entry is also ignored through the posted sets.
     */
    private void verifyScriptExceptionAndErrorLogs() {
        String exceptionLog = GS2DJNI.getSharedData_safe(SCRIPT_EXCEPTION_LOG_SHARED_DATA_KEY, "");
        GS2DJNI.setSharedData_safe(SCRIPT_EXCEPTION_LOG_SHARED_DATA_KEY, "");
        if (!exceptionLog.isEmpty() && !exceptionsPosted.contains(exceptionLog)) {
            exceptionsPosted.add(exceptionLog);
            StringBuilder buffer = new StringBuilder();
            for (String e : exceptionsPosted) {
                buffer.append(e);
                buffer.append("____________\n\n");
            }
            // The whole list is rewritten from the set, in HashSet iteration order, with the
            // separator line after each entry.
            setValue(this, SP_ANGELSCRIPTS_EXCEPTIONS_LIST, buffer.toString());
        }

        String errorLog = GS2DJNI.getSharedData_safe(CONCATENATED_ERROR_LOGS_SHARED_DATA_KEY, "");
        GS2DJNI.setSharedData_safe(CONCATENATED_ERROR_LOGS_SHARED_DATA_KEY, "");
        if (!errorLog.isEmpty() && !errorLogsPosted.contains(errorLog)) {
            errorLogsPosted.add(errorLog);

            // Errors go to the logger at once and are also saved for the next exception report.
            KeyEventListener.getExceptionLogger().log(errorLog);

            StringBuilder buffer = new StringBuilder();
            for (String e : errorLogsPosted) {
                buffer.append(e);
                buffer.append("____________\n\n");
            }
            setValue(this, SP_NATIVE_ERROR_LOG_LIST, buffer.toString());
        }

        // Warnings are only logged, never saved, and share the error set, so a warning identical
        // to an earlier error is skipped.
        String warningLog = GS2DJNI.getSharedData_safe(CONCATENATED_WARNING_LOGS_SHARED_DATA_KEY, "");
        GS2DJNI.setSharedData_safe(CONCATENATED_WARNING_LOGS_SHARED_DATA_KEY, "");
        if (!warningLog.isEmpty() && !errorLogsPosted.contains(warningLog)) {
            errorLogsPosted.add(warningLog);

            KeyEventListener.getExceptionLogger().log(warningLog);
        }
    }

    /**
     * Subclasses can override this to prefix every saved-list report with extra context; here the
     * prefix is empty.
     */
    protected String getLogExceptionExtraData() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // These flags are published before super.onCreate runs.
        if (isInPcMode(this)) {
            GS2DJNI.setSharedData_safe(SD_FORCE_CONSOLE_MODE, "true");
            GS2DJNI.setSharedData_safe(SD_FORCE_DESKTOP_MODE, "true");
        }

        // Touch controls are forced only on a Chromebook that reports distinct multitouch.
        if (isChromebook(this) && isMultitouchAvailable(this)) {
            GS2DJNI.setSharedData_safe(SD_FORCE_TOUCH_CONTROLS, "true");
        }

        super.onCreate(savedInstanceState);

        // On R and later the bar setup is posted to the decor view's queue, so it runs after
        // onCreate returns; older versions set the flags directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            MagicRampageBaseActivity activity = this;

            getWindow().getDecorView().post(() -> activity.setupBarsBehaviour());
        } else {
            setupImmersiveMode();
        }
    }

    @Override
    protected void onFrameUpdate() {
        super.onFrameUpdate();

        // Runs after the engine's own frame work, once per frame.
        verifyScriptExceptionAndErrorLogs();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved lists are reported on both pause and resume.
        postAngelScriptExceptionsAndErrorLogs();
    }

    @Override
    protected void onResume() {
        super.onResume();

        postAngelScriptExceptionsAndErrorLogs();
    }

    @Override
    protected void onStart() {

        setFixedFrameRate(0);

        super.onStart();

        // Both listeners are added on each start.
        insertCommandListener(new DefaultCommandListener(this, KeyEventListener.getExceptionLogger()));
        insertCommandListener(new EventCommandListener());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Bars are hidden again only when focus returns, because the system can show them while
        // focus is elsewhere.
        if (!hasFocus) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setupBarsBehaviour();
        } else {
            setupImmersiveMode();
        }
    }

    /**
     * Separate exception types tell script exception reports apart from native log reports in the
     * crash logger.
     */
    static class AngelScriptErrorRecordException extends Exception {
        AngelScriptErrorRecordException(String message) {
            super(message);
        }
    }

    static class AngelScriptLogRecordException extends Exception {
        AngelScriptLogRecordException(String message) {
            super(message);
        }
    }
}
