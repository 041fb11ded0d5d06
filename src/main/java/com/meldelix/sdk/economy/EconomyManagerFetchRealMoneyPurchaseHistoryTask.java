/*
 * Runnable that asks the remote service for this account's real money purchases. The reply goes to
 * an EconomyManagerFetchRealMoneyPurchasesListener, which reads this task's listener field to
 * report the parsed list or an error.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.RealMoneyPurchaseHistoryListener;
import com.meldelix.sdk.economy.remoteservice.RemoteService;

/** Fetches the real money purchase history for this account from the server */
class EconomyManagerFetchRealMoneyPurchaseHistoryTask implements Runnable {
	final EconomyManager economyManager;
	final RealMoneyPurchaseHistoryListener listener;

	EconomyManagerFetchRealMoneyPurchaseHistoryTask(EconomyManager manager, RealMoneyPurchaseHistoryListener listener) {
		this.economyManager = manager;
		this.listener = listener;
	}

	public void run() {
		// The first argument is null. The wrapping listener keeps this task so it can reach the
		// caller's listener when the reply arrives.
		RemoteService.getInstance().fetchRealMoneyPurchases(null, new EconomyManagerFetchRealMoneyPurchasesListener(this));
	}
}
