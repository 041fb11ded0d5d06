/*
 * Twitter connection result for the sharing screen. A successful connect logs the sharing-on flow
 * event. A failure writes false back to the stored setting and unchecks twitterToggle. Progress is
 * hidden in both cases.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.settings.SettingsSharingActivity;

public class ShareResultCallback implements ChangeCallback {
    final SettingsSharingActivity activity;

    public ShareResultCallback(SettingsSharingActivity settingsSharingActivity) {
        activity = settingsSharingActivity;
    }

    @Override
    public void onChanged(boolean connected) {
        if (connected) {
            String category = "sharing_settings";
            String action = "twitter";
            AnalyticsTracker.getInstance().logFlowSimple(category, action, "on", "");
        } else {
            SettingsStore.getInstance().setBoolean(R.string.settings_key_sharing_twitter, false);
            activity.twitterToggle.setToggleState(false);
        }
        activity.hideProgress();
    }
}
