package com.yandex.div.internal;

/** Stand-in for com.yandex.div.internal.Assert (Yandex Div kit): only the members ResultHandler names; never reached. */
public final class Assert {
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void fail(String message, Throwable cause) {
        throw new AssertionError(message, cause);
    }
}
