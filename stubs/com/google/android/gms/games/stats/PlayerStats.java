package com.google.android.gms.games.stats;

/**
 * Stand-in for com.google.android.gms.games.stats.PlayerStats (Play Games v1 API): the signed-in
 * player's stats as the in-memory games service has them.
 */
public class PlayerStats {
    private final int numberOfPurchases;

    public PlayerStats(int numberOfPurchases) {
        this.numberOfPurchases = numberOfPurchases;
    }

    public int getNumberOfPurchases() {
        return numberOfPurchases;
    }
}
