package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for com.ironsource.Ae (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class Ae {
    public static void j(re listener, IronSourceError error) {
    }
}
