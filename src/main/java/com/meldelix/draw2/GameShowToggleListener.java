/*
 * Handles the game show sharing switch. It logs a sharing_settings flow event with action
 * game_show and value on or off, then stores the new state under the game show sharing key.
 * Logging comes before the store write.
 */
package com.meldelix.draw2;

import android.widget.CompoundButton;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.settings.SettingsSharingActivity;

public class GameShowToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsSharingActivity activity;

    public GameShowToggleListener(SettingsSharingActivity settingsSharingActivity) {
        activity = settingsSharingActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String category = "sharing_settings";
        String action = "game_show";
        AnalyticsTracker.getInstance().logFlowSimple(category, action, isChecked ? "on" : "off", "");
        SettingsStore.getInstance().setBoolean(R.string.settings_key_sharing_gameshow, isChecked);
    }
}
