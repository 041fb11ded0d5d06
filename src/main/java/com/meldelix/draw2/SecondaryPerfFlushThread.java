package com.meldelix.draw2;

/**
 * Same flush as PerfFlushThread; used by queuePerfEventById.
 */
class SecondaryPerfFlushThread extends Thread
{
  final AnalyticsTracker tracker;

  SecondaryPerfFlushThread(AnalyticsTracker paramAnalyticsTracker)
  {
    this.tracker = paramAnalyticsTracker;
  }

  @Override
  public void run()
  {
    tracker.flushPerfEvents();
  }
}
