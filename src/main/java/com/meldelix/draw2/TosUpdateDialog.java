/*
 * Translucent full-screen dialog asking the user to accept updated terms, with localized title,
 * message and accept button. Back does nothing, so accepting is the only way out; it runs the
 * callback, then dismisses. The privacy and terms cells open their pages through launchUrl, which
 * maps a cell's tag to an about url from DependencyManager.
 */
package com.meldelix.draw2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.SMButton;
import com.meldelix.draw2.ui.cells.UserSettingsCell;
import com.meldelix.draw2.ui.profile.AboutWebviewActivity;

import java.util.Map;

public class TosUpdateDialog extends Dialog {

	protected final Context context;

	protected TextView titleView;
	protected TextView descriptionView;
	protected SMButton okButton;
	protected UserSettingsCell privacyPolicyCell;
	protected UserSettingsCell termsOfUseCell;

	public TosUpdateDialog(Context context, TosAcceptCallback acceptCallback) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		setContentView(R.layout.terms_of_service_update_dialog);

		titleView = (TextView) findViewById(R.id.tos_update_dialog_title);
		descriptionView = (TextView) findViewById(R.id.tos_update_dialog_description);
		okButton = (SMButton) findViewById(R.id.tos_update_dialog_button);
		privacyPolicyCell = (UserSettingsCell) findViewById(R.id.tos_private_policy);
		termsOfUseCell = (UserSettingsCell) findViewById(R.id.tos_terms_of_use);

		titleView.setText(LanguageManager.getInstance().getLocalizedString(
				"UpdateAlerts", "TOS_UPDATE_TITLE"));
		descriptionView.setText(LanguageManager.getInstance().getLocalizedString(
				"UpdateAlerts", "TOS_UPDATE_MESSAGE"));
		okButton.setText(LanguageManager.getInstance().getLocalizedString(
				"UpdateAlerts", "TOS_ACCEPT"));
		okButton.setOnClickListener(new TosAcceptListener(this, acceptCallback));
		privacyPolicyCell.setOnClickListener(new TosPolicyLinkListener(this));
		termsOfUseCell.setOnClickListener(new TosTermsLinkListener(this));
	}

	/**
	 * Ignoring back keeps the dialog up until the terms are accepted.
	 */
	@Override
	public void onBackPressed() {
		// NO OP!
	}

	/**
	 * The view's tag keys the about-url map, and the view must be a UserSettingsCell because its
	 * title becomes the screen title.
	 */
	public void launchUrl(View v) {
		DependencyManager dm = DependencyManager.getInstance();
		Map urlMap = dm.getAboutUrls();
		String url = (String) urlMap.get(v.getTag());
		// Only urls containing webview: open anything; the prefix length is cut from the start, so
		// webview:terms.html passes terms.html to AboutWebviewActivity.
		if (url.contains("webview:")) {
			Intent aboutIntent = new Intent(context, AboutWebviewActivity.class);
			aboutIntent.putExtra("url", url.substring("webview:".length()));
			aboutIntent.putExtra("title", ((UserSettingsCell) v).getTitleTextView().getText());
			context.startActivity(aboutIntent);
		}
	}

	public static TosUpdateDialog show(Context context) {
		// Each call builds a fresh dialog whose acceptance is saved by TosAcceptor.
		TosUpdateDialog dialog = new TosUpdateDialog(context, new TosAcceptor());
		dialog.show();
		return dialog;
	}
}
