/*
 * Shows one user's profile, or a hashtag's page when the identifier starts with "#", as a header
 * above a pull-to-refresh drawing list. onCreateView reads the identifier and feed type from the
 * launching intent, restores saved list and grid state, builds the header, and then chooses
 * between a report button and the gallery tutorial. Each onResume registers on the event bus,
 * reloads the header models and starts a feed load; onStop detaches the adapter, listeners and
 * feed model again. Header taps switch between the drawings feed (type 0) and the likes feed (type
 * 1) or open the follow lists, and follow or unfollow events refresh state on the UI thread.
 */
package com.meldelix.draw2.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.BannerAdFragment;
import com.meldelix.draw2.DisplayUtils;
import com.meldelix.draw2.FeedGalleryAdapter;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.ProfileEditClickListener;
import com.meldelix.draw2.ProfileFeedLoadTask;
import com.meldelix.draw2.ProfileFollowClickListener;
import com.meldelix.draw2.ProfileHeaderListener;
import com.meldelix.draw2.ProfileRefreshRunnable;
import com.meldelix.draw2.ProfileReloadRunnable;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.TutorialDismissedEvent;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.ads.SMAdManager.AdType;
import com.meldelix.draw2.ads.SMAdManager.AdZone;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventFollowUser;
import com.meldelix.draw2.event.service.SMServiceEventUnfollowUser;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedModel;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMProfileModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.UserProfileHeader;
import com.meldelix.draw2.ui.follows.FolloweesActivity;
import com.meldelix.draw2.ui.follows.FollowersActivity;
import com.meldelix.draw2.ui.gallery.GalleryWidgetHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements ProfileHeaderListener, so the header's likes, drawings, following and followers taps
 * arrive here; the banner ad unit comes from the profile zone through getAdPlacement.
 */
public class ProfileFragment extends BannerAdFragment implements ProfileHeaderListener {
    private static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * 0 selects the user's drawings and 1 the drawings they liked, as set by onDrawingsClicked and
     * onLikesClicked; it is restored from saved state under "feed_type".
     */
    private int feedType;
    private SMProfileModel profileModel;
    private SMFolloweeModel followeeModel;
    private PullToRefreshListView listView;
    private FeedGalleryAdapter drawingAdapter;
    /**
     * Scroll position of the list, captured in onPause or read from saved state under "listState".
     */
    private Parcelable listState;
    private String userId;
    private boolean following;
    /**
     * True when userId begins with "#", meaning the page lists a tag rather than a user.
     */
    private boolean tagMode;
    private boolean gridMode;
    //header widgets
    private GalleryWidgetHeader headerWidget;
    private UserProfileHeader profileHeader;

    /**
     * These static accessors expose the private fields, plus one state update, to code that holds
     * a fragment reference; the class has no instance getters for them.
     */
    public static FeedGalleryAdapter getDrawingAdapter(ProfileFragment fragment) {
        return fragment.drawingAdapter;
    }

    public static void setDrawingAdapter(ProfileFragment fragment, FeedGalleryAdapter adapter) {
        fragment.drawingAdapter = adapter;
    }

    public static PullToRefreshListView getListView(ProfileFragment fragment) {
        return fragment.listView;
    }

    public static UserProfileHeader getProfileHeader(ProfileFragment fragment) {
        return fragment.profileHeader;
    }

    public static GalleryWidgetHeader getHeaderWidget(ProfileFragment fragment) {
        return fragment.headerWidget;
    }

    public static Parcelable getListState(ProfileFragment fragment) {
        return fragment.listState;
    }

    public static String getUserId(ProfileFragment fragment) {
        return fragment.userId;
    }

    public static int getFeedType(ProfileFragment fragment) {
        return fragment.feedType;
    }

    public static SMFolloweeModel getFolloweeModel(ProfileFragment fragment) {
        return fragment.followeeModel;
    }

    public static boolean isFollowing(ProfileFragment fragment) {
        return fragment.following;
    }

    public static void setFollowing(ProfileFragment fragment, boolean following) {
        fragment.following = following;
    }

    public static boolean isTagMode(ProfileFragment fragment) {
        return fragment.tagMode;
    }

    public static boolean isGridMode(ProfileFragment fragment) {
        return fragment.gridMode;
    }

