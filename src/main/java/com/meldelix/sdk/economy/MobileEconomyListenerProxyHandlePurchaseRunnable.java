/*
 * Runnable that offers a real-money purchase and its economy digest to the proxy's listener, then
 * finishes the purchase through the shared EconomyManager.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.model.RealMoneyPurchase;

class MobileEconomyListenerProxyHandlePurchaseRunnable implements Runnable {
	final EconomyManager$MobileEconomyListenerProxy proxy;
	final RealMoneyPurchase purchase;
	final String economyDigest;

	MobileEconomyListenerProxyHandlePurchaseRunnable(EconomyManager$MobileEconomyListenerProxy proxy, RealMoneyPurchase purchase, String economyDigest) {
		this.proxy = proxy;
		this.purchase = purchase;
		this.economyDigest = economyDigest;
	}

	public void run() {
		// Only a true answer finishes the purchase; a false one leaves it open, and nothing here
		// retries it.
		if(this.proxy.mListener.handlePurchase(this.purchase, this.economyDigest)) {
			EconomyManager.getSharedManager().finishPurchase(this.purchase);
		}
	}
}
