/*
 * Grid-mode feed adapter for picking a drawing. setItems drops free and non-public items before
 * passing the rest to the base adapter. Every thumbnail gets a FeedItemClickListener, which
 * reports the tapped item to the registered FeedItemActionListener.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMFeedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid-mode feed adapter for choosing a drawing; hides free and private
 * drawings.
 */
public class FeedChooserAdapter extends FeedGalleryAdapter {
	/**
	 * Read by FeedItemClickListener when a thumbnail is tapped; while it is null, taps do nothing.
	 */
	protected FeedItemActionListener itemClickListener = null;

	public FeedChooserAdapter(Context context, ListView listView, SMFeedModel model, String keyPrefix) {
		super(context, listView, model, keyPrefix);
		setGridMode(true);
	}

	@Override
	public View getThumbnailView(int position, View recycle, String avatarUri) {
		View view = super.getThumbnailView(position, recycle, avatarUri);
		// A new listener is attached on every call, so a recycled view reports its current
		// position rather than an old one.
		view.setOnClickListener(new FeedItemClickListener(this, position));
        return view;
	}

	@Override
	protected boolean canShowLikeIcon() {
		return false;
	}

	/**
	 * These two hooks both return true here; a subclass can override them to keep free or private
	 * drawings.
	 */
	protected boolean shouldHideFreeDraws() {
		return true;
	}

	protected boolean shouldHidePrivateDraws() {
		return true;
	}

	@Override
	public void setItems(List<SMFeedItemVO> items) {
		// apply filters
		List<SMFeedItemVO> itemsCopy = new ArrayList<SMFeedItemVO>(items);
		List<SMFeedItemVO> removeList = new ArrayList<SMFeedItemVO>();
		for (SMFeedItemVO feedItem : itemsCopy) {
			boolean remove = false;
			// An item is dropped if either rule matches; for example, a public free draw is still
			// removed.
			remove |= shouldHideFreeDraws() && feedItem.isFreeDraw();
			remove |= shouldHidePrivateDraws() && !feedItem.isPublic();
			if (remove) {
				removeList.add(feedItem);
			}
		}
		// Removal works on the copy, so the list passed in by the caller is not modified.
		itemsCopy.removeAll(removeList);
		super.setItems(itemsCopy);
	}

	public void setItemClickListener(FeedItemActionListener listener) {
		this.itemClickListener = listener;
	}

}
