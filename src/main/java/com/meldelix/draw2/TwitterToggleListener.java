/*
 * Handles the Twitter sharing switch. Turning it on starts a connection only when not yet
 * authorized, showing progress while it runs. Turning it off logs the event and disconnects. The
 * setting takes the new state right away, and ShareResultCallback has the handling for a
 * connection result.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.widget.CompoundButton;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.settings.SettingsSharingActivity;

public class TwitterToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsSharingActivity activity;
    final Activity hostActivity;
    final TwitterManager twitter;

    public TwitterToggleListener(SettingsSharingActivity settingsSharingActivity, TwitterManager twitterManager, Activity activity) {
        this.activity = settingsSharingActivity;
        twitter = twitterManager;
        hostActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // When already authorized, nothing is shown or logged here; the sharing-on event is
            // logged in ShareResultCallback on success.
            if (!this.twitter.isAuthorized()) {
                this.activity.setProgressMessage((String) null);
                // connect receives the separately passed host activity, not the settings screen
                // field.
                this.twitter.connect(hostActivity);
            }
        } else {
            String category = "sharing_settings";
            String action = "twitter";
            AnalyticsTracker.getInstance().logFlowSimple(category, action, "off", "");
            twitter.disconnect();
        }
        SettingsStore.getInstance().setBoolean(R.string.settings_key_sharing_twitter, isChecked);
    }
}
