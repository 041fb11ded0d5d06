/*
 * Runnable that reports a failed restore of non-consumable purchases to the proxy's listener,
 * passing the error code and message with no tracking call.
 */
package com.meldelix.sdk.economy;

class MobileEconomyListenerProxyRestoreErrorRunnable
  implements Runnable
{
  final EconomyManager$MobileEconomyListenerProxy proxy;
  /**
   * Passed through untouched; unlike the purchase-error runnable, nothing here calls a method on
   * it.
   */
  final EconomyErrorCode errorCode;
  final String message;
  
  MobileEconomyListenerProxyRestoreErrorRunnable(EconomyManager$MobileEconomyListenerProxy proxy, EconomyErrorCode errorCode, String message)
  {
    this.proxy = proxy;
    this.errorCode = errorCode;
    this.message = message;
  }
  
  public void run()
  {
    // Runs on a thread started by the proxy, so the listener receives this restore error off the
    // caller's thread.
    this.proxy.mListener.onRestoreNonConsumablePurchasesError(this.errorCode, this.message);
  }
}
