/*
 * Event value object carrying the economy SDK's Purchase for the finished transaction.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.economy.model.Purchase;

/**
 * A purchase through the economy finished.
 */
public class EconomyPurchaseCompleteEvent {

    public final Purchase purchase;

    public EconomyPurchaseCompleteEvent(Purchase purchase) {
        this.purchase = purchase;
    }
}
