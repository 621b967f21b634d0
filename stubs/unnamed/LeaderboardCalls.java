package unnamed;

import com.google.android.gms.games.PlayGamesStandIn;

/** Stand-in for the Play Games v2 leaderboard calls: SHOW_ALL gives the all-leaderboards Intent. */
public final class LeaderboardCalls {
    public static final ResultComputer SHOW_ALL = PlayGamesStandIn::allLeaderboardsIntent;
}
