package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.android.gms.games.AchievementsClient (Play Games v1 and v2 API) over the
 * in-memory games service {@link PlayGamesStandIn}. Calls made while nobody is signed in fail with
 * SIGN_IN_REQUIRED; an unlock then does nothing, as the library's fire-and-forget call does.
 */
public class AchievementsClient {

    AchievementsClient() {
    }

    /** Loads the player's achievements (every one the service knows of, with its state). */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        synchronized (PlayGamesStandIn.class) {
            if (!PlayGamesStandIn.isSignedIn()) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
            for (String id : PlayGamesStandIn.getAchievementIds()) {
                int state = PlayGamesStandIn.isAchievementUnlocked(id) ? Achievement.STATE_UNLOCKED
                        : PlayGamesStandIn.isAchievementRevealed(id) ? Achievement.STATE_REVEALED : Achievement.STATE_HIDDEN;
                achievements.add(new Achievement(id, state));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    public void unlock(String id) {
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.isSignedIn()) {
                PlayGamesStandIn.unlockAchievement(id);
            }
        }
    }

    public Task<Intent> getAchievementsIntent() {
        if (!PlayGamesStandIn.isSignedIn()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(PlayGamesStandIn.achievementsIntent());
    }
}
