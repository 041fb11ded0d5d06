/*
 * Callback told how much reward was credited for an ad slot.
 */
package com.meldelix.draw2;

public interface BalanceListener {
    void onBalanceAwarded(String adSlotName, int rewardAmount);
}
