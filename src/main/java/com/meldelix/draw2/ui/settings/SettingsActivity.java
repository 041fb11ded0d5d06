/*
 * Builds the settings screen and binds each toggle to its stored value. Sound uses its own getter
 * and listener; the four alert toggles share a lookup by string key. Privacy taps go to a separate
 * listener, while sharing and language taps come to this activity's onClick, which picks the
 * target screen by view id.
 */
package com.meldelix.draw2.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.PrivacyButtonListener;
import com.meldelix.draw2.SettingToggleListener;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.SoundToggleListener;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.cells.ToggleCell;

/**
 * The settings: sound and the push alert kinds as toggles, and the way to the privacy, sharing and
 * language screens.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ALERT_TOGGLES and ALERT_KEYS are parallel: entry i of one belongs to entry i of the other,
     * so both must keep the same length and order.
     */
    private static final int[] ALERT_TOGGLES = { R.id.settings_toggle_alerts_turn, R.id.settings_toggle_alerts_chat,
            R.id.settings_toggle_alerts_feed, R.id.settings_toggle_alerts_social };
    private static final int[] ALERT_KEYS = { R.string.settings_key_alerts_turn, R.string.settings_key_alerts_chat,
            R.string.settings_key_alerts_feed, R.string.settings_key_alerts_social };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        ToggleCell soundToggle = (ToggleCell) findViewById(R.id.settings_toggle_sound);
        soundToggle.setToggleState(SettingsStore.getInstance().isSoundEnabled());
        soundToggle.setToggleListener(new SoundToggleListener(this));

        for (int i = 0; i < ALERT_TOGGLES.length; i++) {
            // Resolved from resources; the same string is used both to read the state and to build
            // the listener that writes it.
            String key = getString(ALERT_KEYS[i]);
            ToggleCell toggle = (ToggleCell) findViewById(ALERT_TOGGLES[i]);
            toggle.setToggleState(SettingsStore.getInstance().isEnabled(key));
            toggle.setToggleListener(new SettingToggleListener(this, key));
        }

        findViewById(R.id.settings_privacy).setOnClickListener(new PrivacyButtonListener(this));
        findViewById(R.id.settings_sharing).setOnClickListener(this);
        findViewById(R.id.settings_language).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the sharing and language views use this listener, so any view that is not sharing
        // opens the language screen.
        Class<?> screen = view.getId() == R.id.settings_sharing ? SettingsSharingActivity.class : SettingsLanguageActivity.class;
        startActivity(new Intent(this, screen));
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_settings);
    }
}
