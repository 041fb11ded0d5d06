/*
 * Image target for a quest cell's icon. After the base class applies the loaded bitmap, it
 * invalidates the whole cell so the cell redraws.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.widget.ImageView;

class QuestCellImageCallback extends ImageViewTarget {
	final QuestListCell cell;

	QuestCellImageCallback(QuestListCell cell, ImageView view) {
		super(view);
		this.cell = cell;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String source) {
		super.onBitmapLoaded(bitmap, source);
		// redraw the cell once the icon has loaded
		this.cell.invalidate();
	}
}
