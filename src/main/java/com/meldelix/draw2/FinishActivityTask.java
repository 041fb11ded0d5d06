/*
 * Runnable that finishes the held migration activity when run, so its close can be posted as a
 * task.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.MigrationActivity;

public class FinishActivityTask implements Runnable
{
    final MigrationActivity activity;
    
    public FinishActivityTask(MigrationActivity activity){
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.finish();
    }
}
