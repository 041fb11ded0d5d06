/*
 * Opens the about screen when a view is clicked. The click is logged as an "about" flow event
 * first, then AboutActivity is started from the owner fragment's activity.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.activity.AboutActivity;

class AboutClickListener implements View.OnClickListener {

    final ProfileFragment2 owner;

    AboutClickListener(ProfileFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.getInstance().logFlowSimple("about", "", "clicked", "");

        final Intent intent = new Intent();
        intent.setClass(owner.getSherlockActivity(), AboutActivity.class);
        owner.startActivity(intent);
    }

}
