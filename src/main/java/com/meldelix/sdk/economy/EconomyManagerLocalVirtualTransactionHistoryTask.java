/*
 * Runnable that loads every virtual transaction record from the local storage singleton and passes
 * the list to the history listener. If reading fails it reports LocalStorageAccessError with the
 * exception message.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.TransactionHistoryListener;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.List;

/** Reads the virtual transaction records from local storage and passes them to the listener */
class EconomyManagerLocalVirtualTransactionHistoryTask implements Runnable {
	final EconomyManager economyManager;
	final TransactionHistoryListener listener;

	EconomyManagerLocalVirtualTransactionHistoryTask(EconomyManager manager, TransactionHistoryListener listener) {
		this.economyManager = manager;
		this.listener = listener;
	}

	public void run() {
		try {
			List purchasedItems = LocalStorage.getInstance().getAllVirtualTransactionRecords();
			EconomyLog.d(EconomyManager.LOG_TAG, "Sending " + purchasedItems.size() + " transactions to history listener");
			// Any exception thrown inside the try block lands in the catch and leads to onError.
			// That includes one thrown by the listener's own onSuccess.
			this.listener.onSuccess(purchasedItems);
		} catch(Exception e) {
			EconomyLog.e(EconomyManager.LOG_TAG, "Could not read transaction history from local storage: " + e.getMessage());
			this.listener.onError(EconomyErrorCode.LocalStorageAccessError, e.getMessage());
		}

	}
}
