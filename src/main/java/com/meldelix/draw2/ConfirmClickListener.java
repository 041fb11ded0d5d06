/*
 * Click handler for the dialog's confirm button: it passes the dialog's feed item to the listener
 * if one is set, then always dismisses the dialog.
 */
package com.meldelix.draw2;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final RecycledDrawingConfirmDialog dialog;

	ConfirmClickListener(RecycledDrawingConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (this.dialog.listener != null) {
			this.dialog.listener.onConfirm(this.dialog.feedItem);
		}
		this.dialog.dismiss();
	}
}
