/*
 * Timer task that multiplies the tracker's visit interval by five and then logs another visit, so
 * the gaps between visits grow fivefold each time.
 */
package com.meldelix.draw2;

import java.util.TimerTask;

class SessionTimerTask extends TimerTask
{
  final AnalyticsTracker tracker;

  SessionTimerTask(AnalyticsTracker tracker)
  {
    this.tracker = tracker;
  }

  @Override
  public void run()
  {
    tracker.visitIntervalMillis = (5L * tracker.visitIntervalMillis);
    tracker.logVisitAndScheduleTimer();
  }
}
