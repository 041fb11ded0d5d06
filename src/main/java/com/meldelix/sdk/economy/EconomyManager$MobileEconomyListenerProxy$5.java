package com.meldelix.sdk.economy;

class EconomyManager$MobileEconomyListenerProxy$5
  implements Runnable
{
  final EconomyManager$MobileEconomyListenerProxy proxy;
  
  EconomyManager$MobileEconomyListenerProxy$5(EconomyManager$MobileEconomyListenerProxy proxy)
  {
    this.proxy = proxy;
  }
  
  public void run()
  {
    // Runs on its own thread, so the listener hears about the restore off the caller's thread.
    this.proxy.mListener.onRestoreNonConsumablePurchasesInitiated();
  }
}
