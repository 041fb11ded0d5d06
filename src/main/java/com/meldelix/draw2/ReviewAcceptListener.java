/*
 * Dialog button listener for accepting the review prompt; it pushes the next prompt time out, logs
 * the accept and opens the given URL.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;

public class ReviewAcceptListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    final long timestamp;
    final AnalyticsTracker analytics;
    final String url;
    
    public ReviewAcceptListener(MainActivity activity, long timestamp, AnalyticsTracker tracker, String url){
        this.activity = activity;
        this.timestamp = timestamp;
        this.analytics = tracker;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Stores the timestamp plus 30 days, so a prompt at time T is next due at T +
        // 2,592,000,000 ms. DAY_IN_MILLIS is a long, so the product cannot overflow int.
        SettingsStore.getInstance().putLong(R.string.user_key_last_review_prompt, timestamp + 30 * DateUtils.DAY_IN_MILLIS);
        analytics.logFlowSimple("review_prompt", "accept", null, null);

        final Intent updateIntent = new Intent(Intent.ACTION_VIEW);
        updateIntent.setData(Uri.parse(url));
        // ACTION_VIEW lets the system choose an app for the URL; if no app can handle it,
        // startActivity throws.
        activity.startActivity(updateIntent);
    }
}
