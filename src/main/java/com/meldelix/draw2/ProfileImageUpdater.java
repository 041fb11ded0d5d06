package com.meldelix.draw2;

import android.graphics.Bitmap;

/**
 * Sets the loaded avatar only if the row has not been rebound to another URL in the meantime.
 */
class ProfileImageUpdater implements Runnable {
	final ConversationCellView cell;
	final Bitmap bitmap;

	ProfileImageUpdater(ConversationCellView cell , Bitmap bitmap) {
		this.cell = cell;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// The check compares imageUrl with the view's tag. It does not check the url that was
		// loaded.
		if (cell.avatarView != null && cell.imageUrl != null && cell.imageUrl.equals(
				cell.avatarView.getTag())) {
			cell.avatarView.setImageBitmap(bitmap);
		}
	}
}
