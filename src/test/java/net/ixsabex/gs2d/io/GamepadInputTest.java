package net.ixsabex.gs2d.io;

import static net.ixsabex.gs2d.EngineTestSupport.engineLines;
import static net.ixsabex.gs2d.EngineTestSupport.newEngineLog;
import static net.ixsabex.gs2d.EngineTestSupport.shared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obrerex.base.magicrampage.MagicRampageBaseActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;

@RunWith(RobolectricTestRunner.class)
public class GamepadInputTest {

    /**
     * Device id given to the fake pad and to every dispatched event, so the activity ties each
     * event to that pad.
     */
    private static final int PAD = 7;
    /**
     * Gamepad plus joystick sources; the joystick source is also used for each motion range and
     * each axis event.
     */
    private static final int SOURCES = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
    private File engineLog;
    private MagicRampageBaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh log, made before connect builds the activity, so lines from an
        // earlier test cannot satisfy a check.
        engineLog = newEngineLog();
    }

    /**
     * Registers the pad with the given vendor, product and key codes, then builds the activity. It
     * polls the log up to 200 times, 10 ms apart, idling the main looper each time, until the line
     * joystickConnected 0 16 appears, and returns after the last try whether or not it did.
     */
    private void connect(int vendor, int product, int... keys) throws Exception {
        InputDeviceBuilder builder = InputDeviceBuilder.newBuilder().setId(PAD).setName("Test pad")
                .setVendorId(vendor).setProductId(product).setSources(SOURCES);
        for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
                MotionEvent.AXIS_RZ, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER}) {
            boolean trigger = axis == MotionEvent.AXIS_LTRIGGER || axis == MotionEvent.AXIS_RTRIGGER;
            // Sticks range from -1 to 1 and the two triggers from 0 to 1, each with a flat of 0.1.
            builder.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, trigger ? 0f : -1f, 1f, 0.1f, 0f, 0f);
        }
        ShadowInputManager inputManager = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(InputManager.class));
        inputManager.addInputDevice(builder.build());
        // The pad reports only these key codes as present.
        inputManager.addInputDeviceKeys(PAD, keys);
        activity = Robolectric.buildActivity(MagicRampageBaseActivity.class).setup().get();
        for (int i = 0; i < 200 && !engineLines(engineLog, null).contains("joystickConnected 0 16"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void key(int action, int code) {
        // Key event from the pad with zero times, no repeat and no meta state, sourced as a
        // gamepad.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
    }

    /**
     * Takes axis ids and values in pairs, each id packed as a float and cast back. Any axis not
     * named stays 0 in the coordinates, so every event also reports those axes at rest.
     */
    private void axes(float... axisAndValue) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        for (int i = 0; i < axisAndValue.length; i += 2) {
            coords[0].setAxisValue((int) axisAndValue[i], axisAndValue[i + 1]);
        }
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords,
                0, 0, 1f, 1f, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    private static final int[] SIX_KEYS = {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B,
            KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1};

    @Test
    public void gamepadButtonsDpadSticksAndTriggersReachTheEngine() throws Exception {
        connect(1118, 999, SIX_KEYS);
        assertEquals("xbox", shared("com.obrerex.specificControllerType"));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
        // The hat at -1 is expected to give engine button -4 and a first axis of -1.00.
        axes(MotionEvent.AXIS_HAT_X, -1f);
        // Stick X at 0.9 is expected to give button -5 and a first axis of 0.90.
        axes(MotionEvent.AXIS_X, 0.9f, MotionEvent.AXIS_LTRIGGER, 0.6f);
        // Trace: the hat event carries the left trigger at 0, below the arming level, so 0.6 in
        // the next event presses engine button 6. The wait targets that line, which comes from the
        // last event.
        List<String> lines = engineLines(engineLog, "joystickButton 0 6 down");
        assertTrue(lines.contains("joystickButton 0 2 down"));
        assertTrue(lines.contains("joystickButton 0 2 up"));
        assertTrue(lines.contains("joystickButton 0 -4 down"));
        assertTrue(lines.contains("joystickAxes 0 -1.00 0.00 0.00 0.00"));
        assertTrue(lines.contains("joystickButton 0 -5 down"));
        assertTrue(lines.contains("joystickAxes 0 0.90 0.00 0.00 0.00"));
        assertTrue(lines.contains("joystickButton 0 6 down"));
    }

    @Test
    public void triggersUseHysteresisAndSticksADeadZone() throws Exception {
        connect(1118, 999, SIX_KEYS);
        // Unarmed at first; 0.2 arms, 0.6 presses, 0.4 holds, 0.2 releases.
        float[] readings = {0.6f, 0.4f, 0.2f, 0.6f, 0.4f, 0.2f};
        List<Long> triggerLines = new java.util.ArrayList<Long>();
        for (float reading : readings) {
            axes(MotionEvent.AXIS_LTRIGGER, reading);
            // With null, engineLines reads the log once without waiting. After each reading, the
            // lines for button 6, down or up, are counted.
            triggerLines.add(engineLines(engineLog, null).stream().filter(l -> l.startsWith("joystickButton 0 6")).count());
        }
        // Trace: 0.6, 0.4 and 0.2 log nothing, the 0.2 only arming the trigger. The next 0.6
        // presses (1 line), 0.4 holds (still 1) and 0.2 releases (2).
        assertEquals(List.of(0L, 0L, 0L, 1L, 1L, 2L), triggerLines);
        // The stick was 0 in every earlier event, and 0.2 is expected to stay inside the dead
        // zone, so no axes line may appear.
        axes(MotionEvent.AXIS_X, 0.2f);
        assertFalse(engineLines(engineLog, null).stream().anyMatch(l -> l.startsWith("joystickAxes")));
    }

    @Test
    public void aListedControllerUsesItsLayout() throws Exception {
        // PS4 (054c:05c4): SDL b1 is Android's BUTTON_B, which the layout names "a", engine button 2.
        connect(1356, 1476, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X,
                KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_MODE,
                KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_THUMBR,
                KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_L2,
                KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_C, KeyEvent.KEYCODE_BUTTON_Z);
        assertEquals("ps4", shared("com.obrerex.specificControllerType"));
        // B then A are expected on engine buttons 2 and 3; the wait targets the later one.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        List<String> lines = engineLines(engineLog, "joystickButton 0 3 down");
        assertTrue(lines.contains("joystickButton 0 2 down"));
        assertTrue(lines.contains("joystickButton 0 3 down"));
    }

    @Test
    public void layoutLinesParseIdsButtonsAndTriggerAxes() {
        // Entry 0 of the table is expected to be the PS4 line, and entry 5 one limited to SDK 28.
        GamepadLayouts.Entry ps4 = GamepadLayouts.getEntries()[0];
        assertEquals(1356, ps4.vendorId);
        assertEquals(1476, ps4.productId);
        assertEquals(2, new GamepadLayouts.Layout(ps4, List.of()).buttonOf(KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(InputDeviceManager.DPAD_LEFT,
                new GamepadLayouts.Layout(ps4, List.of()).buttonOf(KeyEvent.KEYCODE_DPAD_LEFT));
        // Its first trigger is expected on axis index 2, using the upper half of that axis.
        assertEquals(2, ps4.triggerAxisIndex[0]);
        assertTrue(ps4.triggerUpperHalf[0]);
        GamepadLayouts.Entry pro = GamepadLayouts.getEntries()[5];
        assertEquals(28, pro.maxSdk);
        assertEquals(-1, GamepadLayouts.engineButton("guide"));
        // SDL button 21 is expected to map to BUTTON_2, and 19 to no key, shown as 0.
        assertEquals(KeyEvent.KEYCODE_BUTTON_2, GamepadLayouts.keyOfSdlButton(21));
        assertEquals(0, GamepadLayouts.keyOfSdlButton(19));
    }
}
