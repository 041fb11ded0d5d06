/*
 * Dialog button listener for declining the review prompt; it stores a next prompt time 60 days
 * past the timestamp and logs the cancel.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;
import android.text.format.DateUtils;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;

public class ReviewCancelListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    final long timestamp;
    final AnalyticsTracker analytics;
    
    public ReviewCancelListener(MainActivity activity, long timestamp, AnalyticsTracker tracker){
        this.activity = activity;
        this.timestamp = timestamp;
        this.analytics = tracker;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Sixty days is 5,184,000,000 ms, twice the 30-day wait after accepting, so declining
        // holds the prompt back the longest.
        SettingsStore.getInstance().putLong(R.string.user_key_last_review_prompt, timestamp + 60 * DateUtils.DAY_IN_MILLIS);
        analytics.logFlowSimple("review_prompt", "cancel", null, null);
    }
}
