/*
 * Handles both buttons of the economy-disabled dialog that ShopActionProvider builds. On the
 * positive button, if the economy controller has started, it confirms through the provider's
 * callback or, with no callback, opens the shop. If the economy has not started, it tries to start
 * it again and shows the dialog again from the shared builder. Any other button only calls the
 * callback's onCancelled, when a callback is set.
 */
package com.meldelix.draw2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.shop.ShopActivity;
import com.meldelix.sdk.economy.listener.StartupListener;

class EconomyDisabledClickListener implements DialogInterface.OnClickListener {

	final ShopActionProvider provider;
	final AlertDialog.Builder builder;

	EconomyDisabledClickListener(ShopActionProvider provider, AlertDialog.Builder builder) {
		this.provider = provider;
		this.builder = builder;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// try the shop again
			if (EconomyController.getInstance().isStarted()) {
				if (provider.callback != null) {
					provider.callback.onConfirmed();
				} else {
					ShopActivity.launch(provider.context);
				}
			} else {
				if (EconomyController.getInstance().canStart()) {
					EconomyController.getInstance().initialize(provider.context);
					EconomyController.getInstance().startup(AppCredentials.SHARED_INSTANCE.getUserId(), (StartupListener) null);
				}
				// nope, still not started yet
				AlertDialog secondDialog = builder.create();
				secondDialog.show();
			}
		} else {
			if (provider.callback != null) {
				provider.callback.onCancelled();
			}
			// just hide the dialog
		}
	}
}
