/*
 * Hosts the gallery tab: a pull-to-refresh list of the current user's gallery feed under a header
 * widget, a safe-mode panel shown while parental controls are on, and a loading view. The adapter
 * is built by CreateGalleryAdapterTask only once the fragment is visible and its list exists,
 * which is why both setUserVisibleHint and onCreateView try to start it. Event-bus handlers reload
 * the feed after unfollows, reports and deletions. onResume refreshes stale data, or sets
 * pendingRefresh while the tab is hidden so the next visibility hint does it. Scroll state and
 * grid mode survive recreation through the saved-instance bundle.
 */
package com.meldelix.draw2;

import com.squareup.otto.Subscribe;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.ads.SMAdManager.AdType;
import com.meldelix.draw2.ads.SMAdManager.AdZone;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventReportItem;
import com.meldelix.draw2.event.share.SMShareEventDeleted;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMParentalControlModel;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.draw2.ui.gallery.GalleryWidgetHeader;

import java.util.ArrayList;

public class GalleryFragment extends BannerAdFragment {

    // < Log constants >
    private static final String TAG = GalleryFragment.class.getSimpleName();

    /**
     * Null until CreateGalleryAdapterTask assigns it and again after onDestroy; the reload and
     * refresh paths do nothing while it is null.
     */
    FeedGalleryAdapter adapter;
    
    PullToRefreshListView galleryListView;

    GalleryWidgetHeader widgetHeader;
    private View safeModeView;
    /**
     * Records what the views currently show, so updateParentalVisibility only touches them when
     * the state changes.
     */
    private boolean parentalLocked;

    /**
     * Resolved once, when the fragment object is constructed, for the user id current at that
     * moment.
     */
    private final SMFolloweeModel followeeModel = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
    /**
     * Set by onResume while the tab is hidden and cleared after the next setUserVisibleHint runs
     * the refresh.
     */
    private boolean pendingRefresh = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before onCreateView the views are null, so the safe-mode check waits for them.
        if (galleryListView != null) {
            updateParentalVisibility(SMParentalControlModel.getInstance().isActivated());
        }

        // startAdapterLoad checks visibility, a missing adapter and an existing list, so this does
        // nothing once the adapter is built.
        startAdapterLoad();

