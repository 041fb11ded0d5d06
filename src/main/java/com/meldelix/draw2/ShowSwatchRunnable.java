/*
 * Shows the fragment's purchased toast; it is posted to the main-thread handler after a successful
 * acquisition.
 */
package com.meldelix.draw2;

class ShowSwatchRunnable implements Runnable {
	final BaseShopFragment fragment;

	ShowSwatchRunnable(BaseShopFragment fragment) {
		this.fragment = fragment;
	}

	@Override public void run() {
		fragment.showPurchasedSwatch();
	}
}
