/*
 * Hosts the home screen: a tabbed ViewPager of fragments under a custom action bar, whose new,
 * chat and shop buttons and unread-chat badge are wired here. onCreate registers with the app
 * event bus, picks the starting tab from a route or from saved state, and builds the pager in
 * loadMainLayout. onResume runs only when a bundle version check passes; it refreshes data and
 * sessions, starts a one-minute sync timer and may show review, shutdown and terms prompts, and
 * onPause stops the timer again. Bus events for chats, invites, tab switches and match list
 * refreshes are turned into tasks run on the UI thread. Static accessors let the separate listener
 * and task classes reach private fields, and a launch-zone prestitial ad is built only when the
 * starting intent asks for one.
 */
package com.meldelix.draw2.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.ads.SMAdManager.AdType;
import com.meldelix.draw2.ads.SMAdManager.AdZone;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.ExperimentKeys;
import com.meldelix.draw2.ChatBadgeTask;
import com.meldelix.draw2.LayoutMarginListener;
import com.meldelix.draw2.SyncRemoteTask;
import com.meldelix.draw2.ChangeListener;
import com.meldelix.draw2.ReviewAcceptListener;
import com.meldelix.draw2.ReviewCancelListener;
import com.meldelix.draw2.ReviewLaterListener;
import com.meldelix.draw2.OptionalRefreshTask;
import com.meldelix.draw2.OpenDebugMenuListener;
import com.meldelix.draw2.OpenCreateGameListener;
import com.meldelix.draw2.OpenChatListener;
import com.meldelix.draw2.OpenShopListener;
import com.meldelix.draw2.ActivityRefreshTask;
import com.meldelix.draw2.ShareRunnable;
import com.meldelix.draw2.FriendsLoadedCallback;
import com.meldelix.draw2.MainPageChangeListener;
import com.meldelix.draw2.FullscreenAdListener;
import com.meldelix.draw2.PrestitialAdActivity;
import com.meldelix.draw2.ParentalLockEvent;
import com.meldelix.draw2.SwitchTabEvent;
import com.meldelix.draw2.ChatUpdateEvent;
import com.meldelix.draw2.FacebookInviteEvent;
import com.meldelix.draw2.MatchListRefreshEvent;
import com.meldelix.draw2.TwitterManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.MainPagerAdapter;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.ExperimentVariantManager;
import com.meldelix.draw2.FacebookManager;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.ShutdownDialog;
import com.meldelix.draw2.TosUpdateDialog;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.UiUtils;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMParentalControlModel;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.net.SMChatManager;
import com.meldelix.draw2.ui.SMMainTabPageIndicator;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.draw2.ui.artInfo.ArtWithFriendsInfoActivity;
import com.meldelix.draw2.ui.parentalcontrol.ParentalControlsActivity;
import com.meldelix.draw2.ui.parentalcontrol.ParentalControlsPinActivity;
import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.msc.util.MSCUtils;

import java.util.Timer;

public class MainActivity extends PrestitialAdActivity implements FullscreenAdListener {
    private static final String TAG2 = MainActivity.class.getSimpleName();
    private ViewPager mainPager;
    private SMMainTabPageIndicator mainTabIndicator;
    private FragmentStatePagerAdapter mainPagerAdapter;
    /**
     * Created in each onResume that passes the bundle check, then cancelled and cleared in
     * onPause. A cancelled Timer cannot schedule again, so a new one is made each time.
     */
    private Timer refreshTimer;
    private View tutorialView;
    private int currentTabIndex; // outer pager current item/tab
    private SMTextView chatBadge;
    /**
     * Kept so it can be dismissed in onPause and onDestroy, and before a new review prompt
     * replaces it.
     */
    private Dialog reviewDialog;
    private final static AdZone launchZone = AdZone.launch;
    /**
     * Counts resumes toward the terms prompt. showTermsOfServicePrompt raises it from 0 to 1 and
     * shows TosUpdateDialog only when it is exactly 1; it is also saved and restored across
     * recreation.
     */
    private int tosPromptCount;
    private ImageButton newButton;
    private ImageButton chatButton;
    private ImageButton shopButton;

