/*
 * Explains a failed acquisition to the player. The reason's type picks between the currency-out
 * dialog and the product's purchase dialog.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;

/**
 * Tells the player why a product cannot be had: too little currency opens the currency-out
 * dialog, anything else the product's purchase dialog.
 */
public class CantAcquireMessageRunnable implements Runnable {
    final GameActivity activity;
    final SMUnacquirableReason reason;
    final SMShopProductVO product;

    public CantAcquireMessageRunnable(GameActivity activity, SMUnacquirableReason reason, SMShopProductVO product) {
        this.activity = activity;
        this.reason = reason;
        this.product = product;
    }

    @Override
    public void run() {
        // Only CANNOT_AFFORD leads to the currency-out dialog; every other reason type falls
        // through to the purchase dialog.
        if (reason.type == SMUnacquirableReason.CANNOT_AFFORD) {
            CurrencyOutDialog.showCurrencyOut(activity, product);
        } else {
            // The returned dialog is stored on the activity, replacing any earlier reference, so
            // the activity can reach the dialog that is open.
            activity.mShopPurchaseProductDialog = PurchaseDialog.showPurchaseDialog(activity, product, null);
        }
    }
}
