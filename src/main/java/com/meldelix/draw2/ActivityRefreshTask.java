/*
 * Runnable that, when run, calls getDelayMillis on the held main activity and discards the value
 * it returns.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.MainActivity;

public class ActivityRefreshTask implements Runnable
{
    final MainActivity activity;
    
    public ActivityRefreshTask(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        activity.getDelayMillis();
    }
}
