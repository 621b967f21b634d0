package net.ixsabex.gs2d;

import android.util.Log;

/**
 * Loads the native libraries on a background thread.
 */
public final class NativeLibraryPreloader {

    private static boolean started = false;

    private NativeLibraryPreloader() {
    }

    /**
     * Starts the background load. Idempotent: only the first call has an effect.
     */
    public static synchronized void startInBackground() {
        // The flag is checked under the class lock, so concurrent first calls cannot start two
        // threads.
        if (started) {
            return;
        }
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Catching Throwable also covers UnsatisfiedLinkError, so a missing library never
                // kills the thread.
                try {
                    System.loadLibrary("fmod");
                    System.loadLibrary("machine");
                } catch (Throwable e) {
                    // Not fatal: the failure is only logged.
                    Log.w("GS2D", "Native library preload failed: " + e);
                }
            }
        }, "NativeLibPreload").start();
    }
}
