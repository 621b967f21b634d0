package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for com.google.android.gms.games.Games (Play Games v1 API): hands out the clients, all
 * over the in-memory games service {@link PlayGamesStandIn}.
 */
public final class Games {

    /**
     * The account is never checked here or below; the library rejects a null account with an
     * exception.
     */
    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient();
    }

    public static EventsClient getEventsClient(Context context, GoogleSignInAccount account) {
        return new EventsClient();
    }

    public static PlayerStatsClient getPlayerStatsClient(Context context, GoogleSignInAccount account) {
        return new PlayerStatsClient();
    }
}
