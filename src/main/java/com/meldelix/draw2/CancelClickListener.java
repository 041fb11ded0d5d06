/*
 * Click handler for the dialog's cancel button: it notifies the dialog's listener if one is set,
 * then always dismisses the dialog.
 */
package com.meldelix.draw2;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final RecycledDrawingConfirmDialog dialog;

	CancelClickListener(RecycledDrawingConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (this.dialog.listener != null) {
			this.dialog.listener.onCancel();
		}
		this.dialog.dismiss();
	}
}
