/*
 * Click listener for the main navigation's create-game entry; it logs a creatematchproxy click and
 * starts the create game activity.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.ui.creategame.CreateGameActivity;

public class OpenCreateGameListener implements View.OnClickListener
{
    final MainActivity activity;
    
    public OpenCreateGameListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v){
        // The event is logged before the activity starts, so it is recorded even if startActivity
        // throws.
        AnalyticsTracker.getInstance().logFlowSimple("main_nav", "creatematchproxy", "", "clicked");
        activity.startActivity(new Intent(activity, CreateGameActivity.class));
    }

}
