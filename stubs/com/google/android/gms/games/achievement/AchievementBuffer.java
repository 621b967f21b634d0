package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.android.gms.games.achievement.AchievementBuffer (Play Games v1 and v2 API): the
 * loaded achievements, held until released.
 */
public class AchievementBuffer {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    /** Releases the buffer; it is empty afterwards. */
    public void release() {
        achievements.clear();
    }
}
