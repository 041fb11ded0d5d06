/*
 * Runnable that posts an EconomyPurchaseCompleteEvent wrapping the completed purchase onto the
 * app's event bus.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;

/**
 * Tells the app, on the main thread, that a real-money purchase went through, so the inventory
 * takes in what was bought.
 */
class PurchaseFinishedRunnable implements Runnable {
    final EconomyController owner;
    final RealMoneyPurchase purchase;

    PurchaseFinishedRunnable(EconomyController controller, RealMoneyPurchase purchase) {
        owner = controller;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        // Sent on the bus rather than through the controller, so any subscriber can react.
        SomethingApplication.getEventBus().post(new EconomyPurchaseCompleteEvent(purchase));
    }
}
