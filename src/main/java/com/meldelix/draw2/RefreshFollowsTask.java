/*
 * Runnable that asks the recommended follows activity's adapter to refresh, passing true.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.RecommendedFollowsActivity;

public class RefreshFollowsTask implements Runnable
{
    final RecommendedFollowsActivity activity;
    
    public RefreshFollowsTask(RecommendedFollowsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        // Refresh the data and update the view...
        activity.adapter.refresh(true);
    }
}
