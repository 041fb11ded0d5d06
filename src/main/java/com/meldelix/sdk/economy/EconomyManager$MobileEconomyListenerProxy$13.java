package com.meldelix.sdk.economy;

class EconomyManager$MobileEconomyListenerProxy$13 implements Runnable {
	final EconomyManager$MobileEconomyListenerProxy proxy;
	final boolean fullSync;

	EconomyManager$MobileEconomyListenerProxy$13(EconomyManager$MobileEconomyListenerProxy proxy, boolean fullSync) {
		this.proxy = proxy;
		this.fullSync = fullSync;
	}

	public void run() {
		this.proxy.mListener.onSync(this.fullSync);
	}
}
