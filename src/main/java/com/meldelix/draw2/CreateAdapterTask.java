/*
 * Builds the social feed's FeedAdapter for a SocialFeedFragment and then attaches it to the
 * fragment's pull-to-refresh list. doInBackground creates the adapter, stores it in the shared
 * owner.feedAdapter field, and wires the activity and fragment in as progress, purchase and
 * shop-click handlers. onPostExecute reads that field back, sets it as the list's adapter and
 * refresh listener, and asks the fragment to refresh if its data is stale.
 */
package com.meldelix.draw2;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.concurrent.ZAsyncTask;

class CreateAdapterTask extends ZAsyncTask<Void, Void, Void> {

    final SocialFeedFragment owner;

    CreateAdapterTask(SocialFeedFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Void doInBackground (Void... params) {
        PullToRefreshListView feedListView = owner.feedListView;

        BaseActivity activity = (BaseActivity)owner.getActivity();
        // Without a live activity no adapter is built, and owner.feedAdapter keeps whatever it
        // held before.
        if(activity==null || activity.isDestroyed()) {
            return null;
        }
        if(feedListView != null){
            FeedAdapter adapter = new FeedAdapter(activity, feedListView.getRefreshableView());
            owner.feedAdapter = adapter;
            adapter.setProgressDialogControls2(activity);
            adapter.setPurchaseProgressTracker(owner);
            adapter.setShopProductClickListener2(owner);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if(owner.feedListView != null){
            owner.feedListView.setAdapter(owner.feedAdapter);
            owner.feedListView.setOnRefreshListener(owner.feedAdapter);
            // Passing false refreshes only when the followee model has changed since the
            // fragment's recorded timestamp.
            owner.refreshIfStale(false);
        }
    }

}
