package R0;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play Games leaderboards client (LeaderboardsClient) under the short name the
 * second generation uses, over the in-memory games service {@link PlayGamesStandIn}. A score
 * submitted while nobody is signed in is dropped, as the fire-and-forget call of the library does.
 */
public class k_2 {

    k_2() {
    }

    /** Submits a score to a leaderboard. */
    public void a(String leaderboardId, long score) {
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.isSignedIn()) {
                PlayGamesStandIn.submitScore(leaderboardId, score);
            }
        }
    }

    /** The intent that shows all leaderboards. */
    public Task<Intent> b() {
        if (!PlayGamesStandIn.isSignedIn()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(PlayGamesStandIn.allLeaderboardsIntent());
    }
}
