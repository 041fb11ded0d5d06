package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.util.EconomyTrackHelper;

class EconomyManager$MobileEconomyListenerProxy$7
  implements Runnable
{
  final EconomyManager$MobileEconomyListenerProxy proxy;
  final String itemSku;
  
  EconomyManager$MobileEconomyListenerProxy$7(EconomyManager$MobileEconomyListenerProxy proxy, String itemSku)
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
