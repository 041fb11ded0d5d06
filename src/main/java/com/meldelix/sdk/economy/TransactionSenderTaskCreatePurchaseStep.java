/*
 * Runnable step that asks the EconomyManager's store front to create a purchase again for a stored
 * transaction record, reaching the store front through the task's sender and manager.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TransactionRecord;

class TransactionSenderTaskCreatePurchaseStep
  implements Runnable
{
  final EconomyManager$PeriodicTransactionSender$TransactionSenderTask task;
  /**
   * Supplies both the purchase and the transaction identifier that the new store purchase is
   * created with.
   */
  final TransactionRecord record;
  
  TransactionSenderTaskCreatePurchaseStep(EconomyManager$PeriodicTransactionSender$TransactionSenderTask task, TransactionRecord record)
  {
    this.task = task;
    this.record = record;
  }
  
  public void run()
  {
    // Re-creates the store purchase using the record's transaction identifier; this needs a
    // RealMoneyPurchase and throws on any other type.
    this.task.sender.manager.mStoreFront.createPurchase((RealMoneyPurchase)this.record.getPurchase(), this.record.getTransactionIdentifier());
  }
}
