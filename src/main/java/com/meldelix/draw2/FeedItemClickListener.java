/*
 * Click handler for one chooser thumbnail. It looks up the item at its stored position in the
 * adapter's items and passes it to the adapter's item listener.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.model.feed.SMFeedItemVO;

class FeedItemClickListener implements View.OnClickListener {
	final FeedChooserAdapter adapter;
	final int position;

	FeedItemClickListener(FeedChooserAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		if (this.adapter.itemClickListener != null) {
			// Skips positions that are no longer in the list; for example, position 5 after the
			// list has shrunk to 3 items.
			if ((this.adapter.items != null) && (position >= 0) && (this.adapter.items.size() > position)) {
				SMFeedItemVO item = this.adapter.items.get(position);
				this.adapter.itemClickListener.onFeedItemSelected(item);
			}
		}
	}
}
