package unnamed;

import com.google.android.gms.games.PlayGamesStandIn;

/**
 * Stand-in for the Play Games v2 achievement calls, by kind: SHOW_ALL (kind 1) gives the
 * achievements Intent; kind 10 loads the achievements, giving the set of unlocked ids.
 */
public final class AchievementCall implements ResultComputer {
    public static final AchievementCall SHOW_ALL = new AchievementCall(1);

    public final int kind;

    public AchievementCall(int kind) {
        this.kind = kind;
    }

    @Override
    public Object compute() {
        switch (kind) {
            case 1:
                return PlayGamesStandIn.achievementsIntent();
            case 10:
                PlayGamesStandIn.requirePlayer();
                return PlayGamesStandIn.getUnlockedAchievements();
            default:
                throw new IllegalArgumentException("Unknown call kind " + kind);
        }
    }
}
