package com.adcolony.sdk;

/**
 * Stand-in for AdColony's reward: one unit per watched ad.
 */
public class AdColonyReward {
    public int getRewardAmount() {
        return 1;
    }
}
