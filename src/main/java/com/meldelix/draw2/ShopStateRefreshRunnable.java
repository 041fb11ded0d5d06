/*
 * Asks the shop activity to update its chat badge when run, holding the activity until then.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.shop.ShopActivity;

public class ShopStateRefreshRunnable implements Runnable {

    final ShopActivity activity;

    public ShopStateRefreshRunnable(ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateChatBadge();
    }
}
