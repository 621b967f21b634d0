package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for com.google.android.gms.ads.rewarded.RewardItem: the reward type and amount.
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
