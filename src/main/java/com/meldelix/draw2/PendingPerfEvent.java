package com.meldelix.draw2;

/**
 * A perf timing waiting for login. startMillis holds elapsed ms, not a clock time.
 */
class PendingPerfEvent
{
  final AnalyticsTracker tracker;
  private String[] args;
  private long startMillis;

  public PendingPerfEvent(AnalyticsTracker paramAnalyticsTracker, String[] paramArrayOfString, long paramLong)
  {
    this.tracker = paramAnalyticsTracker;
    this.args = paramArrayOfString;
    this.startMillis = paramLong;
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
