/*
 * Refreshes the shop activity's currency labels when run; this is the same action
 * ShopViewRefreshRunnable performs.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.shop.ShopActivity;

public class ShopViewUpdateRunnable implements Runnable {

    final ShopActivity activity;

    public ShopViewUpdateRunnable(ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshCurrencyLabels();
    }
}
