package R0;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Games achievements client (AchievementsClient) under the short name the
 * second generation uses, over the in-memory games service {@link PlayGamesStandIn}. Calls made
 * while nobody is signed in fail with SIGN_IN_REQUIRED; an unlock then does nothing, as the
 * fire-and-forget call of the library does.
 */
public class a_2 {

    a_2() {
    }

    /** Loads the player's achievements (every one the service knows of, with its state). */
    public Task<b_2<S0.b_2>> a(boolean forceReload) {
        List<S0.a_2> achievements = new ArrayList<>();
        synchronized (PlayGamesStandIn.class) {
            if (!PlayGamesStandIn.isSignedIn()) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
            for (String id : PlayGamesStandIn.getAchievementIds()) {
                int state = PlayGamesStandIn.isAchievementUnlocked(id) ? S0.a_2.STATE_UNLOCKED
                        : PlayGamesStandIn.isAchievementRevealed(id) ? S0.a_2.STATE_REVEALED : S0.a_2.STATE_HIDDEN;
                achievements.add(new S0.a_2(id, state));
            }
        }
        return Tasks.forResult(new b_2<>(new S0.b_2(achievements)));
    }

    /** The intent that shows the achievements screen. */
    public Task<Intent> b() {
        if (!PlayGamesStandIn.isSignedIn()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(PlayGamesStandIn.achievementsIntent());
    }

    /** Unlocks an achievement. */
    public void c(String id) {
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.isSignedIn()) {
                PlayGamesStandIn.unlockAchievement(id);
            }
        }
    }
}
