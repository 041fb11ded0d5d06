/*
 * Shows a localized notice from the "UpdateAlerts" strings in a text view, under a title taken
 * from LanguageManager. Each time the screen starts, it records in SettingsStore that the notice
 * was accepted, so the flag is true once the screen has been shown.
 */
package com.meldelix.draw2.ui.artInfo;

import android.os.Bundle;
import android.widget.TextView;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.googleplay.free.R;

/**
 * Activity that displays a view with additional information for Art with Friends
 * rebranding
 */
public class ArtWithFriendsInfoActivity extends BaseActivity {
	protected TextView rebrandingInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artwithfriends_info);

        getSupportActionBar().setIcon(R.drawable.header_pencil_states);


		rebrandingInfoView = (TextView) findViewById(R.id.rebranding_info);
		rebrandingInfoView.setText(LanguageManager.getInstance()
				.getLocalizedString("UpdateAlerts", "REBRAND_DS_AWF"));


	}

	@Override
	protected String getScreenTitle() {
		return LanguageManager.getInstance().getStringById(R.string.package_feed, R.string.key_feed_close);
	}

	@Override
	protected void onStart() {
		// onStart runs on every return to the screen, so the flag is written again each time, not
		// only on first creation.
		super.onStart();

		//set the rebranding info acceptance as true
		SettingsStore.getInstance().setBoolean("SMArtWithFriends_Accepted", true);
	}

}
