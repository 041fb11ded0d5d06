/*
 * Runnable that passes a transaction record to the proxy's listener through onTransactionWarning;
 * it makes no tracking call and does not itself touch the record.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.model.TransactionRecord;

class MobileEconomyListenerProxyTransactionWarningRunnable implements Runnable {
	final EconomyManager$MobileEconomyListenerProxy proxy;
	final TransactionRecord transactionRecord;

	MobileEconomyListenerProxyTransactionWarningRunnable(EconomyManager$MobileEconomyListenerProxy proxy, TransactionRecord transactionRecord) {
		this.proxy = proxy;
		this.transactionRecord = transactionRecord;
	}

	public void run() {
		this.proxy.mListener.onTransactionWarning(this.transactionRecord);
	}
}
