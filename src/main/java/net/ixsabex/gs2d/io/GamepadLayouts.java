/*
 * Matches Android input devices against a built-in table of SDL2 mapping lines and turns a match
 * into per-device lookups from key codes and axes to engine button indices. getEntries parses the
 * table once into Entry objects. find picks the first entry whose vendor and product ids, SDK
 * bounds and required keys fit the device. It pairs that entry with the device's joystick axes,
 * sorted by sdlAxisOrder, to build a Layout. A Layout says which engine button a key code means
 * and reads trigger axes as values from 0 to 1.
 */
package net.ixsabex.gs2d.io;

import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Translates Android {@link InputDevice} references into Engine's device-independent
 * button/axis indices, using SDL2-style game controller mapping lines.
 */

final class GamepadLayouts {

    /**
     * Number of analog triggers; it sizes the per-trigger arrays of Entry and Layout, which are
     * indexed 0 and 1.
     */
    static final int NUM_TRIGGERS = 2;
    /**
     * Marks an SDK bound that the line did not set, so find skips that check.
     */
    private static final int NO_LIMIT = -1;
    /**
     * Vendor id compared with each parsed entry; entries that match get SONY_EXTRA_FIELDS appended
     * to their fields.
     */
    private static final int SONY = 1356;

    // Each line is: GUID, device name, then "sdl2_button_name:value" fields.
    // A value "bN" is an SDL button index, "aN" an axis index and "+aN" the upper half of an axis.
    // "sdk>=" and "sdk<=" limit the Android SDK versions a line applies to.

    private static final String[] LINES =
            {
                    "050000004c050000c4050000fffe3f80,PS4 Controller,a:b1,b:b17,back:b15,dpdown:b12,dpleft:b13,dpright:b14,dpup:b11,guide:b5,leftshoulder:b3,leftstick:b4,lefttrigger:+a2,leftx:a0,lefty:a1,rightshoulder:b18,rightstick:b6,righttrigger:+a3,rightx:a4,righty:a5,start:b16,x:b0,y:b2,",
                    "050000004c050000cc090000fffe3f80,PS4 Controller,a:b1,b:b17,back:b15,dpdown:b12,dpleft:b13,dpright:b14,dpup:b11,guide:b5,leftshoulder:b3,leftstick:b4,lefttrigger:a2,leftx:a0,lefty:a1,rightshoulder:b18,rightstick:b6,righttrigger:a3,rightx:a4,righty:a5,start:b16,x:b0,y:b2,",
                    "050000004c050000a00b0000fffe3f80,PS4 Controller (USB dongle),a:b1,b:b17,back:b15,guide:b5,leftshoulder:b3,leftstick:b4,lefttrigger:a2,rightshoulder:b18,rightstick:b6,righttrigger:a3,start:b16,x:b0,y:b2,",
                    "050000004c050000e60c0000fffe3f80,PS5 Controller,a:b1,b:b17,back:b15,dpdown:b12,dpleft:b13,dpright:b14,dpup:b11,guide:b5,leftshoulder:b3,leftstick:b4,lefttrigger:a2,leftx:a0,lefty:a1,rightshoulder:b18,rightstick:b6,righttrigger:a3,rightx:a4,righty:a5,start:b16,x:b0,y:b2,",
                    "050000004c050000f20d0000fffe3f80,PS5 Controller (DualSense Edge),a:b1,b:b17,back:b15,guide:b5,leftshoulder:b3,leftstick:b4,lefttrigger:a2,rightshoulder:b18,rightstick:b6,righttrigger:a3,start:b16,x:b0,y:b2,",
                    "050000007e05000009200000ffff0f00,Nintendo Switch Pro Controller,a:b0,b:b1,back:b15,dpdown:b12,dpleft:b13,dpright:b14,dpup:b11,guide:b5,leftshoulder:b3,leftstick:b4,lefttrigger:b9,leftx:a0,lefty:a1,rightshoulder:b18,rightstick:b6,righttrigger:b10,rightx:a2,righty:a3,start:b16,x:b17,y:b2,sdk<=:28,hint:SDL_GAMECONTROLLER_USE_BUTTON_LABELS:=1,",
                    "050000005e040000e00200000ffe3f80,Xbox One Wireless Controller,a:b0,b:b1,back:b9,dpdown:b12,dpleft:b13,dpright:b14,dpup:b11,leftshoulder:b3,leftstick:b15,lefttrigger:a4,leftx:a0,lefty:a1,rightshoulder:b18,rightstick:b16,righttrigger:a5,rightx:a2,righty:a3,start:b10,x:b17,y:b2,",
                    "050000003512000020ab000000780f00,8BitDo SNES30 Gamepad,a:b20,b:b21,back:b30,dpdown:+a1,dpleft:-a0,dpright:+a0,dpup:-a1,leftshoulder:b26,rightshoulder:b27,start:b31,x:b23,y:b24,hint:SDL_GAMECONTROLLER_USE_BUTTON_LABELS:=1,",
                    "0500000083050000602000000ffe0000,iBuffalo SNES Controller,a:b0,b:b1,back:b9,dpdown:b12,dpleft:b13,dpright:b14,dpup:b11,leftshoulder:b15,rightshoulder:b16,start:b10,x:b2,y:b3,hint:SDL_GAMECONTROLLER_USE_BUTTON_LABELS:=1,",
            };
    /**
     * keyOfSdlButton turns b9 and b10 into the L1 and R1 key codes. Those keys therefore become
     * required for such entries and map to the trigger engine buttons 6 and 7.
     */
    private static final String SONY_EXTRA_FIELDS = "lefttrigger:b9,righttrigger:b10,";

