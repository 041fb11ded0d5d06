package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMFollowerModel;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter which provides views for follow users.
 */
public class FollowUserListAdapter extends ListLoadingAdapter {

    /** List of cached user VOs, in sort order. */
    protected List<SMUserVO> users = new ArrayList<SMUserVO>();

    /** Specifies the followers of a user. */
    protected final SMFollowerModel followerModel;

    /** Specifies the users that a user follows. */
    protected final SMFolloweeModel followeeModel;

    /**
     * Constructor.
     */
    public FollowUserListAdapter(Context context, ListView view, final SMFollowerModel followerModel, final SMFolloweeModel followeeModel) {
        super(context, view);
        this.followerModel = followerModel;
        this.followeeModel = followeeModel;
        // Starts as loaded, so the base adapter treats the list as ready before any page has been
        // fetched.
        this.loaded = true; // default to loaded
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public Object getItem(int position) {
        return this.users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloads that reorder users.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row but the last shows a bottom divider.
        return this.bindUserRow(this.users.get(position), convertView, this.isNotLastPosition(position));
    }

    protected boolean isNotLastPosition(int position) {
        return position < (getCount() - 1);
    }

    /**
     * Binds the user VO into a follow user cell.
     * @param userVO user vo data
     * @param convertView view from a recycled list
     * @param displayDivider true iff the bottom divider should be shown
     * @return bound cell
     */
    protected View bindUserRow(SMUserVO userVO, View convertView, boolean displayDivider) {
        FollowUserCellView view = (FollowUserCellView)convertView;
        if (view == null) {
            // Create new view if there's nothing to recycle.
            view = new FollowUserCellView(this.context);
        }

        if (userVO != null) {
            // Follow state is read from the cached followee model, so it shows the last known
            // state without a network call.
            view.bind(userVO, this.followeeModel.isFollowingCached(userVO.getUserId()), this.getRelationLabel());
        }

        view.setDividerVisible(displayDivider);
        return view;
    }

    @Override
    protected void doRefresh(boolean showSpinner, Runnable onDone) {
        // No fetch happens on refresh; the list is filled only by load-more from the follower
        // cache.
        this.finishRefreshAsync(onDone);
    }

    @Override
    protected void doLoadMore(Runnable onDone) {
        // Load cache in background
        FollowUsersLoadTask task = new FollowUsersLoadTask(this, onDone);
        // Runs on the worker handler, so cacheMoreUsers is not called on the main thread.
        task.execute(SomethingApplication.getWorkerHandler());
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        int count = 0;
        // A failure while counting leaves the count at zero, which hides the spinner.
        try {
            count = this.getCount();
        } catch (Exception e) {
            // do nothing
        }

        // The spinner shows only when at least one row is already present.
        this.progressBar.setVisibility(visible && count > 0 ? View.VISIBLE : View.GONE);
    }

    /** {@inheritDoc} */
    @Override
    protected void updateFooter() {
        // Clears the empty-state icon and text so the footer never shows an empty message.
        this.emptyIcon.setImageResource(0);
        this.emptyIcon.setVisibility(View.GONE);
        this.emptyText.setVisibility(View.GONE);
    }

    protected String getRelationLabel() {
        // Assumes the adapter lists followees when both models are the same object; otherwise it
        // lists followers.
        return this.followeeModel.equals(this.followerModel)
                ? "following"
                : "followers";
    }
}
