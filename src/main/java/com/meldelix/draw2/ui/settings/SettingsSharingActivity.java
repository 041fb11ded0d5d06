/*
 * Settings screen for the sharing defaults. onCreate reads the parental-control flag, inflates the
 * layout from getLayoutId, binds the four ToggleCell fields and then wires them up. Each toggle
 * starts from a SettingsStore boolean that defaults to true, narrowed by Twitter authorization or
 * Facebook publish permission. Each also gets a listener that handles later changes. Under
 * parental control the toggles are bound but left unconfigured. The Twitter login flow comes back
 * through onActivityResult, which either hands the result to the settings model or turns Twitter
 * sharing off.
 */
package com.meldelix.draw2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.FacebookManager;
import com.meldelix.draw2.FacebookToggleListener;
import com.meldelix.draw2.GameShowToggleListener;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.PublicToggleListener;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.ShareResultCallback;
import com.meldelix.draw2.TwitterManager;
import com.meldelix.draw2.TwitterToggleListener;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMParentalControlModel;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.cells.ToggleCell;

public class SettingsSharingActivity extends BaseActivity {
    static String TAG = SettingsSharingActivity.class.getSimpleName();
	public ToggleCell twitterToggle;
	public ToggleCell facebookToggle;
	protected ToggleCell publicToggle;
	protected ToggleCell gameShowToggle;
    /**
     * Snapshot of parental control taken in onCreate; setupToggles queries the model again instead
     * of reading this field.
     */
    protected boolean parentalControlActive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Set before setContentView so an overriding getLayoutId can choose its layout from it.
        this.parentalControlActive = SMParentalControlModel.getInstance().isActivated();
        setContentView(getLayoutId());
        // Must run before setupToggles, which dereferences every toggle field bound here.
        bindViews();

        setupToggles();

    }

    // Allow subclasses to override the layout
    public int getLayoutId() {
        return R.layout.share_activity;
    }

	private void setupToggles() {
		// Connect the toggles with listeners; hide the game show toggle when that feature is disabled.
	    if (!SMParentalControlModel.getInstance().isActivated()) {
	        setupTwitterToggle();
	        setupFacebookToggle();
	        publicToggle.setToggleState(SettingsStore.getInstance().getBoolean(R.string.settings_key_sharing_public, true));
	        publicToggle.setToggleListener(new PublicToggleListener(this));
	        gameShowToggle.setToggleState(SettingsStore.getInstance().getBoolean(R.string.settings_key_sharing_gameshow, true));
	        gameShowToggle.setToggleListener(new GameShowToggleListener(this));
	        // The game show option depends on the "shareToGameShow.enabled" setup value, default
	        // false. When it is off, the toggle is forced off as well as hidden, so a stored true
	        // does not leave it on, and its divider is hidden too.
	        if (!MapUtils.getBoolean(DependencyManager.getInstance().getValuesFromSetup(), "shareToGameShow.enabled", false)) {
	            gameShowToggle.setToggleState(false);
	            gameShowToggle.setVisibility(View.GONE);
	            findViewById(R.id.share_game_show_divider).setVisibility(View.GONE);
	        }
	    }
	}

	private void bindViews() {
		twitterToggle = (ToggleCell)findViewById(R.id.share_toggle_twitter);
		facebookToggle = (ToggleCell)findViewById(R.id.share_toggle_facebook);
		publicToggle = (ToggleCell)findViewById(R.id.share_toggle_public);
		gameShowToggle = (ToggleCell)findViewById(R.id.share_toggle_game_show);
	}

    protected void setupTwitterToggle() {
        TwitterManager twitterManager = SomethingApplication.getDataManager().getAppSettingsModel();
        // Twitter shows as on only if the stored preference is true and the settings model reports
        // authorization; a stored true with no login still yields off.
        twitterToggle.setToggleState(SettingsStore.getInstance().getBoolean(R.string.settings_key_sharing_twitter, true) && twitterManager.isAuthorized());
        twitterToggle.setToggleListener(new TwitterToggleListener(SettingsSharingActivity.this, twitterManager, this));
    }

    protected void setupFacebookToggle() {
        // Facebook needs publish permission as well as the stored preference, which defaults to
        // true.
        facebookToggle.setToggleState(FacebookManager.getInstance().hasPublishPermission() && SettingsStore.getInstance().getBoolean(R.string.settings_key_sharing_facebook, true));
        facebookToggle.setToggleListener(new FacebookToggleListener(SettingsSharingActivity.this));
    }

    // Called when the user returns from the login flow.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Twitter auth request is handled here; every result still reaches the superclass below.
        if (requestCode == TwitterManager.AUTH_REQUEST_CODE) {
            // On success the returned intent is handed to the settings model with a
            // ShareResultCallback bound to this activity.
            if (resultCode == Activity.RESULT_OK) {
                SomethingApplication.getDataManager().getAppSettingsModel().handleAuthResult(data, new ShareResultCallback(this));
            } else {
                // Did not receive authorization or canceled for some other reason.  Treat this as though the user canceled the login process to keep things consistent.
                SettingsStore.getInstance().putBoolean(R.string.settings_key_sharing_twitter, false);
                // Keeps the visible toggle in line with the preference just cleared, and
                // hideProgress is called so no progress indicator stays up after the failed or
                // cancelled login.
                twitterToggle.setToggleState(false);
                hideProgress();
            }
        }

        // Runs for every request code, including the Twitter auth request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getScreenTitle() {
        // The title is looked up by key in the share language package, so it follows the active
        // language.
        return LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_share_title);
    }
}
