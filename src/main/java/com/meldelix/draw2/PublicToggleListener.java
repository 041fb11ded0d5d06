/*
 * Handles the public sharing switch. It logs a sharing_settings flow event with action public and
 * value on or off, then stores the new state under the public sharing key.
 */
package com.meldelix.draw2;

import android.widget.CompoundButton;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.settings.SettingsSharingActivity;

public class PublicToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsSharingActivity activity;

    public PublicToggleListener(SettingsSharingActivity settingsSharingActivity) {
        activity = settingsSharingActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String category = "sharing_settings";
        String action = "public";
        AnalyticsTracker.getInstance().logFlowSimple(category, action, isChecked ? "on" : "off", "");
        SettingsStore.getInstance().setBoolean(R.string.settings_key_sharing_public, isChecked);
    }
}