    /**
     * Views from the inflated main layout. loadMainLayout also copies the pager, adapter and
     * indicator into mainPager, mainPagerAdapter and mainTabIndicator, which the rest of the class
     * reads.
     */
    View mainView;
    View topFragment;
    ViewPager viewPager;
    FragmentStatePagerAdapter pagerAdapter;
    SMMainTabPageIndicator tabIndicator;

    // Accessors used by the listener and task classes
    public static int setCurrentTabIndex(MainActivity activity, int index) {
        activity.currentTabIndex = index;
        return index;
    }

    /**
     * Lets a listener replace or clear the overlay reference that loadMainLayout first sets.
     */
    public static View setTutorialView(MainActivity activity, View view) {
        activity.tutorialView = view;
        return view;
    }

    public static SMTextView getChatBadge(MainActivity activity) {
        return activity.chatBadge;
    }

    public static int getCurrentTabIndex(MainActivity activity) {
        return activity.currentTabIndex;
    }

    public static FragmentStatePagerAdapter getMainPagerAdapter(MainActivity activity) {
        return activity.mainPagerAdapter;
    }

    public static View getTutorialView(MainActivity activity) {
        return activity.tutorialView;
    }

    public static SMMainTabPageIndicator getMainTabIndicator(MainActivity activity) {
        return activity.mainTabIndicator;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only once loadMainLayout has set mainPager. The stored tos_prompt_check is one
        // above the current count, so a count of 0 comes back as 1, and the next
        // showTermsOfServicePrompt call can show the dialog instead of first counting up.
        if (mainPager != null) {
            if (outState == null) {
                outState = new Bundle();
            }
            outState.putInt("selected_tab", mainPager.getCurrentItem());
            outState.putInt("tos_prompt_check", tosPromptCount + 1);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Both values are read only when the indicator exists and a bundle was given. getInt
        // yields 0 for a missing key, so a bundle without these keys selects the first tab and
        // resets the count.
        if (mainTabIndicator != null && savedInstanceState != null) {
            mainTabIndicator.setCurrentItem(savedInstanceState.getInt("selected_tab"));
            tosPromptCount = savedInstanceState.getInt("tos_prompt_check");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected String getScreenTitle() {
        return "";
    }

    /**
     * Only the badge update is posted to the UI thread; the count itself is taken on whatever
     * thread calls this method, so bus events and lifecycle methods can both use it.
     */
    public void getDelayMillis() {
        //count unread chats to populate chat notification badge.
        final int unreadChats = SMChatManager.getInstance().numUnreadChats();
        runOnUiThread(new ChatBadgeTask(this, unreadChats));
    }

    @Override
    protected void setupActionBar() {
        final LayoutInflater infl = getLayoutInflater();
        final View actionBarLayout = infl.inflate(R.layout.action_bar_view, null);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headerbar_bg_repeat_no_dropshadow));
        getSupportActionBar().setCustomView(actionBarLayout);
        getSupportActionBar().setDisplayOptions(16); // show the custom view only

        ImageView logo = (ImageView)actionBarLayout.findViewById(R.id.action_bar_logo);
        // The logo opens the debug menu only when the setup values hold showDebugMenu as true;
        // otherwise the logo gets no click listener.
        if (MapUtils.getBoolean(DependencyManager.getInstance().getValuesFromSetup(), "showDebugMenu", false)) {
            logo.setOnClickListener(new OpenDebugMenuListener(this));
        }

        this.newButton = (ImageButton)actionBarLayout.findViewById(R.id.action_bar_new_button);
        this.chatButton = (ImageButton)actionBarLayout.findViewById(R.id.action_bar_chat_button);
        this.shopButton = (ImageButton)actionBarLayout.findViewById(R.id.action_bar_shop_button);
        // The badge is assigned before getDelayMillis posts its badge task, which is built from
        // this activity.
        this.chatBadge = (SMTextView)actionBarLayout.findViewById(R.id.action_bar_chat_badge);
        this.getDelayMillis();

        this.newButton.setOnClickListener(new OpenCreateGameListener(this));
        this.chatButton.setOnClickListener(new OpenChatListener(this));
        this.shopButton.setOnClickListener(new OpenShopListener(this));
    }

    @Subscribe
    public void chatUpdateEvent(ChatUpdateEvent event) {
        // Otto delivers events on the thread that posted them, so the refresh is moved to the UI
        // thread.
        runOnUiThread(new ActivityRefreshTask(this));
    }

    @Subscribe
    public void inviteFacebookGame(final FacebookInviteEvent event) {
        runOnUiThread(new ShareRunnable(this, event));
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so no bus events reach this activity after it is
        // destroyed.
        SomethingApplication.getEventBus().unregister(this);
        UiUtils.dismissDialogSafely(reviewDialog);
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clear the image cache on start.
        setTheme(R.style.Theme_Something_Light);
        // Runs before super.onCreate on every creation of this activity, including recreation
        // after a configuration change.
        MSCUtils.getImageHandlerInstance().clearCache(SomethingApplication.getAppContext(), true);
        super.onCreate(savedInstanceState);
        SomethingApplication.getEventBus().register(this);
        SomethingApplication.getTutorialFlagStore().initialize();
        setContentView(R.layout.main_activity_bare_bones);

        // Defaults to the first tab; a restored state supplies the tab that onSaveInstanceState
        // stored.
        int tab = 0;
        if (savedInstanceState != null) {
            tab = savedInstanceState.getInt("selected_tab");
        }

        // A routed intent overrides the saved tab. The route itself is followed only at the end of
        // onCreate, after the layout exists and after the info screen may have been started.
        if (hasRoute(getIntent())) {
            loadMainLayout(getRouteTabIndex());
        }
        else {
            loadMainLayout(tab);
        }

        // Until SMArtWithFriends_Accepted is stored as true, every creation resets the terms
        // counter and opens the info screen over this one.
        if(!SettingsStore.getInstance().getBoolean("SMArtWithFriends_Accepted", false)) {
            tosPromptCount = 0;
            startActivity(new Intent(this, ArtWithFriendsInfoActivity.class));
        }

        if (hasRoute(getIntent())) {
            navigateToRoute(this);
        }
    }

    private void loadMainLayout(int selectedTabIndex) {
        // Buttons and badge are hidden while the layout is built and shown again once the pager is
        // ready; showing them reposts the badge count.
        setChatButtonsVisible(false);

        mainView = View.inflate(this, R.layout.main_activity, null);
        topFragment = mainView.findViewById(R.id.top_fragment);
        viewPager = (ViewPager)mainView.findViewById(R.id.pager);
        tabIndicator = (SMMainTabPageIndicator)mainView.findViewById(R.id.indicator);

        AnalyticsTracker.getInstance().recordEventStart("fb_list_loaded");
        // Friends are fetched only for a connected Facebook account, but the fb_list_loaded timing
        // event is started either way.
        if (AppCredentials.SHARED_INSTANCE.isFacebookConnected()) {
            FacebookManager.getInstance().fetchFriends(new FriendsLoadedCallback(this));
        }

        // fetch the user's ids
        SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId()).fetchUserIds();

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // ViewPager treats a limit below 1 as 1, so on old Android one page is kept on each side,
        // and elsewhere four are kept.
        viewPager.setOffscreenPageLimit(SomethingApplication.isOldAndroid() ? 0 : 4);

        tabIndicator.setViewPager(viewPager);

        mainPagerAdapter = pagerAdapter;
        mainPager = viewPager;
        mainTabIndicator = tabIndicator;

        mainTabIndicator.setOnPageChangeListener(new MainPageChangeListener(this));
        // Until the tutorialTurns2 tutorial is complete, the first tab is forced and
        // selectedTabIndex is ignored. The overlay is attached only if showTutorialOverlay
        // returned a view.
        if (!SomethingApplication.getTutorialFlagStore().isComplete("tutorialTurns2")) {
            mainTabIndicator.setCurrentItem(0);
            ViewStub tutorialStub = (ViewStub)mainView.findViewById(R.id.tutorial_block);
            tutorialView = SomethingApplication.getTutorialFlagStore().showTutorialOverlay("tutorialTurns2", tutorialStub, "1_matchlist_overlay");
            if (tutorialView != null) {
                addTutorialOverlay(tutorialView);
            }
        } else {
            mainTabIndicator.setCurrentItem(selectedTabIndex);
        }

        // Only the class name of the fragment at the current item is used, as both arguments for
        // the analytics page.
        String currentPageClass = mainPagerAdapter.getItem(mainPager.getCurrentItem()).getClass().getSimpleName();
        AnalyticsTracker.getInstance().setPage(currentPageClass, currentPageClass);

        setChatButtonsVisible(true);

        // Replaces the bare-bones layout set in onCreate with the fully built main layout.
        setContentView(mainView);

        mainTabIndicator.refresh();
    }

