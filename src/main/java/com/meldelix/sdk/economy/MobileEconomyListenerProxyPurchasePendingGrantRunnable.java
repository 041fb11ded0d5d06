/*
 * Runnable that records a successful real-money purchase with EconomyTrackHelper, then tells the
 * proxy's listener, by SKU, that the purchase succeeded and its grant is pending.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.util.EconomyTrackHelper;

class MobileEconomyListenerProxyPurchasePendingGrantRunnable
  implements Runnable
{
  final EconomyManager$MobileEconomyListenerProxy proxy;
  /**
   * Only the SKU reaches the listener; no purchase object is carried.
   */
  final String itemSku;
  
  MobileEconomyListenerProxyPurchasePendingGrantRunnable(EconomyManager$MobileEconomyListenerProxy proxy, String itemSku)
  {
    this.proxy = proxy;
    this.itemSku = itemSku;
  }
  
  public void run()
  {
    // The success is logged before the listener is told, so tracking happens even if the listener
    // throws.
    EconomyTrackHelper.logRealMoneyPurchaseSuccess();
    this.proxy.mListener.onPurchaseSuccessPendingGrant(this.itemSku);
  }
}
