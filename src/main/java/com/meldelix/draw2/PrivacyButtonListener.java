/*
 * Settings button handler that opens the privacy settings screen from the settings activity with
 * an explicit intent that carries no extras and expects no result.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.settings.SettingsActivity;
import com.meldelix.draw2.ui.settings.SettingsPrivacyActivity;

public class PrivacyButtonListener implements View.OnClickListener {
    final SettingsActivity activity;

    public PrivacyButtonListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(activity, SettingsPrivacyActivity.class);
        activity.startActivity(intent);
    }
}
