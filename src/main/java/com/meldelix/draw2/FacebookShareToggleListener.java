/*
 * Reacts to the Facebook sharing toggle on the privacy screen. Turning it on asks for publish
 * permission, upgrading the account to Facebook first when it is not connected. Turning it off
 * only logs the event. The setting takes the new state at once, and the auth and permission
 * callbacks switch the cell back off when the upgrade fails or permission is denied.
 */
package com.meldelix.draw2;

import android.widget.CompoundButton;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.cells.ToggleCell;
import com.meldelix.draw2.ui.settings.SettingsPrivacyActivity;

public class FacebookShareToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsPrivacyActivity activity;
    final ToggleCell cell;

    public FacebookShareToggleListener(SettingsPrivacyActivity settingsPrivacyActivity, ToggleCell toggleCell) {
        activity = settingsPrivacyActivity;
        cell = toggleCell;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // Built before the branch so that one runnable serves both the direct path and the
            // upgrade callback's success path.
            FacebookConnectRunnable connectRunnable = new FacebookConnectRunnable(this);
            if (!AppCredentials.SHARED_INSTANCE.isFacebookConnected()) {
                AuthManager.getInstance().upgradeToFacebook(activity, new FacebookUpgradeCallback(this, connectRunnable));
            } else {
                activity.runOnUiThread(connectRunnable);
            }
        } else {
            AnalyticsTracker.getInstance().logFlowSimple("sharing_settings", "facebook", "off", "");
        }
        // Runs for both on and off, before any asynchronous upgrade or permission result arrives.
        SettingsStore.getInstance().setBoolean(R.string.settings_key_sharing_facebook, isChecked);
    }
}