    /**
     * Recomputes the follow flag and the auxiliary header button from outside the class.
     */
    public static void refreshFollowState(ProfileFragment fragment) {
        fragment.updateFollowState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values come from the launching intent, so the activity must be started with
        // ProfileActivity's identifier and feed-type extras.
        userId = getActivity().getIntent().getExtras().getString(ProfileActivity.EXTRA_IDENTIFIER);
        feedType =  getActivity().getIntent().getExtras().getInt(ProfileActivity.EXTRA_FEED_TYPE);
        // The length check guards the substring: "" gives false and "#cats" gives true.
        tagMode = userId.length() > 0 && userId.substring(0, 1).equalsIgnoreCase("#");
        profileModel = SomethingApplication.getDataManager().getProfileModel(userId);
        listState = savedInstanceState != null ? savedInstanceState.getParcelable("listState") : null;
        // Without saved state the adapter's default decides; with saved state, a missing key falls
        // back to true.
        gridMode = savedInstanceState != null ? savedInstanceState.getBoolean("gridMode", true) : FeedGalleryAdapter.defaultGridMode();
        // A saved feed type overrides the intent's, so a recreated fragment stays on the feed the
        // user left; a bundle without the key yields 0, the drawings feed.
        feedType = savedInstanceState != null ? savedInstanceState.getInt("feed_type") : feedType;

        View rootView = inflater.inflate(R.layout.profile_fragment, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.gallery_gridview);
        // Created in code with the application context, not inflated, and attached to the list as
        // a header in setupHeader.
        profileHeader = new UserProfileHeader(SomethingApplication.getAppContext());
        headerWidget = (GalleryWidgetHeader) rootView.findViewById(R.id.gallery_widget_header);

        setupHeader();

        // Viewing another user offers a report action; viewing your own profile inflates the
        // gallery tutorial stub instead, and that tutorial's completion also controls ads in
        // onViewCreated.
        if (!profileModel.getUserId().equals(AppCredentials.SHARED_INSTANCE.getUserId())) {
            getHostActivity().showReportButton(profileModel.getUserId());
        } else {
            // Tutorial
            ViewStub tutorialBlock = (ViewStub) rootView.findViewById(R.id.tutorial_block);
            SomethingApplication.getTutorialFlagStore().showTutorial("tutorialMyDrawings", tutorialBlock, "13_gallery_overlay");
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ads stay off while the "tutorialMyDrawings" tutorial is incomplete and are switched on
        // later by onTutorialDismissed.
        if (!SomethingApplication.getTutorialFlagStore().isComplete("tutorialMyDrawings")) {
            setAdsEnabled(false);
        } else {
            setAdsEnabled(true);
        }
    }

    /**
     * Delivered through the event bus once onResume has registered this fragment; dismissals of
     * other tutorials are ignored.
     */
    @Subscribe
    public void onTutorialDismissed(TutorialDismissedEvent event) {
        if ("tutorialMyDrawings".equals(event.tutorialKey)) {
            setAdsEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here lets the @Subscribe methods receive tutorial, follow and unfollow
        // events.
        SomethingApplication.getEventBus().register(this);
        if (profileHeader != null) {
            // Tag pages load user models and user pages load profile models, both keyed by the
            // same identifier; onStop clears them again.
            if (tagMode) {
                profileHeader.loadUserModels(userId);
            } else {
                profileHeader.loadProfileModels(userId);
            }
        }
        // Runs on every resume, so returning from another screen refetches the header and the
        // current feed type.
        reloadProfile();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listView != null) {
            if (listView.getRefreshableView() != null) {
                // Kept in listState so the position outlives onStop, which empties the list.
                listState = listView.getRefreshableView().onSaveInstanceState();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (profileHeader != null) {
            profileHeader.clearModels();
        }
        // Detaches the adapter, the scroll and refresh listeners and the adapter's feed model;
        // onResume loads the feed again.
        if (listView != null) {
            listView.setAdapter(null);
            listView.getRefreshableView().setOnScrollListener(null);
            listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
        }
        if (drawingAdapter != null) {
            drawingAdapter.setFeedModel((SMFeedModel) null);
        }
        if (headerWidget != null) {
            headerWidget.setAdapterToRefresh(null);
        }

    }

    private void reloadProfile() {
        if (profileHeader != null) {
            profileHeader.refreshProfile();
        }

        loadFeed();
    }

    /**
     * Each call starts a new ProfileFeedLoadTask for this fragment on the application's worker
     * handler, so a feed switch loads using the feedType set just before the call.
     */
    private void loadFeed() {

        ProfileFeedLoadTask profileFeedLoadTask = new ProfileFeedLoadTask(this);
        profileFeedLoadTask.execute(SomethingApplication.getWorkerHandler(), new Void[0]);
    }

    private void updateFollowState() {
        // The refresh adapter is set on every call, which restores the link onStop removed.
        headerWidget.setAdapterToRefresh(drawingAdapter);

        // A null id, or your own id compared ignoring case, hides the button; otherwise the
        // current user's followee model decides, e.g. a key equal to userId gives the unfollow
        // icon and following = true.
        if (userId != null && !userId.equalsIgnoreCase(AppCredentials.SHARED_INSTANCE.getUserId())) {
            followeeModel = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
            following = followeeModel.containsItemByKey(userId);
            headerWidget.setAuxiliaryButton(following ? R.drawable.icon_action_bottom_unfollow_states : R.drawable.icon_action_bottom_follow_states, new ProfileFollowClickListener(this));
        } else {
            headerWidget.setAuxiliaryButtonVisible(View.GONE);
        }
    }

    private void setupHeader(){
        // 4 dp converted to pixels for the screen density, applied above and below the header.
        final int headerPadding = DisplayUtils.dpToPx(4);
        profileHeader.setPadding(0, headerPadding, 0, headerPadding);
        profileHeader.setEditClickListener(new ProfileEditClickListener(this));
        profileHeader.setListener(this);
        // Tag pages are titled with the tag minus its leading "#", e.g. "#cats" gives the token
        // "cats"; user pages use the display name only when both the profile and its user are
        // loaded.
        if (tagMode) {
            profileHeader.setTagName(userId);
            final Map<String, Object> tagTitleTokens = new HashMap<String, Object>();
            tagTitleTokens.put("tag", userId.substring(1));
            getHostActivity().setTitleText(LanguageManager.getInstance().
                    getFormattedStringById(R.string.package_profile, R.string.key_profile_default_tag_title, tagTitleTokens));
        } else if (profileModel != null && profileModel.getUser() != null) {
            profileHeader.setProfile(profileModel);
            getHostActivity().setTitleText(profileModel.getUser().getDisplayName());
        }

        //add the profile header to the list
        try {
            // ListView can reject a header with IllegalStateException, for instance once an
            // adapter is set on older platform versions; the catch lets view creation continue
            // without the header.
            listView.getRefreshableView().addHeaderView(profileHeader);
        } catch (IllegalStateException exception) {

        }
    }

    @Subscribe
    public void followUserComplete(SMServiceEventFollowUser followUser) {
        // Otto delivers events on the posting thread, so the refresh is posted to the main looper,
        // where view changes must run.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new ProfileRefreshRunnable(this));
    }

    @Subscribe
    public void unfollowUserComplete(SMServiceEventUnfollowUser serviceEvent) {
        // After an unfollow a ProfileReloadRunnable is posted, not the ProfileRefreshRunnable used
        // after a follow.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new ProfileReloadRunnable(this));
    }

    @Override
    public String getAdPlacement() {
        return SMAdManager.getInstance().getAdUnitId(AdType.banner, AdZone.profile);
    }

    @Override
    public void onLikesClicked() {
        AnalyticsTracker.getInstance().logFlowSimple("likes", "", "clicked", userId);
        // A tap while the likes feed is already showing only logs analytics and does not load
        // again.
        if (feedType != 1) {
            profileHeader.showLikedSelected();
            feedType = 1;
            loadFeed();
        }
    }

    @Override
    public void onFollowingClicked() {
        AnalyticsTracker.getInstance().logFlowSimple("following", "", "clicked", userId);
        // Both follow lists receive the profile's id under the "userId" extra.
        Intent nextActivity = new Intent();
        nextActivity.setClass(getSherlockActivity(), FolloweesActivity.class);
        nextActivity.putExtra("userId", userId);
        startActivity(nextActivity);
    }

    @Override
    public void onFollowersClicked() {
        AnalyticsTracker.getInstance().logFlowSimple("followers", "", "clicked", userId);
        Intent nextActivity = new Intent();
        nextActivity.setClass(getSherlockActivity(), FollowersActivity.class);
        nextActivity.putExtra("userId", userId);
        startActivity(nextActivity);
    }

    @Override
    public void onDrawingsClicked() {
        // Ignored on tag pages and while drawings already show; unlike likes, analytics is logged
        // only when the switch happens.
        if(!tagMode && feedType != 0){
            AnalyticsTracker.getInstance().logFlowSimple("drawings", "", "clicked", userId);
            profileHeader.showDrawingsSelected();
            feedType = 0;
            loadFeed();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreateView; gridMode falls back to the adapter
        // default when no adapter exists yet.
        outState.putParcelable("listState", listView.getRefreshableView().onSaveInstanceState());
        outState.putBoolean("gridMode", drawingAdapter != null ? drawingAdapter.isGridMode()
                : FeedGalleryAdapter.defaultGridMode());
        outState.putInt("feed_type", feedType);
    }

    @Override
    public void onDestroy() {
        // Clears the adapter and refresh listener once more before the base class runs its own
        // teardown.
        if (listView != null) {
            listView.setAdapter(null);
            listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
        }
        super.onDestroy();
    }
}
