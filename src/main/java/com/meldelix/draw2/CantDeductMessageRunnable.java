/*
 * Runnable that opens the currency-out dialog for the given product. Unlike the acquire case there
 * is no reason to inspect, so it always opens that dialog.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.model.shop.SMShopProductVO;

/**
 * Too little currency for what the game wants to take: the currency-out dialog opens.
 */
public class CantDeductMessageRunnable implements Runnable {
    final GameActivity activity;
    final SMShopProductVO product;

    public CantDeductMessageRunnable(GameActivity activity, SMShopProductVO product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void run() {
        CurrencyOutDialog.showCurrencyOut(activity, product);
    }
}
