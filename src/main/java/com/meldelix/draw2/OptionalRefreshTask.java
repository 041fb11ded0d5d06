/*
 * Runnable that refreshes the main tab indicator when the main activity has one.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.MainActivity;

public class OptionalRefreshTask implements Runnable
{
    final MainActivity activity;
    
    public OptionalRefreshTask(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        // The getter is called twice; the null check makes a run before the indicator exists do
        // nothing.
        if(MainActivity.getMainTabIndicator(activity) != null){
            MainActivity.getMainTabIndicator(activity).refresh();
        }
    }
}
