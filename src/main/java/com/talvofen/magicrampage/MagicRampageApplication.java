package com.talvofen.magicrampage;

import android.app.Application;
import android.content.Context;

import net.ixsabex.gs2d.NativeLibraryPreloader;

/**
 * Starts native library loading in attachBaseContext, which runs before onCreate, so loading
 * begins as early as the app can.
 */
public class MagicRampageApplication extends Application {
    @Override
    public final void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

        // Start loading the native libraries in a background thread.
        NativeLibraryPreloader.startInBackground();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // create the preference files early
        getSharedPreferences("MRRequestReceiverPrefs", MODE_PRIVATE);

        getSharedPreferences("MagicRampageCloudPrefs", MODE_PRIVATE);
    }
}
