/*
 * Shows the fragment's currency-out dialog for the task's product; the task posts it to the
 * main-thread handler.
 */
package com.meldelix.draw2;

class ShowCurrencyOutRunnable implements Runnable {
	final ProductAcquireTask task;

	ShowCurrencyOutRunnable(ProductAcquireTask task) {
		this.task = task;
	}

	@Override public void run() {
		task.fragment.showCurrencyOut(task.product);
	}
}
