/*
 * Tracks gamepads and joysticks and turns their Android key and motion events into button, d-pad
 * and axis calls for GS2DJNI. Device discovery runs on a private HandlerThread: listener callbacks
 * and full scans keep `found` up to date there. `publish` then hands a copy of `found` to the main
 * looper, where `applyGamepads` rebuilds `gamepads` and gives up to four devices joystick slots.
 * Key and motion handlers look devices up in `gamepads` by id. They send native calls only when
 * the merged state of a button, d-pad direction or axis set changes, and only for devices that
 * hold a slot.
 */
package net.ixsabex.gs2d.io;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.ixsabex.gs2d.ExceptionLogger;
import net.ixsabex.gs2d.GS2DJNI;

public final class InputDeviceManager {
    public static final int MAX_JOYSTICK_BUTTONS = 16;
    public static final int MAX_JOYSTICKS = 4;

    public static final int DPAD_UP =    -2;
    public static final int DPAD_DOWN =  -3;
    public static final int DPAD_LEFT =  -4;
    public static final int DPAD_RIGHT = -5;

    static final int BUTTON_INDEX_L2 = 6;

    /**
     * Direction indices 0..3 index the d-pad arrays and map to native button codes as DPAD_UP -
     * dir, so 0 gives -2 (up) and 3 gives -5 (right); trigger indices 0..1 are added to
     * BUTTON_INDEX_L2 to get buttons 6 and 7.
     */
    private static final int DIRECTION_UP = 0, DIRECTION_DOWN = 1, DIRECTION_LEFT = 2, DIRECTION_RIGHT = 3,
            NUM_DPAD_DIRECTIONS = 4, TRIGGER_LEFT = 0, TRIGGER_RIGHT = 1, NUM_TRIGGERS = 2;

    /**
     * Shared-data key under which slot 0's controller type string is published.
     */
    private static final String SD_SPECIFIC_CONTROLLER_TYPE = "com.obrerex.specificControllerType";

    private static final float STICK_DPAD_THRESHOLD = 0.8f;

    private static final float STICK_DEAD_ZONE = 0.25f;

    /**
     * Press and release levels form a hysteresis band: a trigger between 0.3 and 0.5 keeps
     * whatever state it had.
     */
    private static final float TRIGGER_PRESS = 0.5f;
    private static final float TRIGGER_RELEASE = 0.3f;

    private static final float HAT_DPAD_THRESHOLD = 0.5f;

    /**
     * Change notifications wait this long, so bursts of changes are probed in one pass.
     */
    private static final long DEVICE_CHANGE_DELAY_MS = 100;

    /**
     * Per-device facts captured on the detection thread and passed to the main looper by
     * `publish`. Axis flags come from every motion range the device reports, whatever its source.
     */
    public final static class DeviceInfo {
        final GamepadLayouts.Layout layout;
        final int id;

        final InputDevice device;

        final String controllerType;
        final boolean hasX, hasY, hasZ, hasRudder;

        public DeviceInfo(InputDevice device, GamepadLayouts.Layout layout) {
            this.id = device.getId();
            this.device = device;
            this.layout = layout;
            this.controllerType = controllerType(device.getVendorId(), device.getProductId());

            boolean x = false, y = false, z = false, rudder = false;
            for (InputDevice.MotionRange range : device.getMotionRanges()) {
                switch (range.getAxis()) {
                    case MotionEvent.AXIS_X: x = true; break;
                    case MotionEvent.AXIS_Y: y = true; break;
                    case MotionEvent.AXIS_Z: z = true; break;
                    case MotionEvent.AXIS_RUDDER: rudder = true; break;
                }
            }
            this.hasX = x;
            this.hasY = y;
            this.hasZ = z;
            this.hasRudder = rudder;
        }

