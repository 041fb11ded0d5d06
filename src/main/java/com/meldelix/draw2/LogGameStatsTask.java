/*
 * Deferred analytics action that syncs match turn data when it is executed.
 */
package com.meldelix.draw2;

public class LogGameStatsTask extends AnalyticsAction {

  @Override
  public void execute() {
    AnalyticsTracker.getInstance().syncMatchTurns();
  }

  @Override
  public String toString() {
    return "logGameStats";
  }

}
