/*
 * Implements EconomyListener by turning each callback into a runnable built from this proxy and
 * the callback's arguments, then starting that runnable on its own thread. The caller returns at
 * once and does not wait for the work to run. Each callback gets a separate thread, so two
 * callbacks fired close together may run in either order.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TransactionRecord;

// Forwards every callback to the wrapped listener on a new thread.
class EconomyManager$MobileEconomyListenerProxy
  implements EconomyListener
{
  /**
   * Both fields are package-private and final, and each runnable receives the proxy itself, so it
   * can reach the manager and the wrapped listener through it.
   */
  final EconomyManager manager;
  final EconomyListener mListener;
  
  /**
   * The listener is stored as given, with no null check here.
   */
  public EconomyManager$MobileEconomyListenerProxy(EconomyManager manager, EconomyListener listener)
  {
    this.manager = manager;
    this.mListener = listener;
  }
  
  public boolean handlePurchase(RealMoneyPurchase purchase, String digest)
  {
    new Thread(new MobileEconomyListenerProxyHandlePurchaseRunnable(this, purchase, digest)).start();
    // This returns false at once, before the spawned thread has run, so the caller never gets a
    // result from the wrapped listener through this method.
    return false;
  }
  
  public void onPurchaseCancel(String itemSku)
  {
    new Thread(new MobileEconomyListenerProxyPurchaseCancelRunnable(this, itemSku)).start();
  }
  
  public void onPurchaseError(String itemSku, EconomyErrorCode errorCode, String message)
  {
    // The runnable takes the error code before the SKU, which is not the same order as this
    // method's parameters.
    new Thread(new MobileEconomyListenerProxyPurchaseErrorRunnable(this, errorCode, itemSku, message)).start();
  }
  
  public void onPurchaseFinished(RealMoneyPurchase purchase)
  {
    new Thread(new MobileEconomyListenerProxyPurchaseFinishedRunnable(this, purchase)).start();
  }
  
  public void onPurchaseSuccessPendingGrant(String itemSku)
  {
    new Thread(new MobileEconomyListenerProxyPurchasePendingGrantRunnable(this, itemSku)).start();
  }
  
  public void onPurchaseWarning(String itemSku)
  {
    new Thread(new MobileEconomyListenerProxyPurchaseWarningRunnable(this, itemSku)).start();
  }
  
  public void onRestoreNonConsumablePurchasesError(EconomyErrorCode errorCode, String message)
  {
    new Thread(new MobileEconomyListenerProxyRestoreErrorRunnable(this, errorCode, message)).start();
  }
  
  public void onRestoreNonConsumablePurchasesInitiated()
  {
    new Thread(new MobileEconomyListenerProxyRestoreInitiatedRunnable(this)).start();
  }
  
  public void onSync(boolean synced)
  {
    new Thread(new MobileEconomyListenerProxySyncRunnable(this, synced)).start();
  }
  
  public void onSyncFailed(EconomyErrorCode errorCode, String message)
  {
    new Thread(new MobileEconomyListenerProxySyncFailedRunnable(this, errorCode, message)).start();
  }
  
  public void onTransactionFailed(TransactionRecord record, EconomyErrorCode errorCode, String message)
  {
    new Thread(new MobileEconomyListenerProxyTransactionFailedRunnable(this, record, errorCode, message)).start();
  }
  
  public void onTransactionFinished(TransactionRecord record)
  {
    new Thread(new MobileEconomyListenerProxyTransactionFinishedRunnable(this, record)).start();
  }
  
  public void onTransactionWarning(TransactionRecord record)
  {
    new Thread(new MobileEconomyListenerProxyTransactionWarningRunnable(this, record)).start();
  }
}
