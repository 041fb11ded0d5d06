/*
 * Loads the feed model for a profile fragment and hands the UI work to the main thread. The feed
 * is chosen by tag mode first, then by feed type, and the header's tab selection is posted to
 * match. If no adapter exists yet, one is built and ProfileFeedAdapterRunnable installs it.
 * Otherwise the existing adapter is repointed and ProfileFeedListRunnable shows its filtered
 * items.
 */
package com.meldelix.draw2;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMFeedModel;
import com.meldelix.draw2.ui.profile.ProfileFragment;

import java.util.List;

public class ProfileFeedLoadTask extends ZAsyncTask {
    final ProfileFragment fragment;

    public ProfileFeedLoadTask(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object[] objarr) {
        // The untyped arguments are forwarded to loadFeed, whose result is always null.
        return loadFeed((Void[]) objarr);
    }

    protected FeedGalleryAdapter loadFeed(Void... params) {
        SMFeedModel feedModel;
        // Tag mode wins over feed type. Feed type 0 selects drawings, 1 selects likes, and any
        // other value selects the social feed, which posts no header selection.
        if (ProfileFragment.isTagMode(this.fragment)) {
            feedModel = SomethingApplication.getDataManager().getTagGalleryFeedModel(ProfileFragment.getUserId(this.fragment));
            // Header changes are posted to the main looper because Android views may only be
            // touched on the main thread.
            new Handler(Looper.getMainLooper()).post(ProfileFragment.getProfileHeader(this.fragment)::showDrawingsSelected);
        } else if (ProfileFragment.getFeedType(this.fragment) == 0) {
            new Handler(Looper.getMainLooper()).post(ProfileFragment.getProfileHeader(this.fragment)::showDrawingsSelected);
            feedModel = SomethingApplication.getDataManager().getDrawingsGalleryFeedModel(ProfileFragment.getUserId(this.fragment));
        } else if (ProfileFragment.getFeedType(this.fragment) == 1) {
            new Handler(Looper.getMainLooper()).post(ProfileFragment.getProfileHeader(this.fragment)::showLikedSelected);
            feedModel = SomethingApplication.getDataManager().getLikesFeedModel(ProfileFragment.getUserId(this.fragment));
        } else {
            feedModel = SomethingApplication.getDataManager().getSocialFeedModel(ProfileFragment.getUserId(this.fragment));
        }
        FragmentActivity activity = this.fragment.getActivity();
        // A detached fragment has no activity. In that case nothing further is posted, though the
        // header selection above may already be queued.
        if (activity != null) {
            if (ProfileFragment.getDrawingAdapter(this.fragment) == null) {
                FeedGalleryAdapter feedGalleryAdapter = new FeedGalleryAdapter(activity, ProfileFragment.getListView(this.fragment).getRefreshableView(), feedModel, ProfileFragment.getUserId(this.fragment), false);
                new Handler(Looper.getMainLooper()).post(new ProfileFeedAdapterRunnable(this, feedGalleryAdapter));
            } else {
                ProfileFragment.getHeaderWidget(this.fragment).setAdapterToRefresh(ProfileFragment.getDrawingAdapter(this.fragment));
                ProfileFragment.getDrawingAdapter(this.fragment).setFeedModel(feedModel);
                List<SMFeedItemVO> models = ProfileFragment.getDrawingAdapter(this.fragment).getFilteredItems(feedModel);
                new Handler(Looper.getMainLooper()).post(new ProfileFeedListRunnable(this, models));
            }
        }
        return null;
    }
}
