/*
 * Runnable step that tells the manager's store front, through the task's sender, to reconcile the
 * stored real-money purchase as finished.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TransactionRecord;

class TransactionSenderTaskReconcilePurchaseStep
  implements Runnable
{
  final EconomyManager$PeriodicTransactionSender$TransactionSenderTask task;
  /**
   * Only its purchase is used; its identifier and digest are not passed on.
   */
  final TransactionRecord record;
  
  TransactionSenderTaskReconcilePurchaseStep(EconomyManager$PeriodicTransactionSender$TransactionSenderTask task, TransactionRecord record)
  {
    this.task = task;
    this.record = record;
  }
  
  public void run()
  {
    // Tells the store front that the purchase finished; the cast fails if the record holds any
    // other purchase type.
    this.task.sender.manager.mStoreFront.reconcileFinishedPurchase((RealMoneyPurchase)this.record.getPurchase());
  }
}
