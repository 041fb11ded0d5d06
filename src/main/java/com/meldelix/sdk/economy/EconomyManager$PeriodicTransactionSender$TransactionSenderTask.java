/*
 * Runs on the sender's Timer thread. It first flushes the virtual transactions, then scans every
 * stored transaction record and skips those that are not real purchases. The record's status
 * selects the step class, and each step receives this task and the record.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.TransactionRecord;

import java.util.TimerTask;

/**
 * Each tick sends the queued virtual transactions and moves every stored real-money purchase one
 * step on: a PENDING one is created on the server again, a PROCESSED one is handed to the game
 * again, a FINISHED one is reconciled and a FAILED one is reported. RECONCILED ones are done.
 */
class EconomyManager$PeriodicTransactionSender$TransactionSenderTask
  extends TimerTask
{
  /**
   * Read for its mIsRunning flag, which stop clears so that a tick that is already scheduled
   * returns at once.
   */
  final EconomyManager$PeriodicTransactionSender sender;

  EconomyManager$PeriodicTransactionSender$TransactionSenderTask(EconomyManager$PeriodicTransactionSender sender)
  {
    this.sender = sender;
  }

  public void run()
  {
    // stop clears mIsRunning before it cancels the Timer, so a tick that fires in between does no
    // work.
    if (!this.sender.mIsRunning.get()) {
      return;
    }

    EconomyTransactionManager.getInstance().sendTransactionsToServer();

    for (TransactionRecord record : LocalStorage.getInstance().getAllTransactionRecords())
    {
      if (!record.isRealPurchase()) {
        continue;
      }
      Runnable step;
      switch (record.getStatus())
      {
        case PENDING:
          step = new TransactionSenderTaskCreatePurchaseStep(this, record);
          break;
        case PROCESSED:
          step = new TransactionSenderTaskHandlePurchaseStep(this, record);
          break;
        case FINISHED:
          step = new TransactionSenderTaskReconcilePurchaseStep(this, record);
          break;
        case FAILED:
          step = new TransactionSenderTaskRecordFailedPurchaseStep(this, record);
          break;
        // RECONCILED and any other status need no work, so no thread is started for them.
        default:
          step = null;
      }
      if (step != null) {
        // Each step talks to the server or the store, so it runs on its own thread rather than
        // holding up the timer.
        new Thread(step).start();
      }
    }
  }
}
