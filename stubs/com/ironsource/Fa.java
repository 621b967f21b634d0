package com.ironsource;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

/** Stand-in for com.ironsource.Fa (IronSource SDK internals): only the members TaskRunnable names; never reached. */
public class Fa {
    public static void p(LevelPlayAdError error, Fa banner) {
    }

    public static void n(Fa banner, LevelPlayBannerAdViewListener listener) {
    }
}
