/*
 * Runnable that passes a finished transaction's record, the object captured at construction, to
 * the proxy's listener through onTransactionFinished.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.model.TransactionRecord;

class MobileEconomyListenerProxyTransactionFinishedRunnable implements Runnable {
	final EconomyManager$MobileEconomyListenerProxy proxy;
	final TransactionRecord transactionRecord;

	MobileEconomyListenerProxyTransactionFinishedRunnable(EconomyManager$MobileEconomyListenerProxy proxy, TransactionRecord transactionRecord) {
		this.proxy = proxy;
		this.transactionRecord = transactionRecord;
	}

	public void run() {
		this.proxy.mListener.onTransactionFinished(this.transactionRecord);
	}
}
