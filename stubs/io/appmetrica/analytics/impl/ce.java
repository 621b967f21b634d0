package io.appmetrica.analytics.impl;

/** Stand-in for io.appmetrica.analytics.impl.ce (AppMetrica internals): the mapping ResultHandler implements. */
public interface ce {
    kl a(G0 target);
}
