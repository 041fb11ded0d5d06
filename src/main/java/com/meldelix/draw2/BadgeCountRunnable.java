/*
 * Writes a count that was fixed at construction into the shop activity's chat badge when run.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.shop.ShopActivity;

public class BadgeCountRunnable implements Runnable {

    final ShopActivity activity;
    final int count;

    public BadgeCountRunnable(ShopActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        // The count was captured when this runnable was built, so a later run still shows that
        // earlier value.
        activity.chatBadge.setText(String.valueOf(count));
        // hide it when it's zero
        activity.chatBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }
}
