package com.unity3d.mediation.banner;

/** Stand-in for com.unity3d.mediation.banner.LevelPlayBannerAdViewListener (IronSource LevelPlay): only the members TaskRunnable names; never reached. */
public interface LevelPlayBannerAdViewListener {
}
