/*
 * Per-row privacy switch handler. index picks both the privacy key and its analytics field name
 * from two arrays, so the arrays must stay in the same order. Each change updates the current
 * user, marks privacy as changed, logs on or off and queues a warning toast about delay.
 */
package com.meldelix.draw2;

import android.widget.CompoundButton;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.settings.SettingsPrivacyActivity;

public class PrivacyToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsPrivacyActivity activity;
    final int index;

    public PrivacyToggleListener(SettingsPrivacyActivity settingsPrivacyActivity, int i) {
        activity = settingsPrivacyActivity;
        index = i;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsPrivacyActivity.getCurrentUser(activity).setPrivacy(SettingsPrivacyActivity.getPrivacyKeys()[index], isChecked);
        SettingsPrivacyActivity.setPrivacyChanged(activity, true);
        String category = "settings";
        String action = SettingsPrivacyActivity.getPrivacyFieldNames()[index];
        String value = isChecked ? "on" : "off";
        // The fourth argument here is null, where the other settings listeners pass an empty
        // string.
        AnalyticsTracker.getInstance().logFlowSimple(category, action, value, null);
        // The toast is handed to the sync manager with 3500 as the second argument, not shown
        // directly.
        SomethingApplication.getSyncManager().enqueue(CustomToast.makeToast(null, LanguageManager.getInstance().getStringById(R.string.package_privacy, R.string.key_privacy_lag_warning)), 3500L);
    }
}
