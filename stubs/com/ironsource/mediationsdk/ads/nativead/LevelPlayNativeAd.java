package com.ironsource.mediationsdk.ads.nativead;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd (IronSource SDK): only the members TaskRunnable names; never reached. */
public class LevelPlayNativeAd {
    public static void e(LevelPlayNativeAd ad, IronSourceError error) {
    }
}
