package com.unity3d.mediation;

/**
 * Stand-in for com.unity3d.mediation.LevelPlayInitRequest: the app key to initialize with.
 */
public class LevelPlayInitRequest {
    private final String appKey;

    private LevelPlayInitRequest(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public static class Builder {
        private final String appKey;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey);
        }
    }
}
