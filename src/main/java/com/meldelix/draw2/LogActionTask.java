/*
 * Deferred analytics action that logs a counted event with its name, parameters, category and time
 * value when it is executed.
 */
package com.meldelix.draw2;

public class LogActionTask extends AnalyticsAction {

  public LogActionTask(String actionName, String[] properties, String userWallCode, long tempDelta) {
    this.actionName = actionName;
    this.params = properties;
    this.category = userWallCode;
    // The tempDelta argument is stored as timestamp and passed on unchanged by execute().
    this.timestamp = tempDelta;
  }

  private String actionName;
  private String category;

  @Override
  public void execute() {
    AnalyticsTracker.getInstance().logCount2(actionName, params, category, timestamp);
  }

  @Override
  public String toString() {
    return "logAction: " + actionName;
  }

}
