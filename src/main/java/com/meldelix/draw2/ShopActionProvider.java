/*
 * Lets the user into the shop only when the economy controller has started. In that case the
 * default action confirms through an optional ShopDialogCallback or launches ShopActivity.
 * Otherwise it tries to start the economy and shows an economy-disabled dialog, whose buttons
 * EconomyDisabledClickListener handles. The callback must be set before the default action runs,
 * which is what showDialog does.
 */
package com.meldelix.draw2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.shop.ShopActivity;
import com.meldelix.sdk.economy.listener.StartupListener;

public class ShopActionProvider extends ActionProvider {

    /**
     * Optional. When it is null, confirming opens ShopActivity and cancelling only closes the
     * dialog. EconomyDisabledClickListener reads it too.
     */
    ShopDialogCallback callback = null;
	final Context context;
	
	public ShopActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean onPerformDefaultAction() {
		// check if the shop is accessible
		if (EconomyController.getInstance().isStarted()) {
			if (callback != null) {
				callback.onConfirmed();
			} else {
				ShopActivity.launch(context);
			}
		} else {
			// try again
			if (EconomyController.getInstance().canStart()) {
				EconomyController.getInstance().initialize(context);
				// Startup gets a null listener, and the code goes on to build and show the dialog
				// regardless; the positive button's handler checks isStarted again.
				EconomyController.getInstance().startup(AppCredentials.SHARED_INSTANCE.getUserId(), (StartupListener) null);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// One listener serves both buttons and holds the builder, so a failed retry can show a
			// fresh dialog.
			DialogInterface.OnClickListener listener = new EconomyDisabledClickListener(this, builder);
			builder.setTitle(LanguageManager.getInstance().getStringById(R.string.package_shop, R.string.key_shop_economy_disabled_error_title));
			builder.setMessage(LanguageManager.getInstance().getStringById(R.string.package_shop, R.string.key_shop_economy_disabled_error_body));
			String confirmText = null;
			String cancelText = null;
			// Labels from the callback replace the defaults; a null from either getter falls back
			// to the localized shop string.
			if (callback != null) {
				confirmText = callback.getConfirmText();
				cancelText = callback.getCancelText();
			}
			if (confirmText == null) {
				confirmText = LanguageManager.getInstance().getStringById(R.string.package_shop, R.string.key_shop_economy_disabled_error_confirm);
			}
			if (cancelText == null) {
				cancelText = LanguageManager.getInstance().getStringById(R.string.package_shop, R.string.key_shop_economy_disabled_error_cancel);
			}
			builder.setPositiveButton(confirmText, listener);
			builder.setNegativeButton(cancelText, listener);
			// The dialog appears only over a BaseActivity that is not finishing; any other context
			// gets no dialog, yet true is still returned.
			if (context != null && context instanceof BaseActivity) {
				if (!((BaseActivity) context).isFinishing()) {
					// show it to tell them that it's disabled
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}
		return true;
	}

    /**
     * Display a dialog with the option to enter the shop.
     */
    public static void showDialog(final Context context, ShopDialogCallback callback) {
    	ShopActionProvider provider = new ShopActionProvider(context);
    	provider.setCallback(callback);
    	provider.onPerformDefaultAction();
    }

    /**
     * Runs the task when the shop's economy is up; otherwise the user is told first, as the shop
     * button does, and the task runs if they go on.
     */
    public static void runAfterCheck(Context context, Runnable task) {
        showDialog(context, new RunAfterCheckCallback(task));
    }

    public void setCallback(ShopDialogCallback callback) {
        this.callback = callback;
    }
}
