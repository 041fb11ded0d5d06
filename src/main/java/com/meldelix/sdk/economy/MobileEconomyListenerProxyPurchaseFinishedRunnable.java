/*
 * Runnable that hands a finished real-money purchase to the proxy's listener through
 * onPurchaseFinished, with no tracking call and no follow-up on the purchase.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.model.RealMoneyPurchase;

class MobileEconomyListenerProxyPurchaseFinishedRunnable implements Runnable {
	final EconomyManager$MobileEconomyListenerProxy proxy;
	final RealMoneyPurchase purchase;

	MobileEconomyListenerProxyPurchaseFinishedRunnable(EconomyManager$MobileEconomyListenerProxy proxy, RealMoneyPurchase purchase) {
		this.proxy = proxy;
		this.purchase = purchase;
	}

	public void run() {
		this.proxy.mListener.onPurchaseFinished(this.purchase);
	}
}
