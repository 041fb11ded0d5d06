package com.meldelix.draw2;

import android.graphics.Bitmap;

/**
 * Sets the loaded avatar only if the row has not been rebound to another URL in the meantime.
 */
class ProfileImageUpdater implements Runnable {
	final ConversationCellView cell;
	final String url;
	final Bitmap bitmap;

	ProfileImageUpdater(ConversationCellView cell , String url , Bitmap bitmap) {
		this.cell = cell;
		this.url = url;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// The check compares the url that was loaded with the view's tag.
		if (cell.avatarView != null && url != null && url.equals(
				cell.avatarView.getTag())) {
			cell.avatarView.setImageBitmap(bitmap);
		}
	}
}
