package unnamed;

import com.google.android.gms.games.PlayGamesStandIn;

/** Stand-in for the Play Games v2 current-player call: the signed-in player, failing when none. */
public final class PlayerRequest implements ResultComputer {
    public final String argument;
    public final int kind;

    public PlayerRequest(String argument, int kind) {
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public Object compute() {
        PlayGamesStandIn.requirePlayer();
        return new PlayerInfo(PlayGamesStandIn.getPlayerId(), PlayGamesStandIn.getPlayerName());
    }
}
