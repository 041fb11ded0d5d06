/*
 * Runnable that opens the Facebook share dialog for the invited friend's Facebook id, using a
 * callback that ignores the result.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.MainActivity;

public class ShareRunnable implements Runnable
{
    final MainActivity activity;
    final FacebookInviteEvent data;
    
    public ShareRunnable(MainActivity activity, FacebookInviteEvent data){
        this.activity = activity;
        this.data = data;
    }
    
    @Override
    public void run()
    {
        FacebookManager.getInstance().sendShareDialog(activity, data.getFbId(), new SilentRequestCallback(this));
    }
}
