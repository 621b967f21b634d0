package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Play Games SDK's application holder: set by ActivitySetup.apply
 * (PlayGamesSdk.initialize); the games clients need it.
 */
public final class AppContext {
    private static volatile Application application;

    static void set(Context context) {
        application = (Application) context.getApplicationContext();
    }

    /** Throws IllegalStateException when the SDK was not initialized. */
    public static void ensureInitialized() {
        if (application == null) {
            throw new IllegalStateException("PlayGamesSdk.initialize() must be called before using the Play Games clients");
        }
    }

    public static Application getApplication() {
        return application;
    }
}
