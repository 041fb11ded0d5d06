/*
 * Runnable that reports a failed transaction to the proxy's listener, passing the transaction
 * record with the error code and message, all captured when the runnable was built.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.model.TransactionRecord;

class MobileEconomyListenerProxyTransactionFailedRunnable implements Runnable {
	final EconomyManager$MobileEconomyListenerProxy proxy;
	/**
	 * Handed over as the same reference; run itself does not read or change it.
	 */
	final TransactionRecord transactionRecord;
	final EconomyErrorCode errorCode;
	final String message;

	MobileEconomyListenerProxyTransactionFailedRunnable(EconomyManager$MobileEconomyListenerProxy proxy, TransactionRecord transactionRecord, EconomyErrorCode errorCode, String message) {
		this.proxy = proxy;
		this.transactionRecord = transactionRecord;
		this.errorCode = errorCode;
		this.message = message;
	}

	public void run() {
		this.proxy.mListener.onTransactionFailed(this.transactionRecord, this.errorCode, this.message);
	}
}
