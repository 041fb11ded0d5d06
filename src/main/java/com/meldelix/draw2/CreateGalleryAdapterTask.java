/*
 * Builds the gallery's FeedGalleryAdapter for a GalleryFragment from the current user's gallery
 * feed model, then shows it. doInBackground stores the adapter in owner.adapter, hooks it to the
 * pull-to-refresh list and the widget header, and carries over the fragment's grid mode.
 * onPostExecute runs only if both list and adapter exist: it installs the adapter, restores any
 * saved scroll state and hides the loading view.
 */
package com.meldelix.draw2;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.feed.SMGalleryFeedModel;
import com.meldelix.draw2.net.AppCredentials;

class CreateGalleryAdapterTask extends ZAsyncTask<Void, Void, Void> {

    final GalleryFragment owner;

    CreateGalleryAdapterTask(GalleryFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Void doInBackground (Void... params) {
        PullToRefreshListView galleryListView = owner.galleryListView;

        if(galleryListView != null){
            SMGalleryFeedModel galleryFeedModel = SomethingApplication.getDataManager().getGalleryFeedModel(AppCredentials.SHARED_INSTANCE.getUserId());
            FeedGalleryAdapter adapter = new FeedGalleryAdapter(owner.getActivity(), galleryListView.getRefreshableView(), galleryFeedModel, AppCredentials.SHARED_INSTANCE.getUserId());
            owner.adapter = adapter;
            // The adapter doubles as the pull-to-refresh listener, so a pull reaches it directly.
            galleryListView.setOnRefreshListener(adapter);
            // gridMode was set in onCreateView, either from the saved bundle or from the adapter's
            // default.
            adapter.setGridMode(owner.gridMode);
            // onCreateView gave the header a null adapter on first creation, so it is set again
            // here now that one exists.
            owner.widgetHeader.setAdapterToRefresh(owner.adapter);
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if(owner.galleryListView != null && owner.adapter!=null){
            owner.adapter.setLoadingVisible(true);
            owner.galleryListView.setAdapter(owner.adapter);
            // Passing false posts a DeferredRefreshRunnable to the main looper rather than
            // refreshing inline.
            owner.onParentalLockChanged(false);
            // listState is non-null only when onCreateView found a saved bundle, so a fresh start
            // keeps the list at its top.
            if(owner.listState != null)
                owner.galleryListView.getRefreshableView().onRestoreInstanceState(owner.listState);

            owner.loadingView.setVisibility(View.GONE);
        }
    }

}