    private void setChatButtonsVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;

        this.newButton.setVisibility(visibility);
        this.chatButton.setVisibility(visibility);
        this.shopButton.setVisibility(visibility);

        if (isVisible) {
            this.getDelayMillis();
        }
        else {
            this.chatBadge.setVisibility(View.GONE);
        }
    }

    private void addTutorialOverlay(View v) {
        // wait for the tab indicator's layout before setting up the overlay background
        final View alpha = v.findViewById(R.id.alpha_black_bg);
        // The listener gets the observer and the overlay's dark background so it can work on that
        // background once the indicator is laid out. Adding a listener to an observer that is no
        // longer alive throws, hence the isAlive check.
        final ViewTreeObserver viewTreeObserver = mainTabIndicator.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new LayoutMarginListener(this, viewTreeObserver, alpha));
        }
    }

    // Ask for the parental control PIN
    public void UnsafeMode(View v) {
        // The View parameter fits the signature of a layout onClick handler. The current PIN is
        // passed along, and the result returns through onActivityResult under
        // ParentalControlsPinActivity.REQUEST_CODE.
        AnalyticsTracker.getInstance().logFlowSimple("parental_controls", "", "clicked", "");
        Intent unsafeIntent = new Intent(getApplicationContext(), ParentalControlsPinActivity.class);
        unsafeIntent.putExtra(ParentalControlsActivity.PIN_EXTRA_KEY, SMParentalControlModel.getInstance().getPinCode());
        startActivityForResult(unsafeIntent, ParentalControlsPinActivity.REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        // On any tab after the first, back returns to the first tab instead of leaving.
        // currentTabIndex changes only through setCurrentTabIndex.
        if (currentTabIndex > 0) {
            if (mainPager != null) {
                mainPager.setCurrentItem(0);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All refresh work, the timer and the prompts run only when the bundle version check
        // returns true.
        if (DependencyManager.getInstance().checkBundleVersion(this)) {
            if (mainPager != null) {
                String currentPageClass = mainPagerAdapter.getItem(mainPager.getCurrentItem()).getClass().getSimpleName();
                AnalyticsTracker.getInstance().setPage(currentPageClass, currentPageClass);
            }
            AnalyticsTracker.getInstance().setScreenName((String) null);

            SomethingApplication.getDataManager().refreshData();

            SomethingApplication.getSessionTracker().startSession();
            SomethingApplication.getSessionTracker().updateSession();
            SomethingApplication.getSessionTracker().checkSession();
            SomethingApplication.getSessionTracker().syncSession();
            SomethingApplication.getSessionTracker().flushSession();

            SomethingApplication.getDataManager().getMatchListModel().syncRemote(false);

            // refresh every minute
            refreshTimer = new Timer();

            // The first run comes 60000 ms (one minute) after resume, then one every 60000 ms
            // until onPause cancels the timer. The task runs on the timer's own thread, not the UI
            // thread.
            refreshTimer.schedule(
                    new SyncRemoteTask(this),
                    60000L,
                    60000L);

            // The badge, review, shutdown and terms checks run in this order on each resume that
            // passes the check.
            getDelayMillis();
            showReviewPrompt();
            showTermsUpdateDialog();
            showTermsOfServicePrompt();
        }
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps the dialog from outliving the visible activity; onResume may build
        // a new one.
        UiUtils.dismissDialogSafely(reviewDialog);

        super.onPause();
        // The timer is null when onResume skipped creating it, so the guard is needed before
        // cancelling.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG2, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The Twitter auth result is handled only when it succeeded.
        if (resultCode == RESULT_OK && requestCode == TwitterManager.AUTH_REQUEST_CODE) {
            TwitterManager twitterManager = SomethingApplication.getDataManager().getAppSettingsModel();
            twitterManager.handleAuthResult(data, new ChangeListener(this));
        }
        else if (requestCode == ParentalControlsPinActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            // Without result data the PIN becomes null and the lock event is posted with false.
            // Any returned PIN, even an empty one, posts true.
            final String pinDefaultValue = null;
            String newPin = pinDefaultValue;
            if (data != null) {
                newPin = data.getStringExtra(ParentalControlsActivity.PIN_EXTRA_KEY);
            }
            SMParentalControlModel.getInstance().setPinCode(newPin);
            SomethingApplication.getEventBus().post(new ParentalLockEvent(MainActivity.this, newPin != null));
        }
        // Every result, handled here or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showTermsOfServicePrompt() {
        // Example: a fresh creation sets the count to 0, and the first qualifying resume raises it
        // to 1. The next resume shows TosUpdateDialog while SMTermsOfService_Accepted is not true.
        // Once the count is 1 and the terms are accepted, nothing changes.
        if(this.tosPromptCount == 1 && !SettingsStore.getInstance().getBoolean("SMTermsOfService_Accepted", false)){
            TosUpdateDialog.show(this);
        }
        else if (tosPromptCount < 1) {
            tosPromptCount++;
        }
    }

    private void showTermsUpdateDialog(){
        // Runs only for experiment variants above 0. The stored time is keyed by a layout resource
        // id; with none stored it reads 0, so the dialog shows at once. Example: oneday is
        // 86,400,000 ms, so at least 864,000,000 ms must have passed since the stored time.
        if (ExperimentVariantManager.getInstance().getVariant("ds2_shutdown_show_msg") > 0){
            long lastClickTime = SettingsStore.getInstance().getLong(R.layout.terms_of_service_update_dialog, (long)0);
            long ts = System.currentTimeMillis();
            long oneday = 1000 * 60 * 60 * 24;
            if((ts - lastClickTime) >= ( oneday * 10)) {
                ShutdownDialog.show(this);
            }
        }
    }

    /**
     * Prompt the user to review the app if the review prompt experiment is on and the user meets
     * certain criteria: a minimum number of drawings (setup setting, default is 3), a minimum
     * amount of time since the last prompt (setup setting, default is 24 hours) and an upgrade URL
     * in the config.
     */
    private void showReviewPrompt() {
        if (ExperimentVariantManager.getInstance().getVariant(ExperimentKeys.REVIEW_PROMPT_KEY) == ExperimentKeys.REVIEW_PROMPT_ON) {
            DependencyManager dependencyManager = DependencyManager.getInstance();
            SMUserPropertiesModel smUserPropertiesModel
                    = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());

            // Server time, not the device clock, is compared with the stored last prompt time and
            // handed to the button listeners.
            long time = ServerTimer.getInstance().getServerTime();
            int totalGames = smUserPropertiesModel.getInteger("totalDrawings", 0);

            long lastPrompt = SettingsStore.getInstance().getLong(R.string.user_key_last_review_prompt, (long)0);

            long minTime = 24 * DateUtils.HOUR_IN_MILLIS;
            int minGames = 3;
            // Setup values override both defaults only when the manager, its setup and its values
            // map all exist. Example: an interval of 1.5 hours gives round(1.5 × 3,600,000) =
            // 5,400,000 ms.
            if (dependencyManager != null && dependencyManager.getSetup() != null && dependencyManager.getValuesFromSetup() != null) {
                minGames = MapUtils.getInt(dependencyManager.getValuesFromSetup(), "reviewPrompt.minimumGames", 3);
                minTime = Math.round(MapUtils.getDouble(dependencyManager.getValuesFromSetup(), "reviewPrompt.minimumIntervalInHours", 24.0) * DateUtils.HOUR_IN_MILLIS);
            }

            // The upgrade URL must be non-null and non-empty. The interval test is strict, so
            // exactly minTime since the last prompt is not enough; with no stored prompt,
            // lastPrompt is 0.
            String upgradeUrl = DependencyManager.getInstance().getConfig() != null ? DependencyManager.getInstance().getConfig().getUpgradeUrl() : null;

            // meets our prompt criteria?
            if ((time - lastPrompt > minTime) && (totalGames >= minGames) && (upgradeUrl != null) && (!upgradeUrl.isEmpty())) {
                // dismiss any prompt still showing
                UiUtils.dismissDialogSafely(reviewDialog);

                AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();

                // setup and display the review dialog
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(
                        LanguageManager.getInstance().getStringById(
                                R.string.package_updatealerts,
                                R.string.key_updatealerts_review_prompt_title));
                b.setMessage(
                        LanguageManager.getInstance().getStringById(
                                R.string.package_updatealerts,
                                R.string.key_updatealerts_review_prompt_body));
                b.setPositiveButton(
                        LanguageManager.getInstance().getStringById(
                                R.string.package_updatealerts,
                                R.string.key_updatealerts_review_prompt_confirm),
                        new ReviewAcceptListener(this, time, analyticsTracker, upgradeUrl));
                b.setNegativeButton(
                        LanguageManager.getInstance().getStringById(
                                R.string.package_updatealerts,
                                R.string.key_updatealerts_review_prompt_cancel),
                        new ReviewCancelListener(this, time, analyticsTracker));
                b.setNeutralButton(
                        LanguageManager.getInstance().getStringById(
                                R.string.package_updatealerts,
                                R.string.key_updatealerts_review_prompt_later),
                        new ReviewLaterListener(this, time, analyticsTracker));
                // Kept in reviewDialog so onPause and onDestroy can dismiss it.
                reviewDialog = b.create();
                reviewDialog.show();
            }
        }
    }

    @Subscribe
    public void switchTabEvent(SwitchTabEvent event) {
        // Only indexes below the adapter's page count are applied, with smooth scrolling. Before
        // the pager exists, the event is dropped.
        if (mainPager != null) {
            if (event.getTabIndex() < mainPager.getAdapter().getCount())
            mainPager.setCurrentItem(event.getTabIndex(), true);
        }
    }

    @Subscribe
    public void onMatchListRefresh(MatchListRefreshEvent event) {
        runOnUiThread(new OptionalRefreshTask(this));
    }

    @Override
    protected PrestitialAd createPrestitial() {
        Bundle extras = getIntent().getExtras();
        // The extra must be present and true, as MigrationActivity sets it when it launches this
        // screen. Without it, no prestitial is created.
        if (extras != null && extras.containsKey("something.show.prestitial") && extras.getBoolean("something.show.prestitial"))
        {
            return SMAdManager.createPrestitialAd(launchZone, this);
        }
        return null;
    }

    @Override
    protected String getPrestitialSlotName() {
        // Uses the same launch zone as createPrestitial.
        return SMAdManager.getInstance().getAdUnitId(AdType.prestitial, launchZone);
    }

    @Override
    public void onSkipped() {
        // unused
    }

    @Override
    public void onFail() {
        // A failed ad ends the prestitial flow the same way a dismissed one does; onSkipped and
        // onPresentFullscreen do not call onPrestitialFinished.
        onPrestitialFinished();
    }

    @Override
    public void onPresentFullscreen() {
        // unused
    }

    @Override
    public void onDismissFullscreen() {
        onPrestitialFinished();
    }
}
