/*
 * Click listener that opens the debug menu activity from the main activity; unlike the header and
 * navigation listeners here, it logs no analytics event.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.activity.DebugMenuActivity;
import com.meldelix.draw2.activity.MainActivity;

public class OpenDebugMenuListener implements View.OnClickListener
{
    final MainActivity activity;
    
    public OpenDebugMenuListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.startActivity(new Intent(activity, DebugMenuActivity.class));
    }
}
