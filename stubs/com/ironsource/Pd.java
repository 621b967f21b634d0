package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for com.ironsource.Pd (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class Pd {
    public static void b(Pd target, O9 value) {
    }

    public static void c(Pd target, IronSourceError error) {
    }
}
