/*
 * Hosts the social feed: a pull-to-refresh list fed by a FeedAdapter, a banner announcing new
 * items, and a safe-mode panel for parental controls. The adapter is built by CreateAdapterTask
 * only when the fragment is visible and its list exists, so most handlers check feedAdapter for
 * null. Event-bus handlers post small Runnables to the fragment's handler or the UI thread. Feed
 * updates either reset the list or show the banner, fetched followees force a refresh, and
 * deletions, unfollows, reports and nudges redraw the list. Staleness is judged by comparing the
 * followee model's last update with the fragment's stored timestamp.
 */
package com.meldelix.draw2;

import com.squareup.otto.Subscribe;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.ads.SMAdManager.AdType;
import com.meldelix.draw2.ads.SMAdManager.AdZone;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventNudgeOpponent;
import com.meldelix.draw2.event.service.SMServiceEventReportItem;
import com.meldelix.draw2.event.share.SMShareEventDeleted;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMParentalControlModel;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.SMTextView;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class SocialFeedFragment extends BaseShopFragment implements ListViewRecycleListener
{
    public static Map<String, Boolean> flagsByKey = new HashMap<String, Boolean>();
    /**
     * Set in onCreateView and nulled in onDestroy, so code that runs from events or tasks checks
     * it for null.
     */
    PullToRefreshListView feedListView;
    TextView newItemsText;
    /**
     * Shown by ShowNewItemsRunnable; hidden on tap, on recycle, and when the parental lock turns
     * off.
     */
    View newItemsNotif;

    /**
     * Assigned by CreateAdapterTask; null before that and after onDestroy.
     */
    FeedAdapter feedAdapter;

    private View safeModeView;
    /**
     * Records what the views currently show, letting updateParentalVisibility skip calls that
     * would change nothing.
     */
    private boolean parentalLocked;

    private void startAdapterLoad() {
        // Needs a visible fragment and an inflated list; a null adapter means none has been built
        // for this view yet.
        if (visibleToUser && feedAdapter == null && feedListView != null) {
            CreateAdapterTask task = new CreateAdapterTask(this);
            task.execute(SomethingApplication.getWorkerHandler());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View savedView = inflater.inflate(R.layout.main_fragment, container, false);

        // Subscribing at view creation lets bus events reach the fragment before it resumes.
        SomethingApplication.getEventBus().register(this);

        safeModeView = savedView.findViewById(R.id.safe_mode);
        SMTextView buttonText = (SMTextView)savedView.findViewById(R.id.button_text);
        buttonText.setLocalizedText(R.string.package_parentalcontrols, R.string.key_parentalcontrols_deactivate_button);


        feedListView = (PullToRefreshListView)savedView.findViewById(R.id.social_feed_list_view);
        newItemsNotif = savedView.findViewById(R.id.new_items_notif);
        newItemsText = (TextView)savedView.findViewById(R.id.new_items_notif_text);

        View headerSpacer = new View(SomethingApplication.getAppContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.list_top_bottom_margin));

        headerSpacer.setLayoutParams(params);
        feedListView.getRefreshableView().addHeaderView(headerSpacer);

        View footerSpacer = new View(SomethingApplication.getAppContext());
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.list_top_bottom_margin));

        footerSpacer.setLayoutParams(params2);
        feedListView.getRefreshableView().addFooterView(footerSpacer);

        // Runs before the first toggle. It only changes views when the value differs from the
        // parentalLocked field, which is reset to false to match the new views' defaults.
        this.parentalLocked = false;
        updateParentalVisibility(SMParentalControlModel.getInstance().isActivated());
        
        SMFolloweeModel followeeModel = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
        // refreshIfStale later compares the model's last update time with getTimestamp for this
        // model, the value this call resets.
        clearTimestamp(followeeModel);
        
        // tie the button action
        View button = safeModeView.findViewById(R.id.button);
        button.setOnClickListener(new OpenFeedParentalControlsListener(this));

        // Starts only if the fragment is already visible; otherwise setUserVisibleHint starts it.
        startAdapterLoad();

        return savedView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feed prefetch is requested as the fragment is created, before any view exists.
        SomethingApplication.getDataManager().prefetchFeed();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (feedListView != null) {
            updateParentalVisibility(SMParentalControlModel.getInstance().isActivated());
        }

        // Only a visible fragment tries to build the adapter; startAdapterLoad repeats the
        // visibility check itself.
        if (visibleToUser) {
            startAdapterLoad();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // On first creation feedAdapter may still be null here; CreateAdapterTask's onPostExecute
        // sets the refresh listener again once the adapter exists.
        feedListView.setOnRefreshListener(feedAdapter);
        feedListView.setOnPullEventListener(new LayoutHandler());
        
        newItemsNotif.setOnClickListener(new NewItemsClickListener(this));
        
        ViewStub tutorialStub = (ViewStub) getView().findViewById(R.id.tutorial_block);
        SomethingApplication.getTutorialFlagStore().showTutorial("tutorialFeed", tutorialStub, "12_home_overlay");

    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // disable ads by default when the tutorial isn't seen yet
        if(SomethingApplication.getTutorialFlagStore().isComplete("tutorialFeed") == false) {
            setAdsEnabled(false);
        }
    }

    @Subscribe
    public void onTutorialDismissed(TutorialDismissedEvent event){
        // Only this fragment's tutorial key turns ads back on; dismissals of other tutorials are
        // ignored.
        if("tutorialFeed".equals(event.tutorialKey)){
            setAdsEnabled(true);
        }
    }
    
    /**
     * Returns at once without an adapter. Otherwise a refresh is queued when forced or when the
     * followee model's data is at least as new as the stored timestamp, with markAllUpdated called
     * before posting.
     */
    void refreshIfStale(boolean forceRefresh)
    {
        if (feedAdapter == null) {
            return;
        }

        SMFolloweeModel followeeModel = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
        // Example: stored timestamp 1000 and last update 1000 queue a load; a last update of 999
        // skips it unless forceRefresh is true.
        if (forceRefresh || followeeModel.getLastUpdatedTimestamp() >= getTimestamp(followeeModel)) {
            
            markAllUpdated();

            // The load runs later on the fragment's handler through LoadFolloweesRunnable, which
            // passes the force flag on to the adapter.
            handler.post(new LoadFolloweesRunnable(this, forceRefresh));
        }
    }


    @Subscribe
    public void parentalLockUpdateEvent(ParentalLockEvent event){
        // The view change is posted to the main looper so it runs on the UI thread whatever thread
        // posted the event.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ParentalLockRunnable(this, event));
    }

    /**
     * Acts only when the state changes. Unlike the gallery, the header is left alone, and
     * unlocking also hides the new-items banner so it does not reappear with the list.
     */
    void updateParentalVisibility(boolean parentalLocked){
        // show/hide safe mode view
        if(parentalLocked != this.parentalLocked){
            feedListView.setVisibility(parentalLocked?View.GONE:View.VISIBLE);
            if(!parentalLocked){
                newItemsNotif.setVisibility(View.GONE);
            }
            safeModeView.setVisibility(parentalLocked?View.VISIBLE:View.GONE);
            this.parentalLocked = parentalLocked;
        }
    }

    @Subscribe
    public void onNudgeComplete(SMServiceEventNudgeOpponent event)
    {
        // getActivity returns null while the fragment is detached, in which case the redraw is
        // skipped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new NotifyAdapterRunnable(this));
        }
    }

    
    @Subscribe
    public void onFolloweesFetched(FolloweesFetchedEvent evt)
    {
        // Only a fetch for the signed-in user triggers a refresh; fetches for other users are
        // ignored.
        if(evt.userId.equals(AppCredentials.SHARED_INSTANCE.getUserId())){
            handler.post(new RefreshFolloweesRunnable(this));
        }
    }
    
    @Subscribe
    public void feedUpdated(FeedUpdateEvent event){

        if(feedListView!=null){

            // Example: a count of 0, or a list whose first visible position is 0 (the header
            // spacer row), resets the list straight away; a count of 5 while scrolled down shows
            // the banner instead, keeping the reader's place.
            if(event.getCount() <= 0 || feedListView.getRefreshableView().getFirstVisiblePosition()==0){
                // reset the adapter
                handler.post(new RefreshAdapterRunnable(this));
            }
            else {
                // show notification to update the list
                handler.post(new ShowNewItemsRunnable(this, event));
            }
        }
    }
    
    @Subscribe
    public void onInventoryUpdated(InventoryItemAcquiredEvent evt){
        handler.post(finishAcquireRunnable);
    }
    
    @Subscribe
    public void itemDeletedOrRemoved(SMShareEventDeleted event){
        notifyAdapterOnUiThread();
    }


    @Subscribe
    public void unfollowUserEvent(UnfollowUserEvent event)
    {
        notifyAdapterOnUiThread();
    }


    @Subscribe
    public void itemReported(SMServiceEventReportItem event)
    {
        notifyAdapterOnUiThread();
    }

    private void notifyAdapterOnUiThread()
    {
        getActivity().runOnUiThread(
                new NotifyDataChangedRunnable(this));
    }

    @Override
    protected void showPurchasedSwatch()
    {
        // Confirms the purchase with a toast through the sync manager, then redraws the feed if an
        // adapter exists.
        CustomToast confirmation = new CustomToast(R.drawable.dummy_shop_swatch_check,
                LanguageManager.getInstance().getStringById(R.string.package_shop, R.string.key_shop_shop_product_purchased));

        SomethingApplication.getSyncManager().show(confirmation);

        if(feedAdapter!=null) feedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAcquireFinished(){
        if(feedAdapter!=null) feedAdapter.notifyDataSetChanged();
        
    }

    @Override
    public String getAdPlacement() {
        return SMAdManager.getInstance().getAdUnitId(AdType.banner , AdZone.feed);
    }

    /**
     * Setting the adapter to null and back makes the list rebuild its rows;
     * setSelectionAfterHeaderView then moves to the first item after the header spacer.
     */
    protected void resetAdapter()
    {
        if(feedAdapter != null){
            feedListView.setAdapter(null);
            feedListView.setAdapter(feedAdapter);
            feedListView.getRefreshableView().setSelectionAfterHeaderView();
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRecycle(AbsListView absListView)
    {
        //mark this listener as null.
        if(feedAdapter != null){
            feedAdapter.setScrollListener(null);
            resetAdapter();
        }
        // The banner is hidden even when no adapter exists.
        newItemsNotif.setVisibility(View.GONE);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Redraws the list in case adapter data changed while paused, before the staleness check.
        if (feedListView != null && feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }

        refreshIfStale(false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        SomethingApplication.getEventBus().register(this);
    }

    @Override
    public void onDestroy()
    {
        // Unregistering first stops bus handlers from posting work against views about to be
        // released.
        SomethingApplication.getEventBus().unregister(this);

        if(feedAdapter != null){
            // The adapter's references to the activity and this fragment are cleared before the
            // adapter is dropped.
            feedAdapter.setProgressDialogControls2(null);
            feedAdapter.setPurchaseProgressTracker(null);
            feedAdapter.setShopProductClickListener2(null);
            feedAdapter = null;
        }

        if(feedListView != null)
        {
            feedListView.setAdapter(null);
            feedListView = null;
        }

        super.onDestroy();
    }

}
