package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for com.google.android.gms.games.LeaderboardsClient (Play Games v1 and v2 API) over the
 * in-memory games service {@link PlayGamesStandIn}. A score submitted while nobody is signed in is
 * dropped, as the library's fire-and-forget call does.
 */
public class LeaderboardsClient {

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.isSignedIn()) {
                PlayGamesStandIn.submitScore(leaderboardId, score);
            }
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        if (!PlayGamesStandIn.isSignedIn()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(PlayGamesStandIn.allLeaderboardsIntent());
    }
}
