/*
 * Click listener for the main header's chat button; it logs the click to analytics, then runs the
 * default action of a new conversation action provider.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.MainActivity;

public class OpenChatListener implements View.OnClickListener
{
    final MainActivity activity;
    
    public OpenChatListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        AnalyticsTracker.getInstance().logFlowSimple("main_header", "chat", "clicked", "");
        new ConversationActionProvider(activity).onPerformDefaultAction();
    }
}