        // Runs the refresh that onResume held back while the tab was hidden; the flag is cleared
        // even when refreshGallery finds nothing stale.
        if(pendingRefresh){
            refreshGallery();
            pendingRefresh = false;
        }
    }

    /**
     * Needs a visible fragment and an inflated list; a null adapter means none has been built for
     * this view yet.
     */
    private void startAdapterLoad() {
        if (visibleToUser && adapter == null && galleryListView != null) {
            CreateGalleryAdapterTask task = new CreateGalleryAdapterTask(this);
            task.execute(SomethingApplication.getWorkerHandler());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Detaching the adapter from the list as well as dropping the field means neither keeps
        // the other after the fragment is gone.
        adapter = null;
        if (galleryListView != null) {
            galleryListView.setAdapter(null);
            galleryListView = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View savedView = inflater.inflate(R.layout.gallery_fragment, null);

        galleryListView = (PullToRefreshListView)savedView.findViewById(R.id.gallery_gridview);
        // Blank header and footer views, each list_top_bottom_margin tall, pad the top and bottom
        // of the scrollable area.
        View headerSpacer = new View(SomethingApplication.getAppContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.list_top_bottom_margin));

        headerSpacer.setLayoutParams(params);
        galleryListView.getRefreshableView().addHeaderView(headerSpacer);

        View footerSpacer = new View(SomethingApplication.getAppContext());
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.list_top_bottom_margin));

        footerSpacer.setLayoutParams(params2);
        galleryListView.getRefreshableView().addFooterView(footerSpacer);

        // safe mode
        safeModeView = savedView.findViewById(R.id.safe_mode);
        View button = safeModeView.findViewById(R.id.button);
        button.setOnClickListener(new OpenGalleryParentalControlsListener(this));
        SMTextView buttonText = (SMTextView)savedView.findViewById(R.id.button_text);
        buttonText.setLocalizedText(R.string.package_parentalcontrols, R.string.key_parentalcontrols_deactivate_button);
        // With no bundle, scroll state is null and grid mode takes the adapter's default; a bundle
        // without a gridMode entry yields true.
        listState = savedInstanceState != null ? savedInstanceState.getParcelable("listState") : null;
        gridMode = savedInstanceState != null ? savedInstanceState.getBoolean("gridMode", true) : FeedGalleryAdapter.defaultGridMode();
        SomethingApplication.getDataManager().getGalleryFeedModel(AppCredentials.SHARED_INSTANCE.getUserId());

        // setup the widget header
        widgetHeader = (GalleryWidgetHeader)savedView.findViewById(R.id.gallery_widget_header);

        FragmentActivity activity = getActivity();
        recordUpdate(followeeModel);

        galleryListView.setOnPullEventListener(new LayoutHandler());
        // On first creation adapter is still null here; CreateGalleryAdapterTask sets the header's
        // adapter once it is built.
        widgetHeader.setAdapterToRefresh(adapter);
        widgetHeader.setAuxiliaryButton(R.drawable.icon_action_bottom_mydrawings_states, new OpenMyDrawingsListener(this));
        widgetHeader.setSearchButtonVisibility(View.VISIBLE);
        widgetHeader.setSearchButtonClickListener(new SearchClickListener(this, activity));

        // Starts only if the fragment is already visible; otherwise a later setUserVisibleHint
        // starts it.
        startAdapterLoad();

        ViewStub tutorialStub = (ViewStub) savedView.findViewById(R.id.tutorial_block);
        SomethingApplication.getTutorialFlagStore().showTutorial("tutorialGallery", tutorialStub, "13_gallery_overlay");

        // set / show safe mode if need be
        this.parentalLocked = false;
        // The field was reset to false just above to match the freshly inflated views, so a locked
        // state here hides the list and header and shows the safe-mode panel.
        updateParentalVisibility(SMParentalControlModel.getInstance().isActivated());
    	// The loading view stays up until CreateGalleryAdapterTask's onPostExecute hides it.
    	loadingView = ((ViewStub) savedView.findViewById(R.id.loading_stub)).inflate();

    	SMTextView messageText = (SMTextView)loadingView.findViewById(R.id.cell_loading_text);
    	ProgressBar spinner = (ProgressBar)loadingView.findViewById(R.id.feed_cell_loading_spinner);
    	
    	spinner.setVisibility(View.VISIBLE);
    	messageText.setVisibility(View.VISIBLE);
    	messageText.setText(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_loading));
    	messageText.setTextSize(24);
        
        return savedView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // disable ads by default when the tutorial isn't seen yet
        if(SomethingApplication.getTutorialFlagStore().isComplete("tutorialGallery") == false) {
            setAdsEnabled(false);
        }
    }

    @Subscribe
    public void onTutorialDismissed(TutorialDismissedEvent event){
        // Only this fragment's tutorial key turns ads back on; dismissals of other tutorials are
        // ignored.
        if("tutorialGallery".equals(event.tutorialKey)){
            setAdsEnabled(true);
        }
    }
    
    @Subscribe
    public void parentalLockUpdateEvent(ParentalLockEvent event){
        // The view change is posted to the main looper so it runs on the UI thread whatever thread
        // posted the event.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new GalleryParentalLockRunnable(this, event));
    }

    @Subscribe
    public void unfollowUserComplete(UnfollowUserEvent event)
    {
        reloadGallery();
    }

    @Subscribe
    public void itemReported(SMServiceEventReportItem event)
    {
        reloadGallery();
    }
    
    @Subscribe
    public void itemDeletedOrRemoved(SMShareEventDeleted event){
        reloadGallery();
    }

    /**
     * Starts a FeedLoadTask on the worker handler, but only once an adapter exists.
     */
    private void reloadGallery()
    {
        if(adapter != null){
            FeedLoadTask task = new FeedLoadTask(this);
            task.execute(SomethingApplication.getWorkerHandler());
        }
    }

    /**
     * Acts only when the requested state differs from the field. Example: field false, call with
     * true hides the list and header and shows the safe-mode panel; a second call with true
     * changes nothing. Needs the views from onCreateView.
     */
    void updateParentalVisibility(boolean parentalLocked){
        // show/hide safe mode view
        if(parentalLocked != this.parentalLocked){
            galleryListView.setVisibility(parentalLocked?View.GONE:View.VISIBLE);
            widgetHeader.setVisibility(parentalLocked?View.GONE:View.VISIBLE);
            safeModeView.setVisibility(parentalLocked?View.VISIBLE:View.GONE);
            this.parentalLocked = parentalLocked;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions start on resume, so bus events posted before the first resume do not reach
        // this fragment.
        SomethingApplication.getEventBus().register(this);

        if (galleryListView != null) {
            updateParentalVisibility(SMParentalControlModel.getInstance().isActivated());
        }

        // A hidden tab defers its refresh to the next setUserVisibleHint call.
        if(visibleToUser){
            refreshGallery();
        }else {
            pendingRefresh = true;
        }

    }

    public void refreshGallery()
    {
        // Needs an adapter and stale models per hasStaleModels. The item list is emptied and
        // redrawn at once so old items are not shown while refresh(true) loads, and markAllUpdated
        // runs afterwards.
        if(adapter != null && hasStaleModels()){

            adapter.setItems(new ArrayList());
            adapter.notifyDataSetChanged();
            adapter.refresh(true);
            markAllUpdated();
        }

    }


    /**
     * Inflated from the loading stub in onCreateView and hidden by CreateGalleryAdapterTask once
     * the adapter is attached.
     */
    View loadingView;
    /**
     * Scroll state read from the saved bundle, or null; CreateGalleryAdapterTask applies it after
     * attaching the adapter.
     */
    Parcelable listState;
    /**
     * Grid mode handed to the next adapter, taken from the bundle or
     * FeedGalleryAdapter.defaultGridMode().
     */
    boolean gridMode;
    protected void onParentalLockChanged(boolean locked)
    {
        // The refresh is always deferred to the main looper instead of running in the caller.
        new Handler(Looper.getMainLooper()).post(new DeferredRefreshRunnable(this, locked));
    }

    @Override
    public String getAdPlacement() {
        return SMAdManager.getInstance().getAdUnitId(AdType.banner , AdZone.gallery);
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so onCreateView can restore them; with no adapter yet, the default grid mode is
        // stored.
        outState.putParcelable("listState", galleryListView.getRefreshableView().onSaveInstanceState());
        outState.putBoolean("gridMode", adapter != null ? adapter.isGridMode() : FeedGalleryAdapter.defaultGridMode());
    }
}
