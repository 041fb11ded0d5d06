/*
 * Binds three privacy toggles to the current user's privacy values, and a Facebook share toggle to
 * the publish permission combined with a stored setting. Each privacy toggle listener receives
 * this activity and an index into the parallel key arrays, which the static getters expose.
 * setPrivacyChanged is the outside way to flag a change. onPause then sends the user's whole
 * privacy value in a single update and clears the flag.
 */
package com.meldelix.draw2.ui.settings;

import android.os.Bundle;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.FacebookShareToggleListener;
import com.meldelix.draw2.FacebookManager;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.PrivacyToggleListener;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.cells.ToggleCell;

import java.util.HashMap;
import java.util.Map;

/**
 * Who may start games with the user (by username, as a Facebook friend, as someone followed), and
 * sharing to Facebook. Changed privacy settings are sent with the user's profile when the screen
 * is left.
 */
public class SettingsPrivacyActivity extends BaseActivity {
    /**
     * PRIVACY_KEYS, PRIVACY_FIELD_NAMES and PRIVACY_TOGGLES are indexed together, so the index
     * given to each PrivacyToggleListener points into all three.
     */
    private static final String[] PRIVACY_KEYS = { "username", "facebook", "following" };
    private static final String[] PRIVACY_FIELD_NAMES = { "privacy_username", "privacy_facebook", "privacy_following" };
    private static final int[] PRIVACY_TOGGLES = { R.id.privacy_toggle_username, R.id.privacy_toggle_facebook, R.id.privacy_toggle_following };

    private SMUserVO currentUser;
    private boolean privacyChanged;

    /**
     * The arrays are returned as they are, not copied, so writing into them changes the class's
     * own arrays.
     */
    public static SMUserVO getCurrentUser(SettingsPrivacyActivity activity) {
        return activity.currentUser;
    }

    public static String[] getPrivacyKeys() {
        return PRIVACY_KEYS;
    }

    public static String[] getPrivacyFieldNames() {
        return PRIVACY_FIELD_NAMES;
    }

    public static void setPrivacyChanged(SettingsPrivacyActivity activity, boolean changed) {
        activity.privacyChanged = changed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_privacy_activity);
        // Read once; the toggles below and onPause all work on this same object.
        currentUser = SomethingApplication.getDataManager().getUserCacheModel().getCurrentUser();
        for (int i = 0; i < PRIVACY_TOGGLES.length; i++) {
            ToggleCell toggle = (ToggleCell) findViewById(PRIVACY_TOGGLES[i]);
            toggle.setToggleState(currentUser.getPrivacy(PRIVACY_KEYS[i]));
            toggle.setToggleListener(new PrivacyToggleListener(this, i));
        }
        ToggleCell facebookToggle = (ToggleCell) findViewById(R.id.privacy_toggle_facebook_share);
        // The toggle is on only when publish permission is held and the stored flag, which
        // defaults to true, is set.
        facebookToggle.setToggleState(FacebookManager.getInstance().hasPublishPermission()
                && SettingsStore.getInstance().getBoolean(R.string.settings_key_sharing_facebook, true));
        facebookToggle.setToggleListener(new FacebookShareToggleListener(this, facebookToggle));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared before sending, so a later pause with no new changes sends nothing.
        if (privacyChanged) {
            privacyChanged = false;
            Map<String, Object> data = new HashMap<String, Object>();
            // The whole privacy value goes under the single 'privacy' key, not only the entries
            // that changed.
            data.put("privacy", currentUser.getPrivacy());
            SomethingApplication.getDataManager().getUserCacheModel().updateCurrentUserWithMapData(data);
        }
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_privacy, R.string.key_privacy_title);
    }
}