    /**
     * Parsed form of LINES; it stays null until the first getEntries call fills it.
     */
    private static Entry[] entries;

    public GamepadLayouts() {
    }

    /**
     * Returns the engine button that corresponds to the SDL2 gamecontroller button.
     * If the SDL2 button does not correspond to an engine button (such as guide)
     * then -1 is returned.
     *
     * @param sdl2ButtonName an SDL2 game controller button name
     */
    public static int engineButton(String sdl2ButtonName) {
        // Entry uses this both for bN button fields and to pick a trigger slot, so changing the
        // lefttrigger or righttrigger values shifts trigger parsing too. Dpad and stick axis names
        // fall through to -1.
        switch (sdl2ButtonName) {
            case "y":
                return 0;
            case "b":
                return 1;
            case "a":
                return 2;
            case "x":
                return 3;
            case "leftshoulder":
                return 4;
            case "rightshoulder":
                return 5;
            case "lefttrigger":
                return 6;
            case "righttrigger":
                return 7;
            case "back":
                return 8;
            case "start":
                return 9;
            case "leftstick":
                return 10;
            case "rightstick":
                return 11;
        }
        return -1;
    }

    /**
     * Returns the {@link Layout} for the given {@link InputDevice}.
     */
    public static Layout find(InputDevice device, int sdk) {
        // Only these two ids are compared; the other words of an entry's GUID play no part in
        // matching.
        final int vendorId = device.getVendorId();
        final int productId = device.getProductId();

        // Entries are tried in LINES order and the first that passes every check wins. A line with
        // SDK bounds must therefore come before a broader line for the same ids.
        for (Entry e : getEntries()) {
            if ((e.vendorId == vendorId) && (e.productId == productId)) {
                // Both SDK bounds are inclusive: an entry with sdk<=:28 matches at 28 but not at
                // 29. A device missing any required key fails the entry, and the loop moves on.
                if (((e.minSdk == NO_LIMIT) || (sdk >= e.minSdk)) &&
                        ((e.maxSdk == NO_LIMIT) || (sdk <= e.maxSdk)) &&
                        hasAllKeys(device, e.requiredKeys)) {
                    return new Layout(e, sortedAxes(device));
                }
            }
        }
        // null means no entry fits, so callers must handle a device without a layout.
        return null;
    }

    /**
     * Returns the entries parsed from {@link #LINES}, building them on first use.
     */
    public static synchronized Entry[] getEntries() {
        // Being synchronized keeps concurrent first calls from parsing twice or seeing a partly
        // filled array, because the field is assigned only once the array is complete.
        if (entries == null) {
            final Entry[] r = new Entry[LINES.length];
            for (int i = 0; i < LINES.length; i++) {
                r[i] = new Entry(LINES[i]);
            }
            entries = r;
        }
        return entries;
    }

