/*
 * Passes each balance award on to SMAdManager.grantReward with the same slot name and amount, so
 * that polled balances become ad rewards.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ads.SMAdManager;

public class AdManagerBalanceListener implements BalanceListener {
    final SMAdManager adManager;
    public AdManagerBalanceListener(SMAdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onBalanceAwarded(String adSlotName, int rewardAmount) {
        adManager.grantReward(adSlotName, rewardAmount);
    }
}
