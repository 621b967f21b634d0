package com.crashlytics.android;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Stand-in for com.crashlytics.android.Crashlytics (the older Fabric Crashlytics API): its static
 * calls hand the work on to the Firebase Crashlytics stand-in, which keeps logs and exceptions.
 */
public class Crashlytics {

    public static void log(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }

    public static void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
