package com.google.android.gms.games.achievement;

/**
 * Stand-in for com.google.android.gms.games.achievement.Achievement (Play Games v1 and v2 API): an
 * achievement's id and state, as the in-memory games service reported them.
 */
public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String achievementId;
    private final int state;

    public Achievement(String achievementId, int state) {
        this.achievementId = achievementId;
        this.state = state;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }
}
