/*
 * Same flow as FacebookShareToggleListener, but for the sharing settings screen, which holds the
 * toggle itself. Checking the toggle requests publish permission, upgrading the account first when
 * it is not connected. Unchecking it only logs the event.
 */
package com.meldelix.draw2;

import android.widget.CompoundButton;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.settings.SettingsSharingActivity;

public class FacebookToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsSharingActivity activity;

    public FacebookToggleListener(SettingsSharingActivity settingsSharingActivity) {
        activity = settingsSharingActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // One runnable is shared by the already-connected path and
            // FacebookSharingAuthCallback's success path.
            FacebookSharingConnectRunnable connectRunnable = new FacebookSharingConnectRunnable(this);
            if (!AppCredentials.SHARED_INSTANCE.isFacebookConnected()) {
                AuthManager.getInstance().upgradeToFacebook(activity, new FacebookSharingAuthCallback(this, connectRunnable));
            } else {
                activity.runOnUiThread(connectRunnable);
            }
        } else {
            AnalyticsTracker.getInstance().logFlowSimple("sharing_settings", "facebook", "off", "");
        }
        // Written for both states before any auth or permission answer arrives.
        SettingsStore.getInstance().setBoolean(R.string.settings_key_sharing_facebook, isChecked);
    }
}
