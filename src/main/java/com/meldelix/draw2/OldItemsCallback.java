/*
 * Handles the feed model's answer to OldItemsTask by posting the outcome to the adapter's main
 * handler. On success it posts OldItemsAddRunnable with a snapshot of the full feed list; on
 * failure it posts OldItemsFailedRunnable.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.LoadMoreItemsCallback;
import com.meldelix.draw2.model.PersistentVO;

import java.util.ArrayList;
import java.util.List;

class OldItemsCallback implements LoadMoreItemsCallback {
	final OldItemsTask task;
	
	OldItemsCallback(OldItemsTask task) {
		this.task = task;
	}

    @Override
    public void onSuccess(List<? extends PersistentVO> list, List<? extends PersistentVO> list1) {
        // The returned page is only checked for emptiness; the rows come from the model's whole
        // list.
        final ArrayList<Object> feedItemList = new ArrayList<Object>(task.adapter.feedModel.getFeedItemList(false));

        // An empty result sets the adapter's reloading flag
        if (list == null || list.size() == 0) {
            task.adapter.reloading = true;
        }

        task.adapter.mainHandler.post(new OldItemsAddRunnable(this, feedItemList));
    }

    @Override
    public void onFailure(List<? extends PersistentVO> list, List<? extends PersistentVO> list1) {
        task.adapter.mainHandler.post(new OldItemsFailedRunnable(this));
    }
}
