/*
 * Reacts to a loaded image by opening a Twitter post when Twitter is authorized. Otherwise it
 * shows a loading toast and starts the Twitter connect flow. The bitmap and url arguments are not
 * read, which lets callers pass nulls.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.googleplay.free.R;

public class ShareImageListener implements BitmapCallback {
    final ShareDialogActivity activity;

    public ShareImageListener(ShareDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url) {
        if ( ShareDialogActivity.getTwitterManager().isAuthorized() ) {
        	ShareDialogActivity.openTwitterPost(activity);
        } else {
        	ShareDialogActivity.showToast(activity, LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_loading) );
        	ShareDialogActivity.getTwitterManager().connect( activity );
        }
    }

    @Override
    public void onBitmapFailed(String url) {
        // A load failure may arrive off the UI thread, so the toast is posted through
        // runOnUiThread.
        activity.runOnUiThread(new ShowErrorToastRunnable(this));
    }

    @Override
    public boolean wantsThumbnail() {
        return false;
    }
}
