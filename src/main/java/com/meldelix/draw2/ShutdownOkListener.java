/*
 * Makes OK behave exactly like back: notify the dismiss listener, then close.
 */
package com.meldelix.draw2;

import android.view.View;

class ShutdownOkListener implements View.OnClickListener {

	final ShutdownDialog dialog;

	ShutdownOkListener(ShutdownDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.onBackPressed();
	}
}
