/*
 * Facebook callback for the friend list load; success records an fb_list_loaded performance path
 * in analytics, and errors are received and ignored.
 */
package com.meldelix.draw2;

import com.facebook.Response;
import com.meldelix.draw2.activity.MainActivity;

public class FriendsLoadedCallback implements FacebookCallback
{
    final MainActivity activity;
    
    public FriendsLoadedCallback(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(Response response)
    {
        AnalyticsTracker.getInstance().logPerfPath("fb_list_loaded");
    }

    @Override
    public void onError(Object error)
    {

    }

}
