/*
 * Logs a settings click with an empty sub-flow, then starts SettingsActivity through the owner
 * fragment, using that fragment's activity as the context.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.settings.SettingsActivity;

class SettingsClickListener implements View.OnClickListener {

    final ProfileFragment2 owner;

    SettingsClickListener(ProfileFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.getInstance().logFlowSimple("settings", "", "clicked", "");

        final Intent intent = new Intent();
        intent.setClass(owner.getSherlockActivity(), SettingsActivity.class);
        owner.startActivity(intent);
    }

}
