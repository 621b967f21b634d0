package io.appmetrica.analytics.impl;

/** Stand-in for io.appmetrica.analytics.impl.Pb (AppMetrica internals): the member TaskRunnable names; never reached. */
public class Pb {
    public static void a(Pb target, V value) {
    }
}
