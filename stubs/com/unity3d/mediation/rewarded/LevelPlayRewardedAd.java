package com.unity3d.mediation.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * Stand-in for com.unity3d.mediation.rewarded.LevelPlayRewardedAd. A load succeeds unless
 * failLoads is set; the listener is called on the main thread. Showing a ready ad reports
 * displayed, rewarded, then closed; with none ready it reports a display failure.
 */
public class LevelPlayRewardedAd {
    /** Test setting: when true, loads fail with "No fill". */
    public static volatile boolean failLoads;

    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;
    private volatile boolean ready;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failLoads) {
                    if (listener != null) listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, 509, "No fill"));
                } else {
                    ready = true;
                    if (listener != null) listener.onAdLoaded(new LevelPlayAdInfo(adUnitId));
                }
            }
        });
    }

    public void showAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId);
                if (!ready) {
                    if (listener != null) listener.onAdDisplayFailed(new LevelPlayAdError(adUnitId, 1023, "No ads to show"), info);
                    return;
                }
                ready = false;
                if (listener != null) {
                    listener.onAdDisplayed(info);
                    listener.onAdRewarded(new LevelPlayReward("coins", 1), info);
                    listener.onAdClosed(info);
                }
            }
        });
    }
}
