package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for com.ironsource.Rd (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class Rd {
    public static void c(Rd target, IronSourceError error) {
    }
}
