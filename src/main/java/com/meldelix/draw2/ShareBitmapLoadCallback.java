/*
 * Reacts to a change notice from the bitmap loader. It closes the share screen, saves the base
 * image if it is cached as a BitmapDrawable, and opens a Twitter post when Twitter is authorized.
 * The success flag is not read.
 */
package com.meldelix.draw2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.app.SomethingApplication;

public class ShareBitmapLoadCallback implements ChangeCallback {
    final ShareDialogActivity activity;

    public ShareBitmapLoadCallback(ShareDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(boolean success) {
        // finish() only schedules the close, so the steps below still run with this activity.
        activity.finish();
        // Without a cached BitmapDrawable for this URL there is no image to save.
        Drawable drawable = SomethingApplication.getBitmapManager().getDrawableOrDefault(ShareDialogActivity.getBaseImageUrl(activity), (Drawable)null);
        if (drawable instanceof BitmapDrawable) {
            ShareDialogActivity.saveFeedImage(((BitmapDrawable)drawable).getBitmap(), ShareDialogActivity.getFeedItem(activity));
        }
        // Without Twitter authorization nothing more happens after the save.
        if (ShareDialogActivity.getTwitterManager().isAuthorized()) {
            ShareDialogActivity.openTwitterPost(activity);
        }
    }
}
