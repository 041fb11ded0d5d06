/*
 * Confirm-dialog listener for the chooser. On confirm it checks whether the current inventory can
 * afford the chooser product's acquire price. If so, it caches the item's binary track files; if
 * not, it shows the out-of-currency dialog. Cancel does nothing.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.recycled.RecycledDrawingChooserActivity;

public class RecycledDrawingActionListener implements RecycledDrawingConfirmDialogListener {
	final RecycledDrawingChooserActivity activity;

	public RecycledDrawingActionListener(RecycledDrawingChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(SMFeedItemVO feedItem) {
		// Only affordability is checked here; nothing in this method changes the inventory.
		if (SomethingApplication.getDataManager().getCurrentInventoryModel().canAffordPrice(RecycledDrawingChooserActivity.getProduct(this.activity).getAcquirePrice())) {
			// Caching is started with true as its second argument, and completion is reported to
			// the activity's feedListener.
			SomethingApplication.getCacheRegistry().cacheFiles(feedItem.getAssociatedBinaryTrackUrls(), true, this.activity.feedListener);
		} else {
			CurrencyOutDialog.showCurrencyOut(this.activity, RecycledDrawingChooserActivity.getProduct(this.activity));
		}
	}

	@Override
	public void onCancel() {
		// nothing to do
	}
}
