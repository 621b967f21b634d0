package io.appmetrica.analytics.impl;

/** Stand-in for io.appmetrica.analytics.impl.Td (AppMetrica internals): the member ResultHandler names; never reached. */
public final class Td {
    public static kl b(G0 target) {
        return new kl();
    }
}
