/*
 * Accept-button handler: runs the accept callback when one is set, then always dismisses, so a
 * null callback only closes the dialog.
 */
package com.meldelix.draw2;

import android.view.View;

class TosAcceptListener implements View.OnClickListener {

	final TosUpdateDialog dialog;
	final TosAcceptCallback acceptCallback;

	TosAcceptListener(TosUpdateDialog dialog, TosAcceptCallback acceptCallback) {
		this.dialog = dialog;
		this.acceptCallback = acceptCallback;
	}

	@Override
	public void onClick(View v) {
		if (acceptCallback != null) {
			acceptCallback.accept();
		}
		dialog.dismiss();
	}
}
