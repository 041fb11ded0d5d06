/*
 * Handles the feed model's answer to RefreshItemsTask. On success, it starts RefreshFeedTask once
 * per adapter, snapshots the model's feed list and posts UpdateFeedListRunnable to the main
 * handler. On failure, it posts FreshItemsFailedRunnable instead.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.RefreshableCallback;

import java.util.ArrayList;
import java.util.List;

class FreshItemsCallback implements RefreshableCallback {
	final RefreshItemsTask task;
	
	FreshItemsCallback(RefreshItemsTask task) {
		this.task = task;
	}

    @Override
    public void onSuccess(List<? extends PersistentVO> list, int pageNumber) {
        if (!task.adapter.feedFetched) {
            new RefreshFeedTask(this).execute(SomethingApplication.getWorkerHandler(), new Void[0]);
            task.adapter.feedFetched = true;
        }

        // The returned page is not read; the rows come from the model's whole list.
        final ArrayList<Object> feedItemList = new ArrayList<Object>(task.adapter.feedModel.getFeedItemList(false));
        task.adapter.mainHandler.post(new UpdateFeedListRunnable(this, feedItemList));
    }

    @Override
    public void onFailure(List<? extends PersistentVO> list, int page) {    												
        task.adapter.mainHandler.post(new FreshItemsFailedRunnable(this));   			            	        	
    }
}
