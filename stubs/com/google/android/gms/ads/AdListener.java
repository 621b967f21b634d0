package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdListener (old API): what an old interstitial reports.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
