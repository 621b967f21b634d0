package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for com.unity3d.mediation.LevelPlay (IronSource LevelPlay): init reports success on the
 * main thread; metadata and consent are kept here.
 */
public class LevelPlay {
    /** Metadata set by the app, key to value. */
    public static final Map<String, String> metaData = new ConcurrentHashMap<>();
    /** Last consent given, null when never set. */
    public static volatile Boolean consent;
    /** Last init request, null when init was never called. */
    public static volatile LevelPlayInitRequest lastInitRequest;

    public static void init(Context context, final LevelPlayInitRequest initRequest, final LevelPlayInitListener listener) {
        lastInitRequest = initRequest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initRequest.getAppKey() == null || initRequest.getAppKey().isEmpty()) {
                    listener.onInitFailed(new LevelPlayInitError(1, "Missing app key"));
                    return;
                }
                listener.onInitSuccess(new LevelPlayConfiguration());
            }
        });
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean consent) {
        LevelPlay.consent = consent;
    }
}
