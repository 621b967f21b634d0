package unnamed;

import com.google.android.gms.games.PlayGamesStandIn;

/** Stand-in for the Play Games v2 achievement unlock call. */
public final class UnlockCall implements ResultComputer {
    public final String achievementId;
    public final int kind;

    public UnlockCall(String achievementId, int kind) {
        this.achievementId = achievementId;
        this.kind = kind;
    }

    @Override
    public Object compute() {
        PlayGamesStandIn.unlockAchievement(achievementId);
        return null;
    }
}
