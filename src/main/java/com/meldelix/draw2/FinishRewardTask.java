/*
 * Runnable that finishes the held migration reward activity when run, so its close can be posted
 * as a task.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.MigrationRewardActivity;

public class FinishRewardTask implements Runnable
{
    final MigrationRewardActivity activity;
    
    public FinishRewardTask(MigrationRewardActivity activity){
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.finish();
    }
}
