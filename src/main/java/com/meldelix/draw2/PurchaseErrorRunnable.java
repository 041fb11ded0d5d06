/*
 * Runnable posted to the main looper to show the purchase-failed popup after a purchase error.
 */
package com.meldelix.draw2;

class PurchaseErrorRunnable implements Runnable {
    final EconomyController owner;

    PurchaseErrorRunnable(EconomyController controller) {
        owner = controller;
    }

    @Override
    public void run() {
        owner.showPurchaseFailedPopup();
    }
}
