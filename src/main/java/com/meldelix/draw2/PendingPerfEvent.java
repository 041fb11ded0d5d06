/*
 * Holds one measured timing for flushPerfEvents: its dimension values and the elapsed
 * milliseconds. getStartMillis returns that duration, not a start time.
 */
package com.meldelix.draw2;

class PendingPerfEvent
{
  final AnalyticsTracker tracker;
  private String[] args;
  private long startMillis;

  public PendingPerfEvent(AnalyticsTracker tracker, String[] args, long elapsedMillis)
  {
    this.tracker = tracker;
    this.args = args;
    this.startMillis = elapsedMillis;
  }

  public String[] getArgs()
  {
    return this.args;
  }

  public long getStartMillis()
  {
    return this.startMillis;
  }
}
