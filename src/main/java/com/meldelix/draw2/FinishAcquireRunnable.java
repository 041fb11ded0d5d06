/*
 * Runs the fragment's onAcquireFinished hook when posted to the fragment's main-thread handler.
 */
package com.meldelix.draw2;

class FinishAcquireRunnable implements Runnable {
	final BaseShopFragment fragment;

	FinishAcquireRunnable(BaseShopFragment fragment) {
		this.fragment = fragment;
	}

	@Override public void run() {
		fragment.onAcquireFinished();
	}
}
