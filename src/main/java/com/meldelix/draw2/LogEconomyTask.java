package com.meldelix.draw2;

/**
 * Deferred economy event, replayed through logEconomy2 once analytics is logged in.
 */
public class LogEconomyTask extends AnalyticsAction {

  private final String currency;
  private final long amount;
  private final String family;

  public LogEconomyTask(String currency, long amount, String family) {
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
    return "logEconomy: " + currency;
  }

}
