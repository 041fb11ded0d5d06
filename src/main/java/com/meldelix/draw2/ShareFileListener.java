/*
 * Saves the loaded full image of the shown feed item to a file and passes that file to
 * ShareDialogActivity.sendImageFile. A failed save and a failed load each post an error toast to
 * the UI thread.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

import com.meldelix.draw2.activity.ShareDialogActivity;

import java.io.File;

public class ShareFileListener implements BitmapCallback {
    final ShareDialogActivity activity;

    public ShareFileListener(ShareDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bm, String url) {
        File shareFile = ShareDialogActivity.saveFeedImage(bm, ShareDialogActivity.getFeedItem(activity));
        // A null file means saveFeedImage could not write the image, so nothing is sent.
        if (shareFile == null) {
            activity.runOnUiThread(new ShareFileErrorRunnable(this));
        } else {
        	ShareDialogActivity.sendImageFile(activity, shareFile);
        }
    }

    @Override
    public void onBitmapFailed(String url) {
        activity.runOnUiThread(new ShareErrorToastRunnable(this));
    }

    /**
     * Returning false asks the bitmap loader for the full image rather than a thumbnail.
     */
    @Override
    public boolean wantsThumbnail() {
        return false;
    }
}
