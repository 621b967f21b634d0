package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for com.google.android.gms.games.PlayersClient (Play Games v1 API) over the in-memory
 * games service {@link PlayGamesStandIn}: the current player, or SIGN_IN_REQUIRED while nobody is
 * signed in.
 */
public class PlayersClient {

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        synchronized (PlayGamesStandIn.class) {
            if (!PlayGamesStandIn.isSignedIn()) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
            return Tasks.forResult(new Player(PlayGamesStandIn.getPlayerId(), PlayGamesStandIn.getPlayerName()));
        }
    }
}
