/*
 * Runnable that records a cancelled real-money purchase with EconomyTrackHelper, then passes the
 * item's SKU to the proxy's listener through onPurchaseCancel.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.util.EconomyTrackHelper;

class MobileEconomyListenerProxyPurchaseCancelRunnable
  implements Runnable
{
  final EconomyManager$MobileEconomyListenerProxy proxy;
  /**
   * SKU of the item whose purchase was cancelled, passed on unchanged.
   */
  final String itemSku;
  
  MobileEconomyListenerProxyPurchaseCancelRunnable(EconomyManager$MobileEconomyListenerProxy proxy, String itemSku)
  {
    this.proxy = proxy;
    this.itemSku = itemSku;
  }
  
  public void run()
  {
    // The cancel is logged before the listener is told, so tracking happens even if the listener
    // throws.
    EconomyTrackHelper.logRealMoneyPurchaseCancelled();
    this.proxy.mListener.onPurchaseCancel(this.itemSku);
  }
}
