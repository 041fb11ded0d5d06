/*
 * Owns the Timer that runs TransactionSenderTask at a fixed period and tracks whether it is
 * running. start replaces any existing timer and schedules the first run one full period out. stop
 * clears the running flag and cancels the timer. disableTimer and reenableTimer pause and resume
 * around the saved next fire time. start, stop and resetDelay are synchronized; the pause and
 * resume pair is not.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

class EconomyManager$PeriodicTransactionSender
{
  /**
   * One minute; the game config's transaction_sender_interval replaces it through resetDelay.
   */
  private static final long DELAY = 60000L;
  private EconomyManager$PeriodicTransactionSender$TransactionSenderTask mTransactionSenderTask;
  private boolean mDisabledTimer = false;
  /**
   * Atomic because the timer thread reads it on each tick while other threads set it.
   */
  final AtomicBoolean mIsRunning = new AtomicBoolean(false);
  /**
   * Fire time in epoch milliseconds, saved by disableTimer for reenableTimer.
   */
  private long mPreviousTimerFireDate;
  /**
   * Period in milliseconds, used by start as both the first delay and the repeat interval.
   */
  private long mDelay;
  private Timer mTimer;
  final EconomyManager manager;

  EconomyManager$PeriodicTransactionSender(EconomyManager manager)
  {
    this.manager = manager;
    this.mDelay = DELAY;
  }

  public void disableTimer()
  {
    if (this.mTimer != null)
    {
      // Read before the task is cancelled so that reenableTimer can resume from it.
      this.mPreviousTimerFireDate = this.mTransactionSenderTask.scheduledExecutionTime();
      this.mTimer.cancel();
      this.mTimer = null;
      this.mTransactionSenderTask.cancel();
      this.mTransactionSenderTask = null;
      this.mDisabledTimer = true;
      EconomyLog.i(EconomyManager.LOG_TAG, "Disabled transaction sender timer");
    }
  }

  public void reenableTimer()
  {
    if (this.mDisabledTimer)
    {
      this.mDisabledTimer = false;
      this.mTimer = new Timer();
      this.mTransactionSenderTask = new EconomyManager$PeriodicTransactionSender$TransactionSenderTask(this);
      // Resume at the previously scheduled time, or right away if it has already passed.
      long currentTimeMillis = System.currentTimeMillis();
      // Example: a saved time 30000 ms ahead gives a first delay of 30000 ms, and a saved time
      // already past gives 0.
      long initialDelay = this.mPreviousTimerFireDate > currentTimeMillis ? this.mPreviousTimerFireDate - currentTimeMillis : 0L;
      this.mTimer.schedule(this.mTransactionSenderTask, initialDelay, this.mDelay);
      EconomyLog.i(EconomyManager.LOG_TAG, "Reenabled transaction sender timer");
    }
  }

  /**
   * A running sender restarts with the new period; a stopped one keeps it for its next start.
   */
  synchronized void resetDelay(long delay)
  {
    boolean wasRunning = this.mIsRunning.get();
    this.mDelay = delay;
    if (wasRunning) {
      start();
    }
  }

  synchronized void start()
  {
    // Calling stop first ensures that a repeated start never leaves an older Timer still
    // scheduling ticks.
    stop();
    this.mTimer = new Timer();
    this.mTransactionSenderTask = new EconomyManager$PeriodicTransactionSender$TransactionSenderTask(this);
    this.mTimer.schedule(this.mTransactionSenderTask, this.mDelay, this.mDelay);
    this.mIsRunning.set(true);
  }

  synchronized void stop()
  {
    this.mIsRunning.set(false);
    if (this.mTimer != null)
    {
      this.mTimer.cancel();
      this.mTimer = null;
    }
  }
}
