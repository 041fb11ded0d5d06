/*
 * Runnable that reports a failed sync to the proxy's listener with the error code and message it
 * was built with, and does nothing else.
 */
package com.meldelix.sdk.economy;

class MobileEconomyListenerProxySyncFailedRunnable implements Runnable {
	final EconomyManager$MobileEconomyListenerProxy proxy;
	final EconomyErrorCode errorCode;
	final String message;

	MobileEconomyListenerProxySyncFailedRunnable(EconomyManager$MobileEconomyListenerProxy proxy, EconomyErrorCode errorCode, String message) {
		this.proxy = proxy;
		this.errorCode = errorCode;
		this.message = message;
	}

	public void run() {
		this.proxy.mListener.onSyncFailed(this.errorCode, this.message);
	}
}
