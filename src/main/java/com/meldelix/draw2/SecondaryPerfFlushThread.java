/*
 * Runs the tracker's perf flush on a new thread for queuePerfEventById.
 */
package com.meldelix.draw2;

class SecondaryPerfFlushThread extends Thread
{
  final AnalyticsTracker tracker;

  SecondaryPerfFlushThread(AnalyticsTracker tracker)
  {
    this.tracker = tracker;
  }

  @Override
  public void run()
  {
    tracker.flushPerfEvents();
  }
}
