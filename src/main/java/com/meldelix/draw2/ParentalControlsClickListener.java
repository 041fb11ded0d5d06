/*
 * Logs a parental_controls click, then starts ParentalControlsActivity through the owner fragment,
 * using the fragment's activity as the context.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.parentalcontrol.ParentalControlsActivity;

class ParentalControlsClickListener implements View.OnClickListener {

    final ProfileFragment2 owner;

    ParentalControlsClickListener(ProfileFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.getInstance().logFlowSimple("parental_controls", "", "clicked", "");
        Intent intent = new Intent(owner.getSherlockActivity(), ParentalControlsActivity.class);
        owner.startActivity(intent);
    }
}
