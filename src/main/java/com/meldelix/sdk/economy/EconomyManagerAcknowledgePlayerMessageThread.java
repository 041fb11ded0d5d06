/*
 * Once started, runs LocalStorage's acknowledgement of one message code on a separate thread, so
 * the caller does not wait for it.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.localstorage.LocalStorage;

/** Asynchronously tells the LocalStorage object to acknowledge the given player message */
class EconomyManagerAcknowledgePlayerMessageThread extends Thread {
	private final EconomyManager economyManager;
	/**
	 * Passed unchanged to acknowledgePlayerMessage.
	 */
	private final String code;

	EconomyManagerAcknowledgePlayerMessageThread(EconomyManager manager, String code) {
		this.economyManager = manager;
		this.code = code;
	}

	public void run() {
		LocalStorage.getInstance().acknowledgePlayerMessage(this.code);
	}
}