    /**
     * Returns true if device has all of the hardware keys: {@code keys}
     *
     * @param device The device to query.
     * @param keys   The keys to query.
     */
    private static boolean hasAllKeys(InputDevice device, int[] keys) {
        // hasKeys returns one flag per requested key code; an empty keys array makes this return
        // true.
        final boolean[] a = device.hasKeys(keys);
        for (boolean p : a) {
            if (!p) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts an SDL button index into its Android key code, or 0 if there is none.
     */
    public static int keyOfSdlButton(int sdlButton) {
        // Indices 11 to 14, 19, anything above 35 and negative values have no key here and give 0,
        // which Entry treats as unmapped.
        switch (sdlButton) {
            case 0:
                return KeyEvent.KEYCODE_BUTTON_A;
            case 1:
                return KeyEvent.KEYCODE_BUTTON_B;
            case 2:
                return KeyEvent.KEYCODE_BUTTON_X;
            case 3:
                return KeyEvent.KEYCODE_BUTTON_Y;
            case 4:
                return KeyEvent.KEYCODE_BUTTON_SELECT;
            case 5:
                return KeyEvent.KEYCODE_BUTTON_MODE;
            case 6:
                return KeyEvent.KEYCODE_BUTTON_START;
            case 7:
                return KeyEvent.KEYCODE_BUTTON_THUMBL;
            case 8:
                return KeyEvent.KEYCODE_BUTTON_THUMBR;
            case 9:
                return KeyEvent.KEYCODE_BUTTON_L1;
            case 10:
                return KeyEvent.KEYCODE_BUTTON_R1;
            case 15:
                return KeyEvent.KEYCODE_BUTTON_L2;
            case 16:
                return KeyEvent.KEYCODE_BUTTON_R2;
            case 17:
                return KeyEvent.KEYCODE_BUTTON_C;
            case 18:
                return KeyEvent.KEYCODE_BUTTON_Z;
        }
        // For example, b20 gives BUTTON_1 and b31 gives BUTTON_12.
        if ((sdlButton >= 20) && (sdlButton <= 35)) {
            return KeyEvent.KEYCODE_BUTTON_1 + (sdlButton - 20);
        }
        return 0;
    }

    /**
     * Returns the sort key of an Android axis, so that axes are ordered as SDL
     * game controllers expect them.
     */
    public static int sdlAxisOrder(int axis) {
        // Swap GAS and BRAKE.
        if (axis == MotionEvent.AXIS_GAS)
            axis = MotionEvent.AXIS_BRAKE;
        else if (axis == MotionEvent.AXIS_BRAKE)
            axis = MotionEvent.AXIS_GAS;
        // With Android's values Z=11, RX=12, RY=13 and RZ=14, the keys become RX 11, RY 12, Z 13
        // and RZ 14, so no two axes tie.
        if (axis == MotionEvent.AXIS_Z)
            return 13;

        // Move RX and RY back by one, placing Z after them.
        return ((axis > MotionEvent.AXIS_Z) && (axis < MotionEvent.AXIS_RZ)) ? (axis - 1) : axis;
    }

    /**
     * Returns the joystick {@link MotionRange}s of a device, sorted in SDL controller
     * order as defined by {@link #sdlAxisOrder(int)}.
     */
    public static List<MotionRange> sortedAxes(InputDevice device) {
        // The aN indices in a mapping line count positions in this filtered, sorted list, which
        // Layout indexes into.
        final List<MotionRange> r = new ArrayList<>();
        for (MotionRange mr : device.getMotionRanges()) {
            final int axis = mr.getAxis();
            if (((mr.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) &&
                    // Skip hat axes.
                    (axis != MotionEvent.AXIS_HAT_X) && (axis != MotionEvent.AXIS_HAT_Y)) {
                r.add(mr);
            }
        }
        // The sort keys are small non-negative values, so subtraction cannot overflow.
        // Collections.sort is stable, so equal keys keep the getMotionRanges order.
        Collections.sort(r, new Comparator<MotionRange>() {
            @Override
            public int compare(MotionRange lhs, MotionRange rhs) {
                return sdlAxisOrder(lhs.getAxis()) - sdlAxisOrder(rhs.getAxis());
            }
        });
        return r;
    }

    /**
     * Entry of {@link #LINES}, corresponding to a single SDL2 game controller mapping entry.
     */
    public static final class Entry {
        final int minSdk;
        final int maxSdk;
        /**
         * keys and buttons are parallel arrays: keys[i] is an Android key code and buttons[i] is
         * its engine button.
         */
        final int[] keys;
        final int[] buttons;
        final int vendorId;
        final int productId;
        /**
         * Every key code produced from a bN field, including ones with no engine button such as
         * guide, each listed once; find requires the device to have all of them.
         */
        final int[] requiredKeys;
        /**
         * Per-trigger index into the device's sorted axis list, or -1 when the line gives that
         * trigger no axis.
         */
        final int[] triggerAxisIndex = {-1, -1};
        /**
         * True where the mapping used +aN, meaning only the upper half of the axis is the
         * trigger's travel.
         */
        final boolean[] triggerUpperHalf = new boolean[NUM_TRIGGERS];
        final String name;

        public Entry(String line) {
            int minSdk = NO_LIMIT;
            int maxSdk = NO_LIMIT;
            // String.split drops the empty field after each line's final comma.
            final String[] args = line.split(",");

            // Elements 0 and 1 are the device GUID and name, respectively.
            final String guid = args[0];
            vendorId = guidWord(guid, 4);
            productId = guidWord(guid, 8);
            name = args[1];
            final ArrayList<Integer> keyList = new ArrayList<>();
            final ArrayList<Integer> buttonList = new ArrayList<>();
            final ArrayList<Integer> requiredKeyList = new ArrayList<>();
            final List<String> stringLines = new ArrayList<>();
            for (int i = 2; i < args.length; i++) {
                stringLines.add(args[i]);
            }
            // The extra fields come after the line's own fields. A trigger given both as an axis
            // and as a button keeps both the axis index and the key mapping.
            if (vendorId == SONY) {
                Collections.addAll(stringLines, SONY_EXTRA_FIELDS.split(","));
            }
            for (String s : stringLines) {
                // Fields with no colon, or with a colon first, are ignored.
                final int colonIndex = s.indexOf(':');
                if (colonIndex > 0) {
                    final String sdl2ButtonName = s.substring(0, colonIndex);
                    final String keyName = s.substring(colonIndex + 1);
                    if (sdl2ButtonName.equals("sdk>=")) {
                        minSdk = Integer.parseInt(keyName);
                    } else if (sdl2ButtonName.equals("sdk<=")) {
                        maxSdk = Integer.parseInt(keyName);
                    } else if (!(sdl2ButtonName.equals("hint") || sdl2ButtonName.startsWith("dp"))) {
                        if (keyName.startsWith("b")) {
                            // A bN whose index has no key code gives 0 and is dropped, not even
                            // added to the required keys.
                            final int key = keyOfSdlButton(Integer.parseInt(keyName.substring(1)));
                            if (key != 0) {
                                if (!requiredKeyList.contains(key)) {
                                    requiredKeyList.add(key);
                                }
                                final int engineButton = engineButton(sdl2ButtonName);
                                if (engineButton >= 0) {
                                    keyList.add(key);
                                    buttonList.add(engineButton);
                                }
                            }
                        } else {
                            // Any value that is not a button may be a trigger axis: the slot is
                            // the engine button minus BUTTON_INDEX_L2, and only slots inside
                            // triggerAxisIndex are kept.
                            int trigger = engineButton(sdl2ButtonName) - InputDeviceManager.BUTTON_INDEX_L2;
                            if ((trigger >= 0) && (trigger < triggerAxisIndex.length)) {
                                boolean isPlus = keyName.startsWith("+a");
                                // Values in any other form leave the slot at -1.
                                if (isPlus || keyName.startsWith("a")) {
                                    // For example, righttrigger:+a3 stores axis 3 with the
                                    // upper-half flag set.
                                    triggerAxisIndex[trigger] = Integer.parseInt(keyName.substring(isPlus ? 2 : 1));
                                    triggerUpperHalf[trigger] = isPlus;
                                }
                            }
                        }
                    }
                }
            }
            this.minSdk = minSdk;
            this.maxSdk = maxSdk;
            keys = toArray(keyList);
            buttons = toArray(buttonList);
            requiredKeys = toArray(requiredKeyList);
        }

        /**
         * Parses a 16-bit little-endian integer from {@code guid} at offset {@code windex}x2.
         */
        private static int guidWord(String guid, int windex) {
            // Each 16-bit word spans four hex characters, low byte first. For example, the
            // characters 3412 give a=0x34 and b=0x12, so the result is 0x1234. A GUID shorter than
            // offset+4 characters throws.
            final int offset = windex * 2;
            final int a = Integer.parseInt(guid.substring(offset, offset + 2), 16);
            final int b = Integer.parseInt(guid.substring(offset + 2, offset + 4), 16);
            return (b << 8) | a;
        }

        private static int[] toArray(List<Integer> l) {
            final int N = l.size();
            final int[] r = new int[N];
            for (int i = 0; i < N; i++) {
                r[i] = l.get(i);
            }
            return r;
        }
    }

    /**
     * A {@link Layout} is a fusion of {@link Entry} with backing {@link InputDevice}
     * specific {@link MotionRange}s.
     */
    public static final class Layout {

        final String name;
        private final int buttons[];
        private final boolean triggerUpperHalf[];
        /**
         * One device motion range per trigger, left null when the entry has no axis for it or the
         * index is past the device's axis count.
         */
        private final MotionRange triggerRange[] = new MotionRange[NUM_TRIGGERS];
        private final int keys[];

        /**
         * keys, buttons and triggerUpperHalf are the Entry's own arrays, not copies, so every
         * Layout built from that entry shares them.
         */
        public Layout(Entry e, List<MotionRange> sortedAxes) {
            name = e.name;
            keys = e.keys;
            buttons = e.buttons;
            triggerUpperHalf = e.triggerUpperHalf;
            for (int i = 0; i < NUM_TRIGGERS; i++) {
                int triggerAxisIndex = e.triggerAxisIndex[i];
                if ((triggerAxisIndex >= 0) && (triggerAxisIndex < sortedAxes.size())) {
                    triggerRange[i] = sortedAxes.get(triggerAxisIndex);
                }
            }
        }

        /**
         * Mapped keys are searched in order, so a key listed twice resolves to its first button.
         * Dpad keys not in the entry fall back to InputDeviceManager.keyCodeToButtonIndex, and any
         * other key gives -1.
         */
        public int buttonOf(int key) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == key) {
                    return buttons[i];
                }
            }
            switch (key) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return InputDeviceManager.keyCodeToButtonIndex(key);

            }

            return -1;
        }

