/*
 * Click listener for the reward claim button that calls the reward activity's finishMigrationFrom
 * to complete the migration.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.MigrationRewardActivity;

public class RewardClaimClickListener implements View.OnClickListener
{
    final MigrationRewardActivity activity;
    
    public RewardClaimClickListener(MigrationRewardActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        MigrationRewardActivity.finishMigrationFrom(activity);
    }

}
