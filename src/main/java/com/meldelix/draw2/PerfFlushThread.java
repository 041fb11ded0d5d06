/*
 * Runs the tracker's perf flush on a new thread, away from the caller's thread.
 */
package com.meldelix.draw2;

class PerfFlushThread extends Thread
{
  final AnalyticsTracker tracker;

  PerfFlushThread(AnalyticsTracker tracker)
  {
    this.tracker = tracker;
  }

  @Override
  public void run()
  {
    tracker.flushPerfEvents();
  }
}
