/*
 * Main-thread step that installs a newly built gallery adapter on the profile fragment the first
 * time its feed loads. It wires the adapter to the pull-to-refresh list and restores any saved
 * list state.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.profile.ProfileFragment;

class ProfileFeedAdapterRunnable implements Runnable {
    final ProfileFeedLoadTask task;
    final FeedGalleryAdapter adapter;


    ProfileFeedAdapterRunnable(ProfileFeedLoadTask task, FeedGalleryAdapter adapter) {
        this.task = task;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.adapter.setLoadingVisible(true);
        // The adapter is stored on the fragment first, so the calls that follow, and later loads
        // that find a non-null adapter, all use this same instance.
        ProfileFragment.setDrawingAdapter(this.task.fragment, this.adapter);
        ProfileFragment.getDrawingAdapter(this.task.fragment).setGridMode(ProfileFragment.isGridMode(this.task.fragment));
        ProfileFragment.getDrawingAdapter(this.task.fragment).addFixedView(ProfileFragment.getProfileHeader(this.task.fragment));
        ProfileFragment.getListView(this.task.fragment).setAdapter(ProfileFragment.getDrawingAdapter(this.task.fragment));
        ProfileFragment.getListView(this.task.fragment).setOnRefreshListener(ProfileFragment.getDrawingAdapter(this.task.fragment));
        ProfileFragment.getListView(this.task.fragment).setOnPullEventListener(new LayoutHandler());
        ProfileFragment.getDrawingAdapter(this.task.fragment).refresh(false);
        // Restoring after setAdapter lets the saved scroll position apply to the new content.
        if (ProfileFragment.getListState(this.task.fragment) != null) {
            ProfileFragment.getListView(this.task.fragment).getRefreshableView().onRestoreInstanceState(ProfileFragment.getListState(this.task.fragment));
        }
        ProfileFragment.refreshFollowState(this.task.fragment);
    }
}
