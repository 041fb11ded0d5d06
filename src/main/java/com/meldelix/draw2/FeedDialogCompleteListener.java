/*
 * Handles the end of the Facebook feed dialog. When a post id comes back it logs a sent event. Any
 * error other than a user cancel shows an error toast through the sync manager. The share activity
 * is finished on every path.
 */
package com.meldelix.draw2;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

class FeedDialogCompleteListener implements WebDialog.OnCompleteListener {
    final ShareFeedCallback feedCallback;

    FeedDialogCompleteListener(ShareFeedCallback callback) {
        feedCallback = callback;
    }

    @Override
    public void onComplete(Bundle values, FacebookException error) {
        // A null error without a post_id logs nothing, and the activity still finishes below.
        if (error == null) {
            String postId = values.getString("post_id");
            if (postId != null) {
                AnalyticsTracker.getInstance().logFlowSimple("drawing", "FB", "sent", ShareDialogActivity.getFeedItem(feedCallback.shareRunnable.activity).getTrackKey());

            }
        } else if (!(error instanceof FacebookOperationCanceledException)) {
            // A FacebookOperationCanceledException skips this branch, so a user cancel closes the
            // screen with no toast.
            SomethingApplication.getSyncManager().show(
                    ErrorToast.makeText(feedCallback.shareRunnable.activity.getApplicationContext(),
                            LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_error),
                            Toast.LENGTH_SHORT));
        }
        // The activity is reached through ShareFeedCallback and its ShareFeedRunnable, because
        // this listener holds no activity of its own.
        feedCallback.shareRunnable.activity.finish();
    }
}
