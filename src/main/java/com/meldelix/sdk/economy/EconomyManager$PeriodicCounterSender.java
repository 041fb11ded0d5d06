/*
 * Drives the counter task on a java.util.Timer with a fixed three-minute period. start and stop
 * are synchronized and set mIsRunning, which the task checks on the timer thread. disableTimer and
 * reenableTimer pause and resume scheduling without touching that flag. Between the two calls, the
 * task's scheduled time is kept in the manager's mPreviousTimerFireDate.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

class EconomyManager$PeriodicCounterSender
{
  /**
   * 180000 ms is three minutes. The constructor assigns the same literal to mDelay, and nothing in
   * this class changes mDelay later.
   */
  private static final long DELAY = 180000L;
  private EconomyManager$PeriodicCounterSender$CounterSenderTask mCounterSenderTask;
  private long mDelay;
  private boolean mDisabledTimer = false;
  final AtomicBoolean mIsRunning = new AtomicBoolean(false);
  private Timer mTimer;
  final EconomyManager manager;
  final String LOG_TAG = EconomyManager$PeriodicCounterSender.class.getSimpleName();
  
  EconomyManager$PeriodicCounterSender(EconomyManager manager)
  {
    this.manager = manager;
    EconomyLog.i(this.LOG_TAG, "counter :: periodic counter sender initiailized");
    this.mDelay = 180000L;
  }
  
  public void disableTimer()
  {
    if (this.mTimer != null)
    {
      // scheduledExecutionTime gives the scheduled time of the task's latest run, so on reenable
      // that time has normally already passed and the task fires at once.
      this.manager.mPreviousTimerFireDate = this.mCounterSenderTask.scheduledExecutionTime();
      this.mTimer.cancel();
      this.mTimer = null;
      this.mCounterSenderTask.cancel();
      this.mCounterSenderTask = null;
      this.mDisabledTimer = true;
      EconomyLog.i(this.LOG_TAG, "Disabled counter sender timer");
    }
  }
  
  public void reenableTimer()
  {
    if (this.mDisabledTimer)
    {
      this.mDisabledTimer = false;
      // A fresh Timer and task are needed because a cancelled Timer or TimerTask cannot be
      // scheduled again.
      this.mTimer = new Timer();
      this.mCounterSenderTask = new EconomyManager$PeriodicCounterSender$CounterSenderTask(this);
      // Resume at the previously scheduled time, or right away if it has already passed.
      long currentTimeMillis = System.currentTimeMillis();
      long initialDelay;
      if (this.manager.mPreviousTimerFireDate > currentTimeMillis) {
        initialDelay = this.manager.mPreviousTimerFireDate - currentTimeMillis;
      } else {
        initialDelay = 0L;
      }
      Timer timer = this.mTimer;
      EconomyManager$PeriodicCounterSender$CounterSenderTask task = this.mCounterSenderTask;
      long period = this.mDelay;
      timer.schedule(task, initialDelay, period);
      EconomyLog.i(this.LOG_TAG, "Reenabled counter sender timer");
    }
  }
  
  synchronized void start()
  {
    // Stopping first cancels any earlier Timer, so calling start twice leaves a single timer
    // thread.
    stop();
    this.mTimer = new Timer();
    this.mCounterSenderTask = new EconomyManager$PeriodicCounterSender$CounterSenderTask(this);
    Timer timer = this.mTimer;
    EconomyManager$PeriodicCounterSender$CounterSenderTask task = this.mCounterSenderTask;
    // The first run comes one full period after start, at 180000 ms, and then every 180000 ms.
    long initialDelay = this.mDelay;
    long period = this.mDelay;
    timer.schedule(task, initialDelay, period);
    this.mIsRunning.set(true);
    EconomyLog.i(this.LOG_TAG, "counter :: Timer has started");
  }
  
  synchronized void stop()
  {
    this.mIsRunning.set(false);
    if (this.mTimer != null)
    {
      this.mTimer.cancel();
      this.mTimer = null;
    }
    EconomyLog.i(this.LOG_TAG, "counter :: Timer has stopped");
  }
}
