/*
 * Background task that posts a tweet with the drawing attached. Before running, it shows a sending
 * message. On the worker thread, it saves the cached drawing to a file and posts the text and file
 * through the Twitter manager. Afterwards, it hides progress, logs the share and closes the
 * dialog. All of the activity's state is reached through the listener's activity field.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.meldelix.draw2.activity.PostToTwitterDialogActivity;
import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;

import java.io.File;

class PostTweetTask extends AsyncTask<SMFeedItemVO, Void, Void>
{
    /**
     * This reference keeps the dialog activity reachable until the task ends, since every step
     * goes through listener.activity.
     */
    final PostTweetClickListener listener;
    
    PostTweetTask(PostTweetClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        listener.activity.setProgressMessage(LanguageManager.getInstance().getStringById(R.string.package_matchlist, R.string.key_matchlist_sending));
    }

    @Override
    protected Void doInBackground(SMFeedItemVO... params)
    {
        // Get the cached drawable and write it to a file
        final Drawable drawable = SomethingApplication.getBitmapManager().getDrawableOrDefault(PostToTwitterDialogActivity.getUrl(listener.activity), (Drawable) null);
        // Without a cached BitmapDrawable there is no image to save, so nothing is posted.
        if (!(drawable instanceof BitmapDrawable))
        {
            return null;
        }
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Only the first feed item passed to execute is used to save the image.
        final File saveFile = ShareDialogActivity.saveFeedImage(bitmap, params[0]);

        // The tweet text is read from the view on the worker thread, so it reflects the box at
        // post time rather than at click time.
        PostToTwitterDialogActivity.getTwitterManager().postTweet(PostToTwitterDialogActivity.getTweetText(listener.activity).getText().toString(), saveFile);
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result)
    {
        // This also runs when no bitmap was cached, so the share is logged and the dialog closes
        // even though no tweet was posted.
        listener.activity.hideProgress();
        AnalyticsTracker.getInstance().logFlowSimple("drawing", "twitter", "sent", PostToTwitterDialogActivity.getFeedItem(listener.activity).getTrackKey());
        listener.activity.finish();
    }
}
