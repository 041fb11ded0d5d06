/*
 * Runnable step that replays a stored real-money purchase and its economy digest to the primary
 * listener of the shared EconomyManager, found through getSharedManager rather than through the
 * task.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TransactionRecord;

class TransactionSenderTaskHandlePurchaseStep
  implements Runnable
{
  final EconomyManager$PeriodicTransactionSender$TransactionSenderTask task;
  /**
   * Its stored purchase and economy digest are exactly what the listener receives.
   */
  final TransactionRecord record;
  
  TransactionSenderTaskHandlePurchaseStep(EconomyManager$PeriodicTransactionSender$TransactionSenderTask task, TransactionRecord record)
  {
    this.task = task;
    this.record = record;
  }
  
  public void run()
  {
    // Hands the stored purchase and digest to the primary listener; the record's purchase must be
    // a RealMoneyPurchase or the cast fails.
    EconomyManager.getSharedManager().getPrimaryListener().handlePurchase((RealMoneyPurchase)this.record.getPurchase(), this.record.getEconomyDigest());
  }
}
