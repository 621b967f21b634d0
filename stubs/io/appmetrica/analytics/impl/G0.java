package io.appmetrica.analytics.impl;

/** Stand-in for io.appmetrica.analytics.impl.G0 (AppMetrica internals): a type ResultHandler names; never reached. */
public class G0 {
}
