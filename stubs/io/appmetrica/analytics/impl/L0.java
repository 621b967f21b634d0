package io.appmetrica.analytics.impl;

import io.appmetrica.analytics.plugins.PluginErrorDetails;

/** Stand-in for io.appmetrica.analytics.impl.L0 (AppMetrica internals): the member TaskRunnable names; never reached. */
public class L0 {
    public static void a(L0 reporter, PluginErrorDetails details) {
    }
}
