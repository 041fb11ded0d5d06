/*
 * Wraps ShareActivity.startUpload in a Runnable so the upload can start wherever a Runnable is
 * accepted.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.share.ShareActivity;

public class RefreshShareRunnable implements java.lang.Runnable {
    final com.meldelix.draw2.ui.share.ShareActivity activity;

    public RefreshShareRunnable(com.meldelix.draw2.ui.share.ShareActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        activity.startUpload();
    }
}
