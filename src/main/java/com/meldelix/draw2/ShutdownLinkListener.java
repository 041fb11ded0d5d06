/*
 * Support-cell click handler that opens a fixed support link through the dialog's openUrl.
 */
package com.meldelix.draw2;

import android.view.View;

class ShutdownLinkListener implements View.OnClickListener {

	final ShutdownDialog dialog;

	ShutdownLinkListener(ShutdownDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.openUrl("http://links.example/EOLen", v);
	}
}
