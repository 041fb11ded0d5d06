/*
 * Runnable that tells the proxy's listener a restore of non-consumable purchases has started; it
 * carries no data beyond the proxy.
 */
package com.meldelix.sdk.economy;

class MobileEconomyListenerProxyRestoreInitiatedRunnable
  implements Runnable
{
  final EconomyManager$MobileEconomyListenerProxy proxy;
  
  MobileEconomyListenerProxyRestoreInitiatedRunnable(EconomyManager$MobileEconomyListenerProxy proxy)
  {
    this.proxy = proxy;
  }
  
  public void run()
  {
    // Runs on its own thread, so the listener hears about the restore off the caller's thread.
    this.proxy.mListener.onRestoreNonConsumablePurchasesInitiated();
  }
}
