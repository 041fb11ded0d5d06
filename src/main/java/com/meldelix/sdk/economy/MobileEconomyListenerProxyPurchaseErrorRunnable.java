/*
 * Runnable that tracks a failed real-money purchase, then reports the SKU, error code and message
 * to the proxy's listener through onPurchaseError.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.util.EconomyTrackHelper;

class MobileEconomyListenerProxyPurchaseErrorRunnable
  implements Runnable
{
  final EconomyManager$MobileEconomyListenerProxy proxy;
  final EconomyErrorCode errorCode;
  final String itemSku;
  /**
   * Free text forwarded to the listener as it is; only the error code, not this message, goes to
   * tracking.
   */
  final String message;
  
  MobileEconomyListenerProxyPurchaseErrorRunnable(EconomyManager$MobileEconomyListenerProxy proxy, EconomyErrorCode errorCode, String itemSku, String message)
  {
    this.proxy = proxy;
    this.errorCode = errorCode;
    this.itemSku = itemSku;
    this.message = message;
  }
  
  public void run()
  {
    // The failure is logged before the listener is told, and the error code's text is recorded;
    // errorCode must not be null here.
    EconomyTrackHelper.logRealMoneyPurchaseFailure(this.errorCode.toString());
    this.proxy.mListener.onPurchaseError(this.itemSku, this.errorCode, this.message);
  }
}
