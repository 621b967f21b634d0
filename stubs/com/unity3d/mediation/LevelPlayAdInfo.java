package com.unity3d.mediation;

/**
 * Stand-in for com.unity3d.mediation.LevelPlayAdInfo: which ad unit an event is about.
 */
public class LevelPlayAdInfo {
    private final String adUnitId;

    public LevelPlayAdInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "LevelPlayAdInfo(" + adUnitId + ")";
    }
}
