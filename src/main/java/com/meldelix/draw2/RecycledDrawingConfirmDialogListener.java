/*
 * Callbacks for the recycled drawing confirm dialog.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.feed.SMFeedItemVO;

/**
 * Confirm and cancel callbacks of {@link RecycledDrawingConfirmDialog}.
 */
public interface RecycledDrawingConfirmDialogListener {
	/**
	 * Called with the dialog's feed item when the user confirms; the dialog is dismissed
	 * afterwards.
	 */
	public void onConfirm(SMFeedItemVO feedItem);

	/**
	 * Called with no feed item.
	 */
	public void onCancel();
}
