/*
 * Drives MagicRampageBaseActivity under Robolectric and checks what reaches the engine and the
 * Android services. The static helpers write engine shared data (engineWrites), read it back
 * (shared), queue engine commands (script) and run frames (frames). newEngineLog gives a file
 * whose recorded engine calls engineLines returns as lines. A RecordingLogger installed as the
 * exception logger collects reported throwables and messages. Each test starts its own activity,
 * often after seeding shared data or the script, then runs frames before asserting, because
 * commands and shared-data reads happen during frames.
 */
package com.obrerex.base.magicrampage;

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

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ixsabex.gs2d.EngineTestSupport.RecordingLogger;
import net.ixsabex.gs2d.io.KeyEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * File of recorded engine calls for this test, read through engineLines.
     */
    private File engineLog;
    private RecordingLogger logger;

    @Before
    public void setUp() throws Exception {
        engineLog = newEngineLog();
        // System properties are process-wide, so a script property left by an earlier test would
        // otherwise still be set when this test starts.
        System.clearProperty("gs2d.script");
        logger = new RecordingLogger();
        // Routes the activity's reported exceptions and log messages into the recording logger, so
        // tests can assert on logger.exceptions and logger.messages.
        KeyEventListener.setExceptionLogger(logger);
        ActivityInfo info = new ActivityInfo();
        info.name = MagicRampageBaseActivity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The manifest entry asks for plain landscape; the lifecycle test expects
        // SENSOR_LANDSCAPE, which shows the activity sets its requested orientation itself at
        // startup.
        info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
    }

    private MagicRampageBaseActivity start() {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed and has made its startup engine calls.
        return Robolectric.buildActivity(MagicRampageBaseActivity.class).setup().get();
    }

    @Test
    public void lifecycleVersionAndOrientationReachTheEngine() throws Exception {
        ActivityController<MagicRampageBaseActivity> controller =
                Robolectric.buildActivity(MagicRampageBaseActivity.class).setup();
        // Running the whole teardown makes the destroy-side calls (releaseInput, audioMute,
        // destroy) appear in the log next to the startup ones.
        controller.pause().stop().destroy();
        List<String> lines = engineLines(engineLog, "destroy");
        for (String call : new String[] {"engineStartup", "restore", "resume", "releaseInput", "audioMute", "destroy"}) {
            assertTrue(call, lines.contains(call));
        }
        // preInit must be the first engine call, ahead of engineStartup and every other call the
        // loop checks.
        assertTrue(lines.get(0).startsWith("preInit "));
        assertEquals("1.0.0", shared(MagicRampageBaseActivity.SD_APP_VERSION_NAME));
        assertEquals("1", shared(MagicRampageBaseActivity.SD_APP_BUILD_NUMBER));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());
    }

    @Test
    public void pcModeAndChromebookFlagsFollowFeaturesAndKeyboard() {
        // Both flags are blanked first, so the empty reading after the first start shows nothing
        // was written.
        engineWrites(MagicRampageBaseActivity.SD_FORCE_CONSOLE_MODE, "");
        engineWrites(MagicRampageBaseActivity.SD_FORCE_TOUCH_CONTROLS, "");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        start();
        // No QWERTY keyboard: the HPE feature alone is no PC mode.
        assertEquals("", shared(MagicRampageBaseActivity.SD_FORCE_CONSOLE_MODE));

        // Qualifiers and features persist inside the test, so each later start sees every
        // condition set before it: keyboard plus HPE gives console and desktop mode, and touch
        // controls stay off until ARC and distinct multitouch are also present.
        RuntimeEnvironment.setQualifiers("+qwerty");
        start();
        assertEquals("true", shared(MagicRampageBaseActivity.SD_FORCE_CONSOLE_MODE));
        assertEquals("true", shared(MagicRampageBaseActivity.SD_FORCE_DESKTOP_MODE));
        assertEquals("", shared(MagicRampageBaseActivity.SD_FORCE_TOUCH_CONTROLS));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("org.chromium.arc", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.touchscreen.multitouch.distinct", true);
        start();
        assertEquals("true", shared(MagicRampageBaseActivity.SD_FORCE_TOUCH_CONTROLS));
    }

    @Test
    public void engineCommandsReachTheListeners() throws Exception {
        engineWrites("com.obrerex.pushedToast", "Hello there");
        // Four commands, one per frame; six frames leave slack for each to be read and handled.
        // The clipboard command's first word after clipboard is the label and the rest is the
        // text, so id becomes the label and MAGIC-42 the text.
        script("open_url https://example.org/news", "clipboard id MAGIC-42", "pop_toast now", "flurry level_end world:1");
        MagicRampageBaseActivity activity = start();
        frames(6);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/news", opened.getDataString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("MAGIC-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("id", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        // pop_toast shows the text stored under the pushed-toast key and then clears that key to
        // empty, as the next assertion checks.
        assertEquals("Hello there", ShadowToast.getTextOfLatestToast());
        assertEquals("", shared("com.obrerex.pushedToast"));
        assertTrue(logger.exceptions.isEmpty());
    }

    @Test
    public void clipboardWithALabelOnlyAndAToastWithoutArgumentDoNothing() throws Exception {
        engineWrites("com.obrerex.pushedToast", "Kept");
        // With only a label the clipboard is left untouched, and pop_toast without an argument
        // neither shows a toast nor clears the stored text.
        script("clipboard label", "pop_toast");
        MagicRampageBaseActivity activity = start();
        frames(4);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Kept", shared("com.obrerex.pushedToast"));
    }

    @Test
    public void dispatchStopsAtTheFirstListenerThatAnswersTrue() {
        MagicRampageBaseActivity activity = start();
        List<String> calls = new ArrayList<String>();
        // The first listener records every call but answers true only when params[0] is mine. In
        // the expected calls, open_url and other y go on to the second listener, while mine x
        // stops at the first. The second listener always answers true through calls.add.
        activity.insertCommandListener((command, params) -> calls.add("first " + command) && params[0].equals("mine"));
        activity.insertCommandListener((command, params) -> calls.add("second " + command));
        // Newlines separate commands, so this string carries three of them.
        activity.dispatchCommands("open_url\nmine x\nother y");
        assertEquals(List.of("first open_url", "second open_url", "first mine x", "first other y", "second other y"), calls);
    }

    @Test
    public void anEventPairWithoutColonIsReportedAndTheGameGoesOn() throws Exception {
        // The pair broken has no colon, so reading the part after the colon indexes past the end
        // of the split. The expected single ArrayIndexOutOfBoundsException shows it is caught and
        // reported, and the next command still runs.
        script("flurry level_end broken", "open_url https://example.org/after");
        MagicRampageBaseActivity activity = start();
        frames(4);
        assertEquals(1, logger.exceptions.size());
        assertTrue(logger.exceptions.get(0) instanceof ArrayIndexOutOfBoundsException);
        assertEquals("https://example.org/after", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void scriptExceptionsAndErrorLogsAreStoredOnceAndReportedOnPause() {
        ActivityController<MagicRampageBaseActivity> controller =
                Robolectric.buildActivity(MagicRampageBaseActivity.class).setup();
        MagicRampageBaseActivity activity = controller.get();
        // The same text is written before two separate frames; the stored list holds it once, as
        // the expected single entry shows.
        engineWrites("com.obrerex.scriptExceptions", "null pointer in main.angelscript");
        frames(1);
        engineWrites("com.obrerex.scriptExceptions", "null pointer in main.angelscript");
        engineWrites("com.obrerex.concatenatedErrorLogs", "texture missing");
        engineWrites("com.obrerex.concatenatedWarningLogs", "slow frame");
        frames(1);

        // Each stored entry is the text followed by twelve underscores and two newlines.
        assertEquals("null pointer in main.angelscript____________\n\n",
                MagicRampageBaseActivity.getValue(activity, "AngelScriptsExceptionsList"));
        assertEquals("texture missing____________\n\n", MagicRampageBaseActivity.getValue(activity, "ErrorLogsList"));
        assertEquals("", shared("com.obrerex.scriptExceptions"));
        // Error logs are both stored and logged as messages, while warning logs are only logged;
        // no warning list is checked.
        assertTrue(logger.messages.contains("texture missing"));
        assertTrue(logger.messages.contains("slow frame"));

        // Pausing reports each non-empty list once as an exception whose message adds a header
        // line, then clears the list.
        controller.pause();
        List<String> reports = new ArrayList<String>();
        for (Throwable t : logger.exceptions) {
            reports.add(t.getClass().getSimpleName() + ":" + t.getMessage());
        }
        assertEquals(List.of(
                "AngelScriptErrorRecordException:\nAngelScript exception found:\nnull pointer in main.angelscript____________\n\n",
                "AngelScriptLogRecordException:\nNative error logs found:\ntexture missing____________\n\n"), reports);
        assertEquals("", MagicRampageBaseActivity.getValue(activity, "AngelScriptsExceptionsList"));
        controller.resume();
        // Still two after resume: resuming reports nothing new, because pause emptied the lists.
        assertEquals(2, logger.exceptions.size());
    }

    @Test
    public void touchAndBackReachTheEngine() throws Exception {
        MagicRampageBaseActivity activity = start();
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        List<String> lines = engineLines(engineLog, "pressBackKey");
        // The touch line shows action, pointer index, pointer count and each pointer's
        // coordinates, here 10 and 20 for the single ACTION_DOWN pointer.
        assertTrue(lines.contains("onTouchEvent action=0 index=0 pointers=1 #0(10,20)"));
        assertTrue(lines.contains("pressBackKey"));
        assertTrue(lines.contains("onKeyEvent " + KeyEvent.KEYCODE_SPACE + " down"));
        // Back goes to the engine as pressBackKey instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void audioIsSuspendedOnPauseAndResumedOnResume() throws Exception {
        ActivityController<MagicRampageBaseActivity> controller =
                Robolectric.buildActivity(MagicRampageBaseActivity.class).setup();
        assertTrue(engineLines(engineLog, "audioResume").contains("audioResume"));
        controller.pause();
        List<String> lines = engineLines(engineLog, "audioSuspend");
        // Suspend must follow the resume that setup made; indexOf returns -1 for a missing line,
        // so a missing suspend fails this check.
        assertTrue(lines.indexOf("audioSuspend") > lines.indexOf("audioResume"));
        // The audio thread reports the operation after the engine call returns: wait for it.
        boolean reported = false;
        // Polls for up to 200 times 10 ms, about two seconds; the logger is locked while reading
        // because the audio thread writes to it.
        for (int i = 0; i < 200 && !reported; i++) {
            synchronized (logger) {
                reported = logger.messages.stream().anyMatch(m -> m.startsWith("AudioThread: suspend took"));
            }
            Thread.sleep(10);
        }
        assertTrue(reported);
    }
}
