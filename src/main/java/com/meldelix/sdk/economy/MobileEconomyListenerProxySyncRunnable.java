/*
 * Runnable that tells the proxy's listener a sync completed, passing whether it was a full sync.
 */
package com.meldelix.sdk.economy;

class MobileEconomyListenerProxySyncRunnable implements Runnable {
	final EconomyManager$MobileEconomyListenerProxy proxy;
	final boolean fullSync;

	MobileEconomyListenerProxySyncRunnable(EconomyManager$MobileEconomyListenerProxy proxy, boolean fullSync) {
		this.proxy = proxy;
		this.fullSync = fullSync;
	}

	public void run() {
		this.proxy.mListener.onSync(this.fullSync);
	}
}
