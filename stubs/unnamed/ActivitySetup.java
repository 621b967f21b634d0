package unnamed;

import android.content.Context;

/**
 * Stand-in for PlayGamesSdk.initialize (Play Games v2): records the application for the games
 * clients (AppContext).
 */
public final class ActivitySetup {
    public static void apply(Context context) {
        AppContext.set(context);
    }
}
