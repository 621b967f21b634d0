package com.google.android.gms.games;

import android.app.Activity;

/**
 * Stand-in for com.google.android.gms.games.PlayGames (Play Games v2 API): hands out the
 * achievements, events and leaderboards clients, all over the in-memory games service
 * {@link PlayGamesStandIn}.
 */
public final class PlayGames {

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static EventsClient getEventsClient(Activity activity) {
        return new EventsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }
}
