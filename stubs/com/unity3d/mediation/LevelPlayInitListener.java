package com.unity3d.mediation;

/**
 * Stand-in for com.unity3d.mediation.LevelPlayInitListener.
 */
public interface LevelPlayInitListener {
    void onInitFailed(LevelPlayInitError error);

    void onInitSuccess(LevelPlayConfiguration configuration);
}
