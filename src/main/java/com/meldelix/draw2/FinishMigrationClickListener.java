/*
 * Click listener that moves the migration flow forward by launching the next screen from the
 * activity and then marking the activity for a pending refresh.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.MigrationActivity;

public class FinishMigrationClickListener implements View.OnClickListener
{
    final MigrationActivity activity;
    
    public FinishMigrationClickListener(MigrationActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        MigrationActivity.launchNextScreenFrom(activity);
        MigrationActivity.setPendingRefresh(activity, true);
    }
}
