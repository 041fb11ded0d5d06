/*
 * Runnable posted to the main looper to show the purchase-failed popup after a cancellation.
 */
package com.meldelix.draw2;

class PurchaseCancelRunnable implements Runnable {
    final EconomyController owner;

    PurchaseCancelRunnable(EconomyController controller) {
        owner = controller;
    }

    @Override
    public void run() {
        owner.showPurchaseFailedPopup();
    }
}
