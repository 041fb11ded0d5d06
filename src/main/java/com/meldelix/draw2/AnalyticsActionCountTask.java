/*
 * Holds a count event's name, properties and value so the event can be logged later; execute
 * forwards them unchanged to the AnalyticsTracker singleton.
 */
package com.meldelix.draw2;

/**
 * Deferred count event, replayed through logCountEvent once analytics is logged in.
 */
public class AnalyticsActionCountTask extends AnalyticsAction {

  private final String counter;
  private final long value;

  public AnalyticsActionCountTask(String counter, String[] properties, long value) {
    this.counter = counter;
    // params is inherited from AnalyticsAction.
    this.params = properties;
    this.value = value;
  }

  @Override
  public void execute() {
    AnalyticsTracker.getInstance().logCountEvent(counter, params, value);
  }

  @Override
  public String toString() {
    return "logCount: " + counter;
  }

}