        /**
         * n must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
         */
        public boolean hasTriggerAxis(int n) {
            return triggerRange[n] != null;
        }

        /**
         * Returns the value of an engine trigger in the range [0...1], or -1 if no
         * usable trigger value is available.
         */
        public float triggerValue(MotionEvent event, int n) {
            MotionRange mr = triggerRange[n];
            // A zero or negative range would divide by zero or invert the scale, so it reports -1
            // instead.
            if ((mr == null) || (mr.getRange() <= 0)) {
                return -1;
            }
            float x = event.getAxisValue(mr.getAxis());
            // On a whole axis whose minimum is below zero, an exact 0 reads as -1 rather than the
            // midpoint 0.5.
            if ((x == 0f) && (mr.getMin() < 0) && !triggerUpperHalf[n]) {
                return -1;
            }
            // This maps min..max onto -1..1. For an upper-half trigger on -1..1, x=0 gives 0 and
            // x=1 gives 1. For a whole-axis trigger on 0..1, x=0.5 gives r=0, which the next step
            // turns into 0.5.
            float r = (((x - mr.getMin()) / mr.getRange()) * 2f) - 1f;
            if (!triggerUpperHalf[n]) {
                r = (r + 1f) * 0.5f;
            }
            // Clamping keeps readings outside the reported range between 0 and 1.
            return Math.max(0, Math.min(1f, r));
        }
    }
}
