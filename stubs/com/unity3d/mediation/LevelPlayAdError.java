package com.unity3d.mediation;

/**
 * Stand-in for com.unity3d.mediation.LevelPlayAdError: an ad unit's error code and message.
 */
public class LevelPlayAdError {
    private final String adUnitId;
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(String adUnitId, int errorCode, String errorMessage) {
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayAdError(" + adUnitId + ", " + errorCode + ", " + errorMessage + ")";
    }
}
