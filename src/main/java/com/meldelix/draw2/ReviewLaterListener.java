/*
 * Dialog button listener for postponing the review prompt; it stores the prompt timestamp and logs
 * a later choice.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;

public class ReviewLaterListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    final long timestamp;
    final AnalyticsTracker analytics;    
    
    public ReviewLaterListener(MainActivity activity, long timestamp, AnalyticsTracker tracker){
        this.activity = activity;
        this.timestamp = timestamp;
        this.analytics = tracker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // No days are added, unlike accept (30) and cancel (60), so the stored time is the
        // timestamp itself.
        SettingsStore.getInstance().putLong(R.string.user_key_last_review_prompt, timestamp);
        analytics.logFlowSimple("review_prompt", "later", null, null);
    }
}
