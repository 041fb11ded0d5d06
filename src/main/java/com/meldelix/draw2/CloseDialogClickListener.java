/*
 * Click listener that closes the tweet dialog by finishing its activity, without sending anything.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.PostToTwitterDialogActivity;

public class CloseDialogClickListener implements View.OnClickListener
{
    final PostToTwitterDialogActivity activity;
    
    public CloseDialogClickListener(PostToTwitterDialogActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
