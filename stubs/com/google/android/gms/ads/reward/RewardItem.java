package com.google.android.gms.ads.reward;

/**
 * Stand-in for com.google.android.gms.ads.reward.RewardItem (old API).
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
