/*
 * Runnable that forwards a purchase warning for one SKU to the proxy's listener through
 * onPurchaseWarning.
 */
package com.meldelix.sdk.economy;

class MobileEconomyListenerProxyPurchaseWarningRunnable
  implements Runnable
{
  final EconomyManager$MobileEconomyListenerProxy proxy;
  /**
   * Passed on unchecked as the listener's only argument.
   */
  final String itemSku;
  
  MobileEconomyListenerProxyPurchaseWarningRunnable(EconomyManager$MobileEconomyListenerProxy proxy, String itemSku)
  {
    this.proxy = proxy;
    this.itemSku = itemSku;
  }
  
  public void run()
  {
    // Warnings are passed to the listener as they are, without a tracking call.
    this.proxy.mListener.onPurchaseWarning(this.itemSku);
  }
}
