package com.unity3d.mediation.rewarded;

/**
 * Stand-in for com.unity3d.mediation.rewarded.LevelPlayReward: reward name and amount.
 */
public class LevelPlayReward {
    private final String name;
    private final int amount;

    public LevelPlayReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
