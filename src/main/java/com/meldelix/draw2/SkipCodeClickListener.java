/*
 * Click listener for skipping the install code step; it counts a skip event, then launches the
 * next screen and marks the activity for refresh, as the finish button does.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.MigrationActivity;

public class SkipCodeClickListener implements View.OnClickListener
{
    final MigrationActivity activity;
    
    public SkipCodeClickListener(MigrationActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        final AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        analytics.logCountEvent("flows", new String[] { "install_code", "skip" }, -1L);
        
        MigrationActivity.launchNextScreenFrom(activity);
        MigrationActivity.setPendingRefresh(activity, true);
    }

}
