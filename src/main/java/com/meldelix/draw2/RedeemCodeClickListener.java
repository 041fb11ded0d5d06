/*
 * Click listener for the migration screen's redeem-code button; it counts a redeem event, opens
 * the code entry screen and marks the migration activity for refresh.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.activity.MigrationActivity;
import com.meldelix.draw2.ui.settings.EnterCodeActivity;

public class RedeemCodeClickListener implements View.OnClickListener
{
    final MigrationActivity activity;
    
    public RedeemCodeClickListener(MigrationActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsTracker.getInstance().logCountEvent("flows", new String[] { "install_code", "redeem" }, -1L);
        final Intent cintent = new Intent(activity, EnterCodeActivity.class);
        // NEW_TASK starts the code screen as a new task, and CLEAR_TOP reuses an existing instance
        // by clearing the activities above it.
        cintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(cintent);
        MigrationActivity.setPendingRefresh(activity, true);
    }

}
