/*
 * Starts the shop for a result with pid as request code, passing categoryId as "categoryUid" and
 * the activity's simple class name as "referringPage".
 */
package com.meldelix.draw2;

import android.content.Intent;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.ui.shop.ShopActivity;

/**
 * Opens the shop at the category the game asks for; closing it answers the game's request.
 */
public class ShowShopRunnable implements Runnable {
    final GameActivity activity;
    final int typeId;
    final int categoryId;
    final int pid;

    public ShowShopRunnable(GameActivity activity, int typeId, int categoryId, int pid) {
        this.activity = activity;
        this.typeId = typeId;
        this.categoryId = categoryId;
        this.pid = pid;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, ShopActivity.class);
        intent.putExtra("categoryUid", categoryId);
        // getSimpleName gives the bare class name, e.g. "GameActivity" when the activity is
        // exactly that class.
        intent.putExtra("referringPage", activity.getClass().getSimpleName());
        activity.startActivityForResult(intent, pid);
    }
}
