package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for com.google.android.gms.ads.InterstitialAd (old API). A load succeeds unless
 * interstitial.InterstitialAd.failLoads is set; the listener is called on the main thread.
 * Showing a loaded ad reports opened, then closed.
 */
public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * No check on adUnitId here; the library's old InterstitialAd throws IllegalStateException
     * when loadAd runs before an ad unit id is set.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        com.google.android.gms.ads.interstitial.InterstitialAd.lastRequest = adRequest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (com.google.android.gms.ads.interstitial.InterstitialAd.failLoads) {
                    if (adListener != null) adListener.onAdFailedToLoad(3);
                } else {
                    loaded = true;
                    if (adListener != null) adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}
