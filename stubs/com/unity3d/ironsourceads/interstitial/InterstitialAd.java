package com.unity3d.ironsourceads.interstitial;

/** Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAd (IronSource ads SDK): only the members TaskRunnable names; never reached. */
public class InterstitialAd {
}