        /**
         * Builds a one-line log description; the stick flat is read from the X range of the
         * joystick source, or shown as 0 when that range is absent.
         */
        public String describe() {
            final InputDevice.MotionRange xRange =
                    device.getMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK);
            return device.getName() + " (input device " + id + ", "
                    + String.format(Locale.US, "%04x:%04x",
                            device.getVendorId(), device.getProductId())
                    + ", stick flat " + (xRange != null ? xRange.getFlat() : 0f)
                    + (layout != null ? ", buttons as " + layout.name : "")
                    + (controllerType.isEmpty() ? "" : ", icons of " + controllerType)
                    + ")";
        }
    }

    /**
     * Input state of one device, kept across republishes while the device id stays in `found`.
     * `slot` is -1 when the device has no joystick slot, and no native calls are made for it then.
     */
    public final static class Gamepad {
        DeviceInfo info;
        int slot = -1;

        /**
         * Key codes whose press was handled here, so the matching release is also handled here.
         */
        final SparseBooleanArray consumedKeys = new SparseBooleanArray();
        /**
         * Key codes currently counted as down, so auto-repeated press events add to the counters
         * only once.
         */
        final SparseBooleanArray heldKeys = new SparseBooleanArray();
        /**
         * Press counters per button and per d-pad direction, because several key codes can map to
         * one target (C and L2 both map to button 6).
         */
        final int[] buttonKeys = new int[MAX_JOYSTICK_BUTTONS], dpadKeys = new int[NUM_DPAD_DIRECTIONS];
        final boolean[] triggerAxis = new boolean[NUM_TRIGGERS];
        /**
         * A trigger must first read at or below TRIGGER_RELEASE before a press counts; this starts
         * false.
         */
        final boolean[] triggerArmed = new boolean[NUM_TRIGGERS];
        /**
         * buttonDown and dpadDown hold the state last reported to native code and are compared
         * against to send only changes.
         */
        final boolean[] buttonDown = new boolean[MAX_JOYSTICK_BUTTONS];
        final boolean[] dpadStick = new boolean[NUM_DPAD_DIRECTIONS];
        final boolean[] dpadHat = new boolean[NUM_DPAD_DIRECTIONS];
        final boolean[] dpadDown = new boolean[NUM_DPAD_DIRECTIONS];

        float axisX, axisY, axisZ, axisRudder;

        public Gamepad(DeviceInfo info) {
            this.info = info;
        }

        /**
         * Clears held state without sending any release calls to native code; consumedKeys and
         * triggerArmed are left as they are, so later key releases are still consumed but no
         * longer decrement a counter.
         */
        public void release() {
            heldKeys.clear();
            Arrays.fill(buttonKeys, 0);
            Arrays.fill(triggerAxis, false);
            Arrays.fill(buttonDown, false);
            Arrays.fill(dpadKeys, 0);
            Arrays.fill(dpadStick, false);
            Arrays.fill(dpadHat, false);
            Arrays.fill(dpadDown, false);
            axisX = 0f;
            axisY = 0f;
            axisZ = 0f;
            axisRudder = 0f;
        }

    }

    private final Context context;
    private final ExceptionLogger exceptionLogger;

    private InputManager inputManager;
    private final HandlerThread detectionThread;

    private final Handler detectionHandler, uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced as a whole on the main looper by `applyGamepads`; the event handlers read it.
     */
    private SparseArray<Gamepad> gamepads = new SparseArray<>();

    /**
     * Slot contents last sent to native code, compared on each publish so unchanged slots are not
     * reconnected.
     */
    private final Gamepad[] slots = new Gamepad[MAX_JOYSTICKS];
    private boolean slotsSent = false;
    /**
     * Null at start, so the first publish always sends the type, even an empty one.
     */
    private String sentControllerType = null;

    private boolean released = false;

    /**
     * Only touched on the detection thread: listener callbacks and both runnables run there
     * through `detectionHandler`.
     */
    private final SparseArray<DeviceInfo> found = new SparseArray<>();
    private final SparseBooleanArray pendingQueries = new SparseBooleanArray();
    private boolean queryPosted = false;

    /**
     * Registered with `detectionHandler`, so every callback runs on the detection thread alongside
     * the runnables that share `found` and `pendingQueries`.
     */
    private final InputManager.InputDeviceListener deviceListener = new InputManager.InputDeviceListener() {
        @Override public void onInputDeviceAdded(int id) {
            queryDevice(id, 0);
        }

        @Override public void onInputDeviceChanged(int id) {
            queryDevice(id, DEVICE_CHANGE_DELAY_MS);
        }

        @Override public void onInputDeviceRemoved(int id) {
            // A removed device must not be probed again by a query that is still pending.
            pendingQueries.delete(id);
            log("Input device " + id + " removed");
            // Republishes only when the removed device was a gamepad, since other removals leave
            // the slots unchanged.
            if (found.get(id) != null) {
                found.remove(id);
                publish();
            }
        }
    };

    private final Runnable queryPendingDevices = new Runnable() {
        @Override public void run() {
            // Cleared first so that a change arriving while this runs schedules a new pass instead
            // of being lost.
            queryPosted = false;
            try {
                for (int i = 0; i < pendingQueries.size(); i++) {
                    final int id = pendingQueries.keyAt(i);
                    final InputDevice dev = InputDevice.getDevice(id);
                    // A device that no longer exists is dropped from `found`, which frees its slot
                    // on the next publish.
                    if (dev == null) {
                        found.remove(id);
                        continue;
                    }
                    final DeviceInfo info = probeGamepad(dev);
                    log("Input device " + id + " added or changed: " + dev.getName()
                            + " | isGameInputDevice: " + (info != null));
                    if (info != null) {
                        found.put(id, info);
                    } else {
                        found.remove(id);
                    }
                }
            } catch (RuntimeException e) {
                exceptionLogger.logException(e);
            }
            // Cleared even after an exception, so a failing id is not retried in every later pass.
            pendingQueries.clear();
            publish();
        }
    };

    /**
     * Rebuilds `found` from scratch out of every current device id, then publishes. It runs only
     * when posted by `detectJoysticks`, not at start-up.
     */
    private final Runnable fullScan = new Runnable() {
        @Override public void run() {
            final long start = SystemClock.uptimeMillis();
            try {
                final int[] ids = InputDevice.getDeviceIds();

                found.clear();

                for (int i = 0; i < ids.length; i++) {
                    final InputDevice dev = InputDevice.getDevice(ids[i]);
                    if (dev == null) continue;
                    final DeviceInfo info = probeGamepad(dev);

                    // The index shown is the position among all input devices, not among gamepads.
                    log("Gamepad #" + i + " found: " + dev.getName() + " | isGameInputDevice: " + (info != null));

                    if (info != null) {
                        found.put(dev.getId(), info);
                    }
                }

                log("Input devices scanned: " + ids.length + " devices, "
                        + found.size() + " gamepads, " + (SystemClock.uptimeMillis() - start) + " ms");
            } catch (RuntimeException e) {
                exceptionLogger.logException(e);
            }
            publish();
        }
    };

    /**
     * Maps a vendor and product pair to a short controller type label; an unmatched product under
     * a known vendor falls through to the empty string, and the result is never null.
     */
    public static String controllerType(int vendor, int product) {
        switch (vendor) {
            case 1356:
                switch(product) {
                    case 1476:          case 2508:          case 2976:          return "ps4";
                    case 3302:          case 3570:          return "ps5";
                }
                break;
            case 1118:      return "xbox";
            case 1406:
                if (product == 8201) return "switch";
        }

        return "";
    }

    /**
     * True only when the device reports every one of the six face and shoulder keys; one missing
     * key rejects it.
     */
    private static boolean isGameInputDevice(InputDevice device) {
        boolean[] hasKeys = device.hasKeys(
                KeyEvent.KEYCODE_BUTTON_A,
                KeyEvent.KEYCODE_BUTTON_B,
                KeyEvent.KEYCODE_BUTTON_X,
                KeyEvent.KEYCODE_BUTTON_Y,
                KeyEvent.KEYCODE_BUTTON_L1,
                KeyEvent.KEYCODE_BUTTON_R1
        );
        for (boolean b : hasKeys)
            if (!b) return false;
        return true;
    }

    /**
     * Accepts the d-pad key codes, including diagonals and center, plus whatever KeyEvent counts
     * as a gamepad button.
     */
    private static boolean isGamepadKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                return true;
            default:
                return KeyEvent.isGamepadButton(keyCode);
        }
    }

    /**
     * Default mapping used when a device has no layout: d-pad keys give the negative DPAD codes,
     * named buttons give 0..11, unknown keys give -1.
     */
    public static int keyCodeToButtonIndex(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:      return DPAD_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:    return DPAD_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:    return DPAD_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:   return DPAD_RIGHT;

            case KeyEvent.KEYCODE_BUTTON_Y:     return 0;
            case KeyEvent.KEYCODE_BUTTON_B:     return 1;
            case KeyEvent.KEYCODE_BUTTON_A:     return 2;
            case KeyEvent.KEYCODE_BUTTON_X:     return 3;
            case KeyEvent.KEYCODE_BUTTON_L1:    return 4;
            case KeyEvent.KEYCODE_BUTTON_R1:    return 5;

            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_L2:
                return 6;

            case KeyEvent.KEYCODE_BUTTON_Z:
            case KeyEvent.KEYCODE_BUTTON_R2:
                return 7;

            case KeyEvent.KEYCODE_BUTTON_SELECT: return 8;
            case KeyEvent.KEYCODE_BUTTON_START:  return 9;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: return 10;
            case KeyEvent.KEYCODE_BUTTON_THUMBR: return 11;

            case KeyEvent.KEYCODE_BUTTON_1: case KeyEvent.KEYCODE_BUTTON_2:
            case KeyEvent.KEYCODE_BUTTON_3: case KeyEvent.KEYCODE_BUTTON_4:
            case KeyEvent.KEYCODE_BUTTON_5: case KeyEvent.KEYCODE_BUTTON_6:
            case KeyEvent.KEYCODE_BUTTON_7: case KeyEvent.KEYCODE_BUTTON_8:
            case KeyEvent.KEYCODE_BUTTON_9: case KeyEvent.KEYCODE_BUTTON_10:
            case KeyEvent.KEYCODE_BUTTON_11:
            case KeyEvent.KEYCODE_BUTTON_12: case KeyEvent.KEYCODE_BUTTON_13:
            case KeyEvent.KEYCODE_BUTTON_14: case KeyEvent.KEYCODE_BUTTON_15:
            case KeyEvent.KEYCODE_BUTTON_16:
                // The numbered button codes are consecutive in KeyEvent, so BUTTON_1 gives 0 and
                // BUTTON_16 gives 15.
                return keyCode - KeyEvent.KEYCODE_BUTTON_1;

            default:
                return -1;
        }
    }

    /**
     * Plain threshold with no memory: a hat value of -0.6 sets the negative direction and clears
     * the positive one.
     */
    private static void setHatDirections(Gamepad g, float value, int neg, int pos) {
        g.dpadHat[neg] = value <= -HAT_DPAD_THRESHOLD;
        g.dpadHat[pos] = value >= HAT_DPAD_THRESHOLD;
    }

    /**
     * Directions latch: a value at or past 0.8 sets one side, and only an exact 0 (the dead-zone
     * result from getStickAxis) clears both. Moving from 0.9 back to 0.5 keeps the direction down,
     * and -0.85 swaps it to the other side.
     */
    private static void setStickDirections(Gamepad g, float value, int neg, int pos) {
        if (value <= -STICK_DPAD_THRESHOLD) {
            g.dpadStick[neg] = true;
            g.dpadStick[pos] = false;
        } else if (value >= STICK_DPAD_THRESHOLD) {
            g.dpadStick[pos] = true;
            g.dpadStick[neg] = false;
        } else if (value == 0f) {
            g.dpadStick[neg] = false;
            g.dpadStick[pos] = false;
        }
    }

    /**
     * Example: 0.2 arms and releases; a later 0.6 presses; 0.4 keeps it pressed; 0.25 releases and
     * re-arms. Without a low reading first, 0.6 presses nothing.
     */
    private static void setTrigger(Gamepad g, int trigger, float value) {
        if (value <= TRIGGER_RELEASE) {
            g.triggerArmed[trigger] = true;
            g.triggerAxis[trigger] = false;
        } else if (value >= TRIGGER_PRESS && g.triggerArmed[trigger]) {
            g.triggerAxis[trigger] = true;
        }
        updateButton(g, BUTTON_INDEX_L2 + trigger);
    }

    /**
     * Gives 0 when the device lacks the axis on this source or the value is inside max(flat,
     * 0.25). With flat 0.1, 0.2 becomes 0 while 0.3 passes through.
     */
    private static float getStickAxis(MotionEvent event, InputDevice device, int source, int axis) {
        final InputDevice.MotionRange r = device.getMotionRange(axis, source);
        if (r == null) return 0f;
        final float v = event.getAxisValue(axis);
        return Math.abs(v) > Math.max(r.getFlat(), STICK_DEAD_ZONE) ? v : 0f;
    }

    private static void updateButton(Gamepad g, int slot) {
        // A button is down while any of its keys is counted, or for buttons 6 and 7 also while the
        // matching analog trigger is pressed.
        final boolean down = g.buttonKeys[slot] > 0
                || ((slot - BUTTON_INDEX_L2) >= 0
                && (slot - BUTTON_INDEX_L2) < NUM_TRIGGERS
                && g.triggerAxis[slot - BUTTON_INDEX_L2]);
        if (down != g.buttonDown[slot]) {
            g.buttonDown[slot] = down;
            if (g.slot >= 0) GS2DJNI.joystickButton(g.slot, slot, down);
        }
    }

    /**
     * Key, hat and stick inputs are combined with OR, so a direction stays down until all three
     * let go.
     */
    private static void updateDpad(Gamepad g, int dir) {
        final boolean down = g.dpadKeys[dir] > 0 || g.dpadHat[dir] || g.dpadStick[dir];
        if (down != g.dpadDown[dir]) {
            g.dpadDown[dir] = down;
            if (g.slot >= 0) GS2DJNI.joystickButton(g.slot, DPAD_UP - dir, down);
        }
    }

    private static void applyKey(Gamepad g, int keyCode, int delta) {
        final GamepadLayouts.Layout map = g.info.layout;
        // A device layout, when present, overrides the default key mapping.
        final int slot = map != null ? map.buttonOf(keyCode) : keyCodeToButtonIndex(keyCode);
        if (slot >= 0 && slot < MAX_JOYSTICK_BUTTONS) {
            g.buttonKeys[slot] = Math.max(0, g.buttonKeys[slot] + delta);
            updateButton(g, slot);
        } else if (slot <= DPAD_UP && slot >= DPAD_RIGHT) {
            final int dir = DPAD_UP - slot;
            g.dpadKeys[dir] = Math.max(0, g.dpadKeys[dir] + delta);
            updateDpad(g, dir);
        }
    }

    /**
     * Replays current presses and nonzero axes after a connect, so native code sees input that was
     * already held; released buttons need no call.
     */
    private static void sendState(Gamepad g) {
        for (int s = 0; s < MAX_JOYSTICK_BUTTONS; s++) {
            if (g.buttonDown[s]) GS2DJNI.joystickButton(g.slot, s, true);
        }
        for (int dir = 0; dir < NUM_DPAD_DIRECTIONS; dir++) {
            if (g.dpadDown[dir]) GS2DJNI.joystickButton(g.slot, DPAD_UP - dir, true);
        }
        if (g.axisX != 0f || g.axisY != 0f || g.axisZ != 0f || g.axisRudder != 0f) {
            GS2DJNI.joystickAxes(g.slot, g.axisX, g.axisY, g.axisZ, g.axisRudder);
        }
    }

    public InputDeviceManager(Context context, ExceptionLogger exceptionLogger) {
        // The application context is stored so the manager does not keep a shorter-lived context
        // alive.
        this.context = context.getApplicationContext();
        this.exceptionLogger = exceptionLogger;

        detectionThread = new HandlerThread("GS2DInputDevices");
        detectionThread.start();
        detectionHandler = new Handler(detectionThread.getLooper());

        // Registration runs on the detection thread, so listener setup happens on the same thread
        // that handles its callbacks.
        detectionHandler.post(new Runnable() {
            @Override public void run() {
                startListening();
            }
        });
    }

    private void log(String message) {
        Log.i("Ethanon", message);
        if (exceptionLogger != null) {
            exceptionLogger.log(message);
        }
    }

    /**
     * Needs a gamepad or joystick source; after that, a known layout is enough, and otherwise the
     * device must also pass the six-key check.
     */
    private static DeviceInfo probeGamepad(InputDevice device) {
        final int s = device.getSources();
        final boolean pad = (s & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (s & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
        if (!pad) return null;
        final GamepadLayouts.Layout layout = GamepadLayouts.find(device, Build.VERSION.SDK_INT);
        if (layout == null && !isGameInputDevice(device)) return null;
        return new DeviceInfo(device, layout);
    }

    private void publish() {
        // The snapshot is copied here because `found` keeps changing on the detection thread while
        // the main looper applies this list.
        final ArrayList<DeviceInfo> devices = new ArrayList<>(found.size());
        for (int i = 0; i < found.size(); i++) devices.add(found.valueAt(i));
        uiHandler.post(new Runnable() {
            @Override public void run() {
                applyGamepads(devices);
            }
        });
    }

    private void applyGamepads(List<DeviceInfo> devices) {
        // Drops publishes that arrive after `release`.
        if (released) return;

        final SparseArray<Gamepad> old = gamepads;
        gamepads = new SparseArray<>();
        for (DeviceInfo d : devices) {
            // Existing Gamepad objects are reused by id so held buttons and counters survive a
            // republish; each slot is reset and reassigned below.
            Gamepad g = old.get(d.id);
            if (g == null) {
                g = new Gamepad(d);
            } else {
                g.info = d;
            }
            g.slot = -1;
            gamepads.put(d.id, g);
        }

        for (int slot = 0; slot < MAX_JOYSTICKS; slot++) {
            // Slots follow the order of `found`, which SparseArray keeps sorted by device id;
            // devices past the fourth keep slot -1 and stay silent.
            final Gamepad g = slot < devices.size() ? gamepads.get(devices.get(slot).id) : null;
            if (g != null) {
                g.slot = slot;
            }
            // After the first publish, a slot holding the same Gamepad object is skipped; the
            // first publish sends every slot, empty ones as disconnects.
            if (slotsSent && slots[slot] == g) continue;
            slots[slot] = g;
            if (g == null) {
                GS2DJNI.joystickDisconnected(slot);
            } else {
                GS2DJNI.joystickConnected(slot, MAX_JOYSTICK_BUTTONS);
                sendState(g);
                log("Joystick " + slot + ": " + g.info.describe());
            }
        }
        slotsSent = true;

        // Only the device in slot 0 decides the controller type shared with native code.
        final String type = slots[0] != null ? slots[0].info.controllerType : "";
        if (!type.equals(sentControllerType)) {
            sentControllerType = type;
            GS2DJNI.setSharedData_safe(SD_SPECIFIC_CONTROLLER_TYPE, type);
        }
    }

    /**
     * A zero delay replaces any queued pass with an immediate one, which also handles ids queued
     * for a delayed pass. A nonzero delay posts only when nothing is queued, so changes on several
     * devices within 100 ms share one pass.
     */
    private void queryDevice(int id, long delayMs) {
        pendingQueries.put(id, true);
        if (delayMs == 0) {
            detectionHandler.removeCallbacks(queryPendingDevices);
            detectionHandler.post(queryPendingDevices);
            queryPosted = true;
        } else if (!queryPosted) {
            detectionHandler.postDelayed(queryPendingDevices, delayMs);
            queryPosted = true;
        }
    }

    private void startListening() {
        try {
            inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            if (inputManager == null) return;
            inputManager.getInputDeviceIds();
            inputManager.registerInputDeviceListener(deviceListener, detectionHandler);
        } catch (RuntimeException e) {
            exceptionLogger.logException(e);
        }
    }

    /**
     * Removing first keeps repeated calls from queuing more than one full scan.
     */
    public void detectJoysticks() {
        if (released) return;
        detectionHandler.removeCallbacks(fullScan);
        detectionHandler.post(fullScan);
    }

    /**
     * Returns false for sources outside the joystick class and for devices without a Gamepad,
     * leaving those events to the caller.
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
            return false;
        }

        final Gamepad g = gamepads.get(event.getDeviceId());
        if (g == null) {
            return false;
        }

        final InputDevice device = g.info.device;
        final int src = event.getSource();
        float x = getStickAxis(event, device, src, MotionEvent.AXIS_X);
        float y = getStickAxis(event, device, src, MotionEvent.AXIS_Y);
        final float hx = event.getAxisValue(MotionEvent.AXIS_HAT_X), hy = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

        setStickDirections(g, x, DIRECTION_LEFT, DIRECTION_RIGHT);
        setStickDirections(g, y, DIRECTION_UP, DIRECTION_DOWN);
        setHatDirections(g, hx, DIRECTION_LEFT, DIRECTION_RIGHT);
        setHatDirections(g, hy, DIRECTION_UP, DIRECTION_DOWN);
        // All four directions are re-evaluated because any axis in this event may have changed any
        // of them.
        for (int dir = 0; dir < NUM_DPAD_DIRECTIONS; dir++) updateDpad(g, dir);

        // Without a layout, each trigger takes the larger of its trigger axis and the matching
        // brake or gas axis.
        if (g.info.layout == null) {
            setTrigger(g, TRIGGER_LEFT,
                    Math.max(event.getAxisValue(MotionEvent.AXIS_LTRIGGER),
                            event.getAxisValue(MotionEvent.AXIS_BRAKE)));
            setTrigger(g, TRIGGER_RIGHT,
                    Math.max(event.getAxisValue(MotionEvent.AXIS_RTRIGGER),
                            event.getAxisValue(MotionEvent.AXIS_GAS)));
        } else {
            for (int trigger = 0; trigger < NUM_TRIGGERS; trigger++) {
                final float z = g.info.layout.triggerValue(event, trigger);
                // Negative layout values are skipped and leave that trigger as it was; nonnegative
                // values arm the trigger first, so a press registers without a prior low reading.
                if (z >= 0f) {
                    g.triggerArmed[trigger] = true;
                    setTrigger(g, trigger, z);
                }
            }
        }

        // The hat stands in for the stick while the stick is in its dead zone, but only on devices
        // that report the X or Y axis at all.
        x = g.info.hasX ? (x != 0f ? x : hx) : 0f;
        y = g.info.hasY ? (y != 0f ? y : hy) : 0f;
        final float z = g.info.hasZ ? getStickAxis(event, device, src, MotionEvent.AXIS_Z) : 0f;
        final float rz = g.info.hasRudder ? getStickAxis(event, device, src, MotionEvent.AXIS_RUDDER) : 0f;

        // Axes are sent only when one of the four differs from the last values, and only for
        // devices holding a slot.
        if (x != g.axisX || y != g.axisY || z != g.axisZ || rz != g.axisRudder) {
            g.axisX = x;
            g.axisY = y;
            g.axisZ = z;
            g.axisRudder = rz;
            if (g.slot >= 0) GS2DJNI.joystickAxes(g.slot, x, y, z, rz);
        }
        return true;
    }

    public boolean onKeyEvent(KeyEvent event, boolean down) {
        final Gamepad g = gamepads.get(event.getDeviceId());
        if (g == null) {
            return false;
        }

        final int keyCode = event.getKeyCode();
        if (!isGamepadKey(keyCode)) {
            return false;
        }

        if (down) {
            // Marked on every press, including repeats, so the release is consumed even if
            // heldKeys was cleared by releaseInput in between.
            g.consumedKeys.put(keyCode, true);
            if (!g.heldKeys.get(keyCode)) {
                g.heldKeys.put(keyCode, true);
                applyKey(g, keyCode, 1);
            }
            return true;
        }
        // Only consume key releases whose key press was consumed here
        if (!g.consumedKeys.get(keyCode)) {
            return false;
        }
        g.consumedKeys.delete(keyCode);
        if (g.heldKeys.get(keyCode)) {
            g.heldKeys.delete(keyCode);
            applyKey(g, keyCode, -1);
        }
        return true;
    }

    /**
     * Clears held state on every known device without telling native code; presses still held are
     * forgotten until pressed again.
     */
    public void releaseInput() {
        for (int i = 0; i < gamepads.size(); i++) {
            gamepads.valueAt(i).release();
        }
    }

    public void release() {
        if (released) return;
        released = true;
        // Drops any queued queries or scans so no more publishes are produced.
        detectionHandler.removeCallbacksAndMessages(null);
        // Unregistration is posted to the detection thread, where the listener was registered.
        detectionHandler.post(new Runnable() {
            @Override public void run() {
                if (inputManager != null) {
                    inputManager.unregisterInputDeviceListener(deviceListener);
                }
            }
        });

        // quitSafely lets the already-queued unregister run before the looper stops.
        detectionThread.quitSafely();
    }
}
