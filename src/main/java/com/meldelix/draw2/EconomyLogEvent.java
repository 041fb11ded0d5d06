/*
 * Queued analytics action that captures a currency, amount and family when constructed. execute
 * later forwards them to AnalyticsTracker.logEconomy2, and toString gives a readable form for
 * logs.
 */
package com.meldelix.draw2;

public class EconomyLogEvent extends AnalyticsAction {

    private String currency;
    private long amount;
    private String family;

    public EconomyLogEvent(String currency, long amount, String family) {
        this.currency = currency;
        this.amount = amount;
        this.family = family;
    }

    @Override
    public void execute() {
        AnalyticsTracker.getInstance().logEconomy2(currency, amount, family);
    }

    @Override
    public String toString() {
        return "logEconomy currency: " + this.currency + " amount: " + this.amount + " family: "
                + this.family;
    }

}
