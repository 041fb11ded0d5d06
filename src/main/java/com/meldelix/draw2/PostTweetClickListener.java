/*
 * Click listener for the tweet dialog's send button; it starts a background post task with the
 * dialog's feed item.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.PostToTwitterDialogActivity;
import com.meldelix.draw2.model.feed.SMFeedItemVO;

public class PostTweetClickListener implements View.OnClickListener
{
    final PostToTwitterDialogActivity activity;
    
    public PostTweetClickListener(PostToTwitterDialogActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        // An empty tweet box is ignored, so no task starts and the dialog stays open; the task
        // reads the text again itself through this listener.
        if (PostToTwitterDialogActivity.getTweetText(activity).getText().length() > 0)
        {
            // Show progress and run task to send tweet.
            new PostTweetTask(this).execute(new SMFeedItemVO[] { PostToTwitterDialogActivity.getFeedItem(activity) });
        }
    }
}
