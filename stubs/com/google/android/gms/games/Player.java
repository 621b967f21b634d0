package com.google.android.gms.games;

/**
 * Stand-in for com.google.android.gms.games.Player (Play Games v1 API): the signed-in player's id
 * and display name, as the in-memory games service {@link PlayGamesStandIn} has them.
 */
public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
