package com.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.interstitial.InterstitialAd;

/** Stand-in for com.ironsource.A9 (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class A9 {
    public static void c(IronSourceError error, A9 listener) {
    }

    public static void b(InterstitialAd ad, A9 listener) {
    }
}
