/*
 * Main-thread step for later feed loads. It reattaches the fragment's existing adapter, swaps in
 * the filtered items computed by the load task, and restores the saved list position.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.profile.ProfileFragment;

import java.util.List;

class ProfileFeedListRunnable implements Runnable {
    final ProfileFeedLoadTask task;
    final List feedItems;


    ProfileFeedListRunnable(ProfileFeedLoadTask task, List feedItems) {
        this.task = task;
        this.feedItems = feedItems;
    }

    @Override
    public void run() {
        ProfileFragment.getListView(this.task.fragment).setAdapter(ProfileFragment.getDrawingAdapter(this.task.fragment));
        ProfileFragment.getListView(this.task.fragment).getRefreshableView().setOnScrollListener(ProfileFragment.getDrawingAdapter(this.task.fragment));
        // setItems replaces the content and notifyDataSetChanged makes the list redraw it; the
        // saved state is applied only after both.
        ProfileFragment.getDrawingAdapter(this.task.fragment).setItems(this.feedItems);
        ProfileFragment.getDrawingAdapter(this.task.fragment).notifyDataSetChanged();
        if (ProfileFragment.getListState(this.task.fragment) != null) {
            ProfileFragment.getListView(this.task.fragment).getRefreshableView().onRestoreInstanceState(ProfileFragment.getListState(this.task.fragment));
        }
    }
}
