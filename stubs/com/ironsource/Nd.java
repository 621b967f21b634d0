package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for com.ironsource.Nd (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class Nd {
    public static void h(Nd target, IronSourceError error) {
    }
}
