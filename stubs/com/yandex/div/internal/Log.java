package com.yandex.div.internal;

/** Stand-in for com.yandex.div.internal.Log (Yandex Div kit): only the members ResultHandler names; never reached. */
public final class Log {
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
