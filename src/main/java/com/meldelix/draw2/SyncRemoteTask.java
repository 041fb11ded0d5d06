/*
 * Timer task that asks the data manager's match list model to sync remotely, passing false, on
 * each timer run.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;

import java.util.TimerTask;

public class SyncRemoteTask extends TimerTask
{
    final MainActivity activity;
    
    public SyncRemoteTask(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // This runs on the timer's thread, not the UI thread.
        SomethingApplication.getDataManager().getMatchListModel().syncRemote(false);
    }
}
