/*
 * Event value object carrying the credited currency type and amount. The amount is private behind
 * getRewardAmount, while source and type are public fields.
 */
package com.meldelix.draw2;

/**
 * Posted when an offer credits currency to the user.
 */
public class CurrencyCreditEvent {
    public final Object source;
    public final String currencyType;
    private final int rewardAmount;

    public CurrencyCreditEvent(Object source, String currencyType, int rewardAmount) {
        this.source = source;
        this.currencyType = currencyType;
        this.rewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
