package com.unity3d.mediation;

/**
 * Stand-in for com.unity3d.mediation.LevelPlayInitError: an init error code and message.
 */
public class LevelPlayInitError {
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayInitError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayInitError(" + errorCode + ", " + errorMessage + ")";
    }
}
