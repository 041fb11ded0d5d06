/*
 * Translucent full-screen shutdown notice that reuses the terms-of-service layout, hiding both
 * policy cells and showing the support cell. Texts come from LanguageManager, with an alternate
 * message when isNoIap is set. OK and back both run the dismiss listener and then dismiss; the
 * support cell opens a link in a browser via openUrl.
 */
package com.meldelix.draw2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMButton;
import com.meldelix.draw2.ui.cells.UserSettingsCell;

public class ShutdownDialog extends Dialog {

	protected final Context context;
	/**
	 * The static show methods supply a TosDismissRecorder; a null listener is skipped on
	 * dismissal.
	 */
	protected DismissListener dismissListener = null;

	protected UserSettingsCell termsOfUseCell;
	protected UserSettingsCell privacyPolicyCell;
	protected UserSettingsCell supportCell;
	protected TextView titleView;
	protected TextView descriptionView;
	protected SMButton okButton;

	public static ShutdownDialog show(Context context) {
		return show(context , false);
	}
	
	public static ShutdownDialog show(Context context , boolean isNoIap) {
		ShutdownDialog dialog = new ShutdownDialog(context, new TosDismissRecorder() ,isNoIap);
		dialog.show();
		return dialog;
	}

	public ShutdownDialog(Context context, DismissListener dismissListener ,boolean isNoIap) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.dismissListener = dismissListener;
		setContentView(R.layout.terms_of_service_update_dialog);
		termsOfUseCell = (UserSettingsCell) findViewById(R.id.tos_terms_of_use);
		privacyPolicyCell = (UserSettingsCell) findViewById(R.id.tos_private_policy);
		supportCell = (UserSettingsCell) findViewById(R.id.tos_shutdown_support);

		descriptionView = (TextView) findViewById(R.id.tos_update_dialog_description);
		titleView = (TextView) findViewById(R.id.tos_update_dialog_title);
		okButton = (SMButton) findViewById(R.id.tos_update_dialog_button);

		// The shared layout carries terms and privacy cells; hiding them leaves the support link
		// as the only one.
		termsOfUseCell.setVisibility(View.GONE);
		privacyPolicyCell.setVisibility(View.GONE);
		supportCell.setVisibility(View.VISIBLE);

		titleView.setText(LanguageManager.getInstance().getLocalizedString(
				"UpdateAlerts", "AWF_SHUTDOWN_TITLE"));
		// isNoIap selects the alternate message key; otherwise the standard shutdown message is
		// used.
		if(isNoIap) {
			descriptionView.setText(LanguageManager.getInstance().getLocalizedString(
					"UpdateAlerts", "AWF_SHUTDOWN_NO_IAP"));
		} else {
			descriptionView.setText(LanguageManager.getInstance().getLocalizedString(
					"UpdateAlerts", "AWF_SHUTDOWN_MESSAGE"));
		}
		okButton.setText(LanguageManager.getInstance().getLocalizedString(
				"App", "OK"));
		// OK routes through onBackPressed so both exits share the listener call and dismiss.
		okButton.setOnClickListener(new ShutdownOkListener(this));
		supportCell.setOnClickListener(new ShutdownLinkListener(this));
	}

	@Override
	public void onBackPressed() {
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
		dismiss();
	}

	public void openUrl(String url, View v) {
		// Starts an ACTION_VIEW intent from the dialog's context; startActivity throws if no app
		// can handle it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}
}
