/*
 * Generic handler for a boolean settings switch whose store key is given at construction. It
 * writes the new state first, then logs a settings flow event with the key itself as the action.
 */
package com.meldelix.draw2;

import android.widget.CompoundButton;

import com.meldelix.draw2.ui.settings.SettingsActivity;

public class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;
    final String settingKey;

    public SettingToggleListener(SettingsActivity settingsActivity, String s) {
        activity = settingsActivity;
        settingKey = s;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsStore.getInstance().setBoolean(settingKey, isChecked);
        String category = "settings";
        String action = settingKey;
        // As with sound, the logged value matches the state: checked logs "on" and unchecked logs "off".
        String value = isChecked ? "on" : "off";
        AnalyticsTracker.getInstance().logFlowSimple(category, action, value, "");
    }
}
