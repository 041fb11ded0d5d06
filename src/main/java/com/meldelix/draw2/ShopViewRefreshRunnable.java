/*
 * Refreshes the shop activity's currency labels when run, exactly as ShopViewUpdateRunnable does.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.shop.ShopActivity;

public class ShopViewRefreshRunnable implements Runnable {

    final ShopActivity activity;

    public ShopViewRefreshRunnable(ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshCurrencyLabels();
    }
}
