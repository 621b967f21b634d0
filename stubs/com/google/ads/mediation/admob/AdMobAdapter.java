package com.google.ads.mediation.admob;

/**
 * Stand-in for com.google.ads.mediation.admob.AdMobAdapter: only the class, used as the key of an
 * ad request's network extras bundle.
 */
public final class AdMobAdapter {
}
