package unnamed;

import com.google.android.gms.games.PlayGamesStandIn;

/** Stand-in for the Play Games v2 leaderboard score submit call. */
public final class SubmitScoreCall implements ResultComputer {
    public final String leaderboardId;
    public final long score;

    public SubmitScoreCall(String leaderboardId, long score) {
        this.leaderboardId = leaderboardId;
        this.score = score;
    }

    @Override
    public Object compute() {
        PlayGamesStandIn.submitScore(leaderboardId, score);
        return null;
    }
}
