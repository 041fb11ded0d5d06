/*
 * Builds a sectioned list of users to follow from three sources: recommended users, auto-follow
 * users, and Facebook friends merged with match opponents. doRefresh starts two worker tasks. Each
 * task's apply runnable fills its source list, sets a loaded flag and calls finishRefreshAsync,
 * which rebuilds items as header strings followed by their users. The refresh's onDone is passed
 * up only once both loaded flags are set; the first task to finish just renders what it has so
 * far.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMFollowerModel;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * BaseAdapter which provides views for recommended users.
 */
public class RecommendedUserListAdapter extends FollowUserListAdapter {

    /**
     * The load tasks and apply runnables share this cache to fetch user records and put them in
     * order.
     */
    final SMUserCacheModel userCache;

    private final boolean recommendedEnabled = false;

    private final boolean friendsEnabled = false;

    private boolean autoFollowEnabled = false;

    /** Sorts users by last visit, most recent first. */
    final Comparator<SMUserVO> lastVisitComparator;

    /** List of Facebook friends and opponents. */
    List<SMUserVO> friendUsers;

    /** List of internal recommended users. */
    List<SMUserVO> recommendedUsers;

    /** List of internal auto follow users. */
    List<SMUserVO> autoFollowUsers;

    /** Flag indicating that the recommended user list has been loaded. */
    boolean recommendedLoaded = false;

    /** Flag indicating that the facebook friends list has been loaded. */
    boolean friendsLoaded = false;

    /** Items being rendered into the list. */
    protected List<Object> items;

    /**
     * These two values match getViewTypeCount, so a recycled view is only handed back to a row of
     * the same type.
     */
    private final int viewTypeUser = 0;
    private final int viewTypeSection = 1;

    /**
     * Constructor.
     */
    public RecommendedUserListAdapter(Context context, ListView view, final SMFollowerModel followerModel, final SMFolloweeModel followeeModel) {
        super(context, view, followerModel, followeeModel);

        this.lastVisitComparator = new LastVisitComparator(this);
        this.userCache = SomethingApplication.getDataManager().getUserCacheModel();
        this.recommendedUsers = new ArrayList<SMUserVO>();
        this.autoFollowUsers = new ArrayList<SMUserVO>();
        this.friendUsers = new ArrayList<SMUserVO>();
        this.items = new ArrayList<Object>();
    }

    @Override
    public int getCount() {
        // The count covers header strings as well as users, because the list is built from items
        // rather than from users.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Users is 0, sections is 1
        return this.items.get(position) instanceof SMUserVO ? this.viewTypeUser : this.viewTypeSection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.getItemViewType(position) == this.viewTypeUser) {
            SMUserVO vo = (SMUserVO) this.items.get(position);
            return this.bindUserRow(vo, convertView, this.isNotLastPosition(position));
        } else {
            String sectionHeader = (String) this.items.get(position);
            // The cast holds because list recycling only passes back views of the same item view
            // type.
            SectionHeaderView view = (SectionHeaderView) convertView;
            if (view == null) {
                view = new SectionHeaderView(this.context);
                view.setTag(R.id.section_text_view, view.findViewById(R.id.section_text_view));
            }
            view.setSectionTitle(sectionHeader);
            return view;
        }
    }

    @Override
    protected boolean isNotLastPosition(int position) {
        // The divider is hidden on the last row and on any user row just before a header. For
        // [header, A, B, header, C], A shows a divider, while B and C do not.
        if (position == (this.getCount() - 1)) return false;
        return this.getItemViewType(position + 1) != this.viewTypeSection;
    }

    @Override
    protected void doRefresh(boolean showSpinner, Runnable onDone) {
        // Reset
        this.recommendedLoaded = false;
        // Clearing both flags first means finishRefreshAsync forwards onDone only after both new
        // loads have applied their results.
        this.friendsLoaded = false;

        // Load recommended users
        this.loadRecommendedFollows(onDone);

        // Load Facebook friends
        this.loadFacebookFriends(onDone);
    }

    private void loadRecommendedFollows(final Runnable onDone) {
        // Looks up and postprocesses recommended follows and autofollows
        RecommendedFollowsLoadTask task = new RecommendedFollowsLoadTask(this, onDone);
        task.execute(SomethingApplication.getWorkerHandler());
    }

    private void loadFacebookFriends(final Runnable onDone) {
        // Load Facebook friends asynchronously
        FacebookFriendsLoadTask task = new FacebookFriendsLoadTask(this, onDone);
        // Both tasks receive the same onDone, but it reaches the superclass only from the second
        // completion.
        task.execute(SomethingApplication.getWorkerHandler());
    }

    protected void removeExcludedIds(List<String> ids) {
        // Remove self and hashtags
        String me = AppCredentials.SHARED_INSTANCE.getUserId();
        // The loop walks backwards, so removing index i does not shift the entries still to be
        // checked.
        for (int i = ids.size() - 1; i >= 0; i--) {
            String id = ids.get(i);
            // A leading '#' marks a hashtag. The list must be mutable, and each id must be
            // non-empty because its first character is read.
            if (me.equals(id) || id.charAt(0) == '#') {
                ids.remove(i);
            }
        }
    }

    @Override
    protected void finishRefreshAsync(Runnable onDone) {
        // Combine lists into a single list
        List<Object> finalList = new ArrayList<Object>();

        // Create section headers
        LanguageManager languageManager = LanguageManager.getInstance();

        // Add recommended users
        if (this.recommendedUsers != null && !this.recommendedUsers.isEmpty()) {
            String sectionLabel = languageManager.getStringById(
                    R.string.package_profile, R.string.key_profile_recommended_users);
            finalList.add(sectionLabel);
            finalList.addAll(this.recommendedUsers);
        }

        // Add auto follow users
        if (!SomethingApplication.getDataManager().getCurrentProfileModel().getIsNewSignup() && this.autoFollowUsers != null && !this.autoFollowUsers.isEmpty()) {
            String sectionLabel = languageManager.getStringById(
                    R.string.package_profile, R.string.key_profile_recommended_autofollows);
            finalList.add(sectionLabel);
            finalList.addAll(this.autoFollowUsers);
        }

        // Add Facebook users
        if (this.friendUsers != null && !this.friendUsers.isEmpty()) {
            String sectionLabel = languageManager.getStringById(
                    R.string.package_profile, R.string.key_profile_recommended_friends);
            finalList.add(sectionLabel);
            finalList.addAll(this.friendUsers);
        }

        // items is replaced whole, with sections in a fixed order: recommended, auto-follow,
        // friends. A null or empty source adds no header.
        this.items = finalList;

        // If recommended results arrive first, recommendedLoaded is true and friendsLoaded is
        // false, so the partial list is shown through finishRefresh(null). When the friends
        // arrive, both flags are true and onDone reaches the superclass.
        if (this.recommendedLoaded && this.friendsLoaded) {
            // Both attempts to load have completed
            super.finishRefreshAsync(onDone);
        } else {
            // Simply finish the refresh without finishing refreshing
            this.finishRefresh(null);
            // This redraws the list with the partial items built above.
            this.notifyDataSetChanged();
        }
    }

    @Override
    protected void doLoadMore(Runnable onDone) {
        // No users are fetched here, since refresh fills every section, so load-more finishes
        // immediately and then sets reloading.
        this.finishRefresh(onDone);
        this.reloading = true;
    }

    @Override
    protected String getRelationLabel() {
        // This label is logged by the follow button for cells in this list.
        return "recommended";
    }
}
