package io.appmetrica.analytics.impl;

/** Stand-in for io.appmetrica.analytics.impl.V (AppMetrica internals): a type TaskRunnable names; never reached. */
public class V {
}
