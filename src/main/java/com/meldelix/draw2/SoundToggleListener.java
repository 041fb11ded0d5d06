/*
 * Handles the sound switch. It saves the new state, applies it to the audio manager right away and
 * then logs a settings flow event.
 */
package com.meldelix.draw2;

import android.widget.CompoundButton;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.ui.settings.SettingsActivity;

public class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    public SoundToggleListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The store and the audio manager are updated in this order, and both before logging.
        SettingsStore.getInstance().setSoundEnabled(isChecked);
        SomethingApplication.getAudioManager().setSoundEnabled(isChecked);
        String category = "settings";
        String action = "sound";
        // The logged value matches the state: checked logs "on" and unchecked logs "off".
        String value = isChecked ? "on" : "off";
        AnalyticsTracker.getInstance().logFlowSimple(category, action, value, "");
    }
}
