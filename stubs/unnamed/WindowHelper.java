package unnamed;

import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the consent SDK's window setup of the form dialog: lays it out over the whole
 * screen.
 */
public final class WindowHelper {
    public static void configure(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }
}
