package io.appmetrica.analytics.impl;

/** Stand-in for io.appmetrica.analytics.impl.kl (AppMetrica internals): a type ResultHandler names; never reached. */
public class kl {
}
