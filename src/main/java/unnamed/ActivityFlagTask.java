package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores a flag of the activity in its preferences, off the calling thread. Kind 0: the engine's
 * "hasAnySlotAllowedInTheShop" value, read back when the engine has none.
 */
public final class ActivityFlagTask implements Runnable {
    public final Activity activity;
    public final boolean flag;
    public final int kind;

    public ActivityFlagTask(Activity activity, boolean flag, int kind) {
        this.activity = activity;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                SharedPreferences.Editor editor = activity.getSharedPreferences("MagicRampageCloudPrefs", Context.MODE_PRIVATE).edit();
                editor.putBoolean("hasAnySlotAllowedInTheShop", flag);
                editor.apply();
            }
        }
    }
}
