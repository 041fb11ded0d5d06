/*
 * Schedules the event task on a java.util.Timer, by default every minute. start and stop are
 * synchronized and toggle mIsRunning, which the task checks before sending. disableTimer and
 * reenableTimer pause and resume scheduling, keeping the task's scheduled time in this object's
 * own mPreviousTimerFireDate. resetDelay changes the period and restarts the timer when it is
 * running.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

class EconomyManager$PeriodicEventSender
{
  /**
   * 60000 ms is one minute. The constructor copies the same literal into mDelay, and only
   * resetDelay replaces that value.
   */
  private static final long DELAY = 60000L;
  private EconomyManager$PeriodicEventSender$EventSenderTask mEventSenderTask;
  private boolean mDisabledTimer = false;
  final AtomicBoolean mIsRunning = new AtomicBoolean(false);
  private long mPreviousTimerFireDate;
  private Timer mTimer;
  final EconomyManager manager;
  
  EconomyManager$PeriodicEventSender(EconomyManager manager)
  {
    this.manager = manager;
    this.mDelay = 60000L;
  }
  
  private long mDelay;
  public void disableTimer()
  {
    if (this.mTimer != null)
    {
      this.mPreviousTimerFireDate = this.mEventSenderTask.scheduledExecutionTime();
      this.mTimer.cancel();
      this.mTimer = null;
      this.mEventSenderTask.cancel();
      this.mEventSenderTask = null;
      this.mDisabledTimer = true;
      EconomyLog.i(EconomyManager.LOG_TAG, "Disabled event sender timer");
    }
  }
  
  public void reenableTimer()
  {
    if (this.mDisabledTimer)
    {
      this.mDisabledTimer = false;
      this.mTimer = new Timer();
      this.mEventSenderTask = new EconomyManager$PeriodicEventSender$EventSenderTask(this);
      // Resume at the previously scheduled time, or right away if it has already passed.
      long currentTimeMillis = System.currentTimeMillis();
      long initialDelay;
      if (this.mPreviousTimerFireDate > currentTimeMillis) {
        initialDelay = this.mPreviousTimerFireDate - currentTimeMillis;
      } else {
        initialDelay = 0L;
      }
      Timer timer = this.mTimer;
      EconomyManager$PeriodicEventSender$EventSenderTask task = this.mEventSenderTask;
      long period = this.mDelay;
      timer.schedule(task, initialDelay, period);
      EconomyLog.i(EconomyManager.LOG_TAG, "Reenabled event sender timer");
    }
  }
  
  synchronized void resetDelay(long delay)
  {
    boolean wasRunning = this.mIsRunning.get();
    this.mDelay = delay;
    // For example, resetDelay(30000) while running restarts the timer, with the first run after 30
    // s and then one every 30 s. While stopped, the value is only stored for the next start or
    // reenable.
    if (wasRunning) {
      start();
    }
  }
  
  synchronized void start()
  {
    // Cancels any earlier Timer so that only one timer thread remains after a restart.
    stop();
    this.mTimer = new Timer();
    this.mEventSenderTask = new EconomyManager$PeriodicEventSender$EventSenderTask(this);
    Timer timer = this.mTimer;
    EconomyManager$PeriodicEventSender$EventSenderTask task = this.mEventSenderTask;
    long initialDelay = this.mDelay;
    long period = this.mDelay;
    timer.schedule(task, initialDelay, period);
    this.mIsRunning.set(true);
  }
  
  synchronized void stop()
  {
    // The flag is cleared before cancelling, so a run already queued exits at the task's flag
    // check.
    this.mIsRunning.set(false);
    if (this.mTimer != null)
    {
      this.mTimer.cancel();
      this.mTimer = null;
    }
  }
}
