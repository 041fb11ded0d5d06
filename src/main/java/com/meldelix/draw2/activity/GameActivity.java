/*
 * Hosts the Cocos2d-x GL game board and acts as the Java end of a bridge the game calls. Its
 * package-private methods read or update the app's models (matches, shop, inventory, daily
 * content, user properties, localization, audio and analytics) and return JSON strings or
 * primitives. Work that touches views is posted with runOnUiThread, and answers to the game go
 * onto the GL thread through mGLView.queueEvent. Requests that open another screen record their
 * pid in mPendingBridgePids, and onActivityResult answers each recorded pid once. Many calls are
 * gated on the "tutorialGameBoard" flag, and a static isLoading flag blocks a second launch until
 * the activity resumes or is destroyed.
 */
package com.meldelix.draw2.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.ads.SMAdManager.AdType;
import com.meldelix.draw2.ads.SMAdManager.AdZone;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.ShowGameRunnable;
import com.meldelix.draw2.ReturnToMenuWithMatchRunnable;
import com.meldelix.draw2.SetLanguageRunnable;
import com.meldelix.draw2.ChooseRecycleDrawingRunnable;
import com.meldelix.draw2.GameInitializedRunnable;
import com.meldelix.draw2.ChatUnavailableRunnable;
import com.meldelix.draw2.ShowChatRunnable;
import com.meldelix.draw2.ShopUnavailableRunnable;
import com.meldelix.draw2.ShowShopRunnable;
import com.meldelix.draw2.NoCurrentMatchRunnable;
import com.meldelix.draw2.TutorialMoveSubmittedRunnable;
import com.meldelix.draw2.GameRenderer;
import com.meldelix.draw2.ShareMoveRunnable;
import com.meldelix.draw2.TutorialShareFinishedRunnable;
import com.meldelix.draw2.ShareMediaRunnable;
import com.meldelix.draw2.CantAcquireMessageRunnable;
import com.meldelix.draw2.ShowErrorRunnable;
import com.meldelix.draw2.CantDeductMessageRunnable;
import com.meldelix.draw2.ShowConfirmationRunnable;
import com.meldelix.draw2.ShowImagePickerRunnable;
import com.meldelix.draw2.WordIdsTask;
import com.meldelix.draw2.StatusShowRunnable;
import com.meldelix.draw2.GameTouchListener;
import com.meldelix.draw2.StatusDismissRunnable;
import com.meldelix.draw2.ShowBannerRunnable;
import com.meldelix.draw2.HideBannerRunnable;
import com.meldelix.draw2.PrepareInterstitialRunnable;
import com.meldelix.draw2.FeedSharingOptionsRunnable;
import com.meldelix.draw2.BridgeCallbackRunnable;
import com.meldelix.draw2.ReturnToMenuRunnable;
import com.meldelix.draw2.ReturnToMenuWithInterstitialRunnable;
import com.meldelix.draw2.ReturnToItemDetailRunnable;
import com.meldelix.draw2.ReturnToItemLikesRunnable;
import com.meldelix.draw2.ReturnToUserDetailsRunnable;
import com.meldelix.draw2.ImageLoadBridge;
import com.meldelix.draw2.FullscreenAdListener;
import com.meldelix.draw2.InterstitialAdActivity;
import com.meldelix.draw2.AudioPaths;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.GameStartedEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.ExperimentVariantManager;
import com.meldelix.draw2.SocialPushNotificationManager;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.LoadingDialog;
import com.meldelix.draw2.CustomToast;
import com.meldelix.draw2.ShopActionProvider;
import com.meldelix.draw2.PurchaseDialog;
import com.meldelix.draw2.BitmapScaler;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.NumberFormatUtils;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.GameStringUtils;
import com.meldelix.draw2.UiUtils;
import org.apache.commons.lang3.StringUtils;
import com.meldelix.draw2.event.share.SMShareEventDeleted;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.jni.JNI;
import com.meldelix.draw2.model.daily.DSDailyContentModel;
import com.meldelix.draw2.model.daily.DSDailyDrawVO;
import com.meldelix.draw2.model.daily.DSDailyGuessVO;
import com.meldelix.draw2.model.daily.DSQueuedGuessVO;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMLikeItemVO;
import com.meldelix.draw2.model.guess.DSGuessChallengeModel;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.shop.SMGrantVO;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMPriceVO;
import com.meldelix.draw2.model.shop.SMRewardVO;
import com.meldelix.draw2.model.shop.SMShopCategoryVO;
import com.meldelix.draw2.model.shop.SMShopFilter;
import com.meldelix.draw2.model.shop.SMShopModel;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMShopTypeVO;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.net.JsonHelper;
import com.meldelix.draw2.net.SMChatManager;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends InterstitialAdActivity implements FullscreenAdListener {
    /**
     * Extra key holding the JSON the game receives for a bridge pid; onActivityResult reads the
     * same string as a literal, so the two must stay equal.
     */
    public static final String GAME_ACTIVITY_CALLBACK_DATA_KEY = "gameActivityCallbackData";
    private static final int NUM_WORD_TIERS = 3;
    public static final String GAME_FREE_DRAW = "create";
    /**
     * Game keys; of these only GAME_DAILY_GUESS is compared in this class, in
     * returnToMenuAndShowInterstitial.
     */
    public static final String GAME_DAILY_DRAW = "dailydraw";
    public static final String GAME_DAILY_GUESS = "dailyguess";
    public static final String GAME_QUEUED_GUESS = "queuedguess";
    public static final String GAME_GUESS_CHALLENGE = "guesschallenge";
    private static final String LOG_TAG = GameActivity.class.getSimpleName();
    private static final float SHORT_STATUS_DELAY = 2.0f;
    /**
     * Single ad zone used both to create the interstitial and to look up its slot name, so the two
     * always agree.
     */
    private static final AdZone INTERSTITIAL_AD_ZONE;
    /**
     * Static launch guard shared by all instances. It is set when a launch starts and cleared in
     * onResume, in onDestroy and on the not-logged-in path of onCreate.
     */
    private static boolean isLoading;

    static {
        INTERSTITIAL_AD_ZONE = AdZone.interstitial;
        isLoading = false;
    }

    /**
     * After the game-board tutorial is complete, the launch is wrapped in a ShowGameRunnable and
     * handed to ShopActionProvider.runAfterCheck, which decides when to run it. Before that, the
     * game starts at once with no check.
     */
    public static void showGame(Activity activity, String gameUrl) {
        if (SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard")) {
            ShopActionProvider.runAfterCheck(activity, new ShowGameRunnable(activity, gameUrl));
        } else {
            showGameWithoutMECOCheck(activity, gameUrl);
        }
    }

    public static void showGameWithoutMECOCheck(Activity activity, String gameUrl) {
        // A null activity or URL, or a launch already in progress, makes this a no-op. Because
        // isLoading stays true until the new activity resumes, a double tap starts only one game.
        if (!isLoading && activity != null && gameUrl != null) {
            isLoading = true;
            AnalyticsTracker.getInstance().setPage("game", null);
            Intent intent = new Intent(activity, GameActivity.class);
            intent.putExtra("url", gameUrl);
            // CLEAR_TOP reuses an existing GameActivity in the task rather than stacking a second
            // board on top of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);

            // The event is posted right after startActivity, before the new activity has been
            // created.
            SomethingApplication.getEventBus().post(new GameStartedEvent(null));
        }
    }

    /**
     * Counter for loadImage request ids, shared across instances. It only grows, and after
     * Integer.MAX_VALUE calls it wraps to negative ids.
     */
    static int loadImagePid = 0;
    /**
     * Pids of bridge requests whose answer arrives through onActivityResult. setLanguage,
     * chooseRecycleDrawing, showChat and showShop add to it, and onActivityResult removes each pid
     * as it answers.
     */
    private final Set<Integer> mPendingBridgePids;
    /**
     * Decoded URL of the feed item last opened for sharing; onFeedItemDeleted compares deletions
     * against it.
     */
    private String mFeedItemUri;
    public BannerView mBannerAd;
    public FrameLayout mFramelayout;
    public AlertDialog mConfirmDialog;
    public PurchaseDialog mShopPurchaseProductDialog;
    public CustomToast mToast;
    public Runnable mToastCancelRunnable;
    public Handler mToastCancelHandler;
    public LoadingDialog screenLoadingProgressDialog;

    public GameActivity() {
        this.mPendingBridgePids = new HashSet();
        this.mFeedItemUri = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismisses any loading dialog still held by this instance before a new one replaces it,
        // so the old one is not left on screen.
        UiUtils.dismissDialogSafely(this.screenLoadingProgressDialog);
        this.screenLoadingProgressDialog = new LoadingDialog(this,LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_loading));
        this.screenLoadingProgressDialog.show();

        // A logged-out user is sent to WhatsNewActivity with CLEAR_TOP and NEW_TASK. isLoading is
        // reset here because onResume, which normally clears it, may not run for this finished
        // activity.
        if(!SomethingApplication.getInstance().isLoggedIn()) {
            UiUtils.dismissDialogSafely(this.screenLoadingProgressDialog);
            this.screenLoadingProgressDialog = null;
            finish();
            isLoading = false;
            Intent startscreen = new Intent(SomethingApplication.getAppContext(), WhatsNewActivity.class);
            startscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startscreen);
        }

        // Keeps the screen on while the board is open, since drawing and guessing involve no
        // regular touches.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // JNI.onCreate is called before setGameURL, and the URL is the "url" extra put on the
        // intent by showGameWithoutMECOCheck.
        JNI.onCreate(this);
        JNI.setGameURL(getIntent().getExtras().getString("url"));
        // Without ES 2 support a toast is shown and the activity finishes. In that case no views
        // are built and the event bus is not registered.
        if(!this.detectOpenGLES20()) {
            Toast noglesToast = Toast.makeText(this, "Error,  device does not support OpenGL ES 2.x", Toast.LENGTH_SHORT);
            SomethingApplication.getSyncManager().show(noglesToast);
            UiUtils.dismissDialogSafely(this.screenLoadingProgressDialog);
            this.screenLoadingProgressDialog = null;
            this.finish();
        } else {
            this.mToast = CustomToast.create(null, null);
            this.mToastCancelHandler = new Handler(Looper.getMainLooper());
            super.setPackageName(this.getApplication().getPackageName());
            soundPlayer = SomethingApplication.getAudioManager();
            backgroundMusicPlayer = SomethingApplication.getAudioManager().getMusic();
            // A value of -1 is ViewGroup.LayoutParams.MATCH_PARENT and -2 is WRAP_CONTENT. The
            // frame fills the window and the hidden edit text spans its width at content height.
            ViewGroup.LayoutParams editParam = new ViewGroup.LayoutParams(-1, -1);
            this.mFramelayout = new FrameLayout(this);
            this.mFramelayout.setLayoutParams(editParam);
            ViewGroup.LayoutParams gameParam = new ViewGroup.LayoutParams(-1, -2);
            // The Cocos2dx edit text is added before the GL view. FrameLayout draws children in
            // order, so the GL surface sits above it, and the text field is linked to the surface
            // for keyboard input.
            Cocos2dxEditText edittext = new Cocos2dxEditText(this);
            edittext.setLayoutParams(gameParam);
            this.mFramelayout.addView(edittext);
            this.mGLView = new Cocos2dxGLSurfaceView(this);
            // Requests an ES 2 context; GLSurfaceView honours this only when it is set before its
            // renderer, which is attached on the next line.
            this.mGLView.setEGLContextClientVersion(2);
            this.mGLView.setCocos2dxRenderer(new GameRenderer(this));
            this.mGLView.setTextField(edittext);
            this.mFramelayout.addView(this.mGLView);
            this.setContentView(this.mFramelayout);
            this.mFramelayout.setOnTouchListener(new GameTouchListener(this));
            // Registers this activity for Otto @Subscribe events such as onFeedItemDeleted;
            // onDestroy unregisters it.
            SomethingApplication.getEventBus().register(this);
            // Passing 0 as the enter animation makes the board appear without a slide while the
            // previous screen holds.
            this.overridePendingTransition(0, R.anim.hold);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so that every exit, including the early exits in onCreate, slides
        // out to the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results whose request code matches a recorded pid are forwarded to the game.
        // Removing the pid means a second result with that code is ignored.
        if(this.mPendingBridgePids.remove(requestCode)) {
            String callbackData = null;

            if(data != null) {
                callbackData = data.getStringExtra("gameActivityCallbackData");
            }

            // A missing intent or a missing extra becomes "{}", so the game always receives a JSON
            // object for an answered pid.
            if(callbackData == null) {
                callbackData = "{}";
            }

            this.mGLView.queueEvent(new BridgeCallbackRunnable(this, requestCode, callbackData));
        }

    }

    /**
     * Answers the game's request pid on the GL thread.
     */
    public void queueBridgeCallback(int pid, String callbackData) {
        // Unlike onActivityResult, this does not consult or change mPendingBridgePids.
        this.mGLView.queueEvent(new BridgeCallbackRunnable(this, pid, callbackData));
    }

    public String hardwareInfo() {
        // Each glGetString value follows the label it is paired with. glGetString needs a current
        // GL context, so this must run on the GL thread, and each section ends with a blank line.
        return "Vendor:\n" + GLES20.glGetString(7936) + "\n\n" + "Renderer:\n" + GLES20.glGetString(7937) + "\n\n" + "Version:\n" + GLES20.glGetString(7938) + "\n\n" + "Shading Language Version:\n" + GLES20.glGetString(35724) + "\n\n" + "Extensions:\n" + GLES20.glGetString(7939) + "\n\n";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is told it is hidden before the GL view pauses. onResume mirrors this order
        // in reverse.
        if(this.mBannerAd != null) {
            this.mBannerAd.onViewHidden();
        }

        this.mGLView.onPause();
        SomethingApplication.onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.mBannerAd != null) {
            this.mBannerAd.onViewShown();
        }

        JNI.onResume(this);
        this.mGLView.onResume();
        SomethingApplication.onActivityResumed(this);
        // The game is on screen again, so a new showGameWithoutMECOCheck launch is allowed.
        isLoading = false;
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and nulled before super.onDestroy so that none is left attached to
        // a destroyed window. Audio is stopped because the audio manager belongs to the
        // application and would otherwise keep playing.
        UiUtils.dismissDialogSafely(this.mConfirmDialog);
        this.mConfirmDialog = null;
        UiUtils.dismissDialogSafely(this.mShopPurchaseProductDialog);
        this.mShopPurchaseProductDialog = null;
        UiUtils.dismissDialogSafely(this.screenLoadingProgressDialog);
        this.screenLoadingProgressDialog = null;
        SomethingApplication.getAudioManager().stopAllEffects();
        SomethingApplication.getAudioManager().stopMusic();
        if(this.mBannerAd != null) {
            this.mBannerAd.destroy();
            this.mBannerAd = null;
        }

        JNI.onDestroy(this);
        SomethingApplication.getEventBus().unregister(this);
        isLoading = false;
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The application's visibility flag follows window focus, so dialogs over the board also
        // count as the app not being visible.
        SomethingApplication.setAppVisible(hasFocus);
    }

    private boolean detectOpenGLES20() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 means 2.0. A device reporting 0x30000 (3.0) also passes.
        return info.reqGlEsVersion >= 0x20000;
    }

    @Subscribe
    public void onFeedItemDeleted(SMShareEventDeleted event) {
        // Closes the board only when the deleted item is the one last opened through
        // showFeedSharingOptions; deletions of other items are ignored.
        if ((mFeedItemUri != null) && mFeedItemUri.equals(event.getFeedUri())) {
            finish();
        }
    }

    void returnToMenu() {
        // The first return to the menu marks the game-board tutorial complete, logs it and saves
        // the flag store. That unlocks the gated calls such as showChat, showShop, submitMove and
        // showBanner.
        if (!SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard")) {
            SomethingApplication.getTutorialFlagStore().markComplete("tutorialGameBoard");
            AnalyticsTracker.getInstance().logFtueComplete();
            SomethingApplication.getTutorialFlagStore().save();
        }

        runOnUiThread(new ReturnToMenuRunnable(this));
    }

    void returnToMenuAndShowInterstitial(String gameKey) {
        // A daily guess returns through returnToMenu, which also finishes the tutorial. Any other
        // key, including null, shows an interstitial path that does not touch the tutorial flag,
        // so "create" takes the interstitial branch and "dailyguess" does not.
        if (gameKey != null && gameKey.equals(GAME_DAILY_GUESS)) {
            returnToMenu();
        } else {
            runOnUiThread(new ReturnToMenuWithInterstitialRunnable(this));
        }
    }

    void returnToItemDetail(String itemUrl, boolean viewUserProfile) {
        // The raw and decoded URLs are both passed on. The cached item is null when the feed cache
        // has no entry for the decoded URL.
        final String decodedUrl = GameStringUtils.decodeUrl(itemUrl);
        final SMFeedItemVO feedItemVO = SMFeedCacheRegistry.getInstance().getCachedFeedItem(decodedUrl);
        this.runOnUiThread(new ReturnToItemDetailRunnable(this, feedItemVO, viewUserProfile, itemUrl, decodedUrl));
    }

    void returnToItemLikes(String itemUrl) {
        final String decodedItemUrl = GameStringUtils.decodeUrl(itemUrl);
        final SMFeedItemVO feedItemVO = SMFeedCacheRegistry.getInstance().getCachedFeedItem(decodedItemUrl);
        this.runOnUiThread(new ReturnToItemLikesRunnable(this, feedItemVO, decodedItemUrl));
    }

    void returnToUserDetails(String userId) {
        this.runOnUiThread(new ReturnToUserDetailsRunnable(this, userId));
    }

    void returnToMenuWithMatchId(String matchId) {
        this.runOnUiThread(new ReturnToMenuWithMatchRunnable(this));
    }

    void setLanguage(int pid) {
        // The pid is recorded before the runnable is queued, so a result arriving through
        // onActivityResult can match it. This one runs on the GL thread rather than the UI thread.
        this.mPendingBridgePids.add(pid);
        this.mGLView.queueEvent(new SetLanguageRunnable(this, pid));
    }

    void chooseRecycleDrawing(int pid) {
        this.mPendingBridgePids.add(pid);
        this.runOnUiThread(new ChooseRecycleDrawingRunnable(this, pid));
    }

    void notifyGameInitialized() {
        this.runOnUiThread(new GameInitializedRunnable(this));
    }

    void showChat(int pid, String recipientId) {
        // Before the tutorial is complete, the game is answered as unavailable on the GL thread
        // and no pid is recorded. After it, the pid is recorded and chat is opened on the UI
        // thread.
        if (!SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard")) {
            this.mGLView.queueEvent(new ChatUnavailableRunnable(this, pid));
        } else {
            this.mPendingBridgePids.add(pid);
            this.runOnUiThread(new ShowChatRunnable(this, recipientId, pid));
        }
    }

    public int getNumUnreadChats() {
        return SMChatManager.getInstance().numUnreadChats();
    }

    int getExperimentVariant(String experimentName) {
        return ExperimentVariantManager.getInstance().getVariant(experimentName);
    }

    void showShop(int pid, int typeId, int categoryId) {
        // Follows the same gating as showChat: an unavailable answer on the GL thread before the
        // tutorial is complete, otherwise a recorded pid and the shop opened on the UI thread.
        if (!SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard")) {
            mGLView.queueEvent(new ShopUnavailableRunnable(this, pid));
        } else {
            mPendingBridgePids.add(pid);
            runOnUiThread(new ShowShopRunnable(this, typeId, categoryId, pid));
        }
    }

    String getCurrentUserId() {
        return AppCredentials.SHARED_INSTANCE.getUserId();
    }

    String getUserData(String userId) {
        String json;
        // "RANDOM" in any letter case yields a placeholder user. A cached user yields its full
        // property JSON, and an uncached id yields a placeholder named "Unknown" with an empty
        // image URL.
        if (userId.equalsIgnoreCase("RANDOM")) {
            json = "{ \"userId\": \"" + userId + "\", \"displayName\": \"a random user\", \"displayImageUrl\": \"\" }";
        } else {
            SMUserVO userVO = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(userId);
            if (userVO != null) {
                json = userVO.JSONStringWithProperties();
            } else {
                json = "{ \"userId\": \"" + userId + "\", \"displayName\": \"Unknown\", \"displayImageUrl\": \"\" }";
            }
        }
        return json;
    }

    String getMatchData(String matchId) {
        SMMatchListModel matchList = SomethingApplication.getDataManager().getMatchListModel();
        SMMatchVO match = matchList.getCurrentMatch();
        String str = "{}";
        // Only the model's current match can be returned. Any other id, or no current match, gives
        // "{}".
        if (match == null || !match.getMatchId().equals(matchId)) {
            return str;
        }
        return match.JSONStringWithProperties();
    }

    byte[] getTrack(String trackId) {
        return SomethingApplication.getCacheRegistry().loadBytes(trackId);
    }

    void submitMove(String matchId, byte[] track, String moveJson, String gameDataJson, String feedParamsJson, String propertyUpdatesJson, boolean endTurn) {
        // Before the tutorial is complete the move is dropped entirely. The tutorial's own move
        // goes through returnToSubmitAndShareMove instead.
        if (SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard")) {
            Map<String, Object> moveParams = JsonHelper.toMap(moveJson);
            Map<String, Object> gameDataParams = JsonHelper.toMap(gameDataJson);
            Map<String, Object> feedParams = JsonHelper.toMap(feedParamsJson);
            Map<String, Object> propertyUpdates = JsonHelper.toMap(propertyUpdatesJson);

            SomethingApplication.getDataManager().getMatchListModel().submitMove(matchId, track, moveParams, gameDataParams, feedParams, propertyUpdates, endTurn);
        }
    }

    void returnToSubmitAndShareMove(String matchId, byte[] track, String imagePath, String moveJson, String gameDataJson, String feedParamsJson, boolean endTurn) {
        // Starts the "send_move" timing event before anything else, so the event begins even when
        // no current match exists.
        AnalyticsTracker.getInstance().recordEventStart("send_move");
        SMMatchListModel matchList = SomethingApplication.getDataManager().getMatchListModel();
        SMMatchVO match = matchList.getCurrentMatch();
        if (match == null) {
            this.runOnUiThread(new NoCurrentMatchRunnable(this));
        } else {
            List<String> opponentIds = match.opponentsOf(AppCredentials.SHARED_INSTANCE.getUserId());
            Map<String, Object> feedParams = JsonHelper.toMap(feedParamsJson);

            // The share word defaults to "" when the feed JSON is missing, fails to parse or has
            // no "word" key.
            String word = "";
            if (feedParams != null && feedParams.containsKey("word")) {
                word = (String) feedParams.get("word");
            }
            // The tutorial move is submitted here directly. A map holding makeFeedCalls=false goes
            // in the position the regular path fills with feed params, and the property updates
            // are empty. The flag is marked, logged and saved before the tutorial runnable runs.
            if (!SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard")) {
                SomethingApplication.getTutorialFlagStore().markComplete("tutorialGameBoard");
                AnalyticsTracker.getInstance().logFtueComplete();
                Map<String, Object> playerState = new HashMap<String, Object>();
                playerState.put("makeFeedCalls", false);
                Map<String, Object> moveParams = JsonHelper.toMap(moveJson);
                Map<String, Object> gameDataParams = JsonHelper.toMap(gameDataJson);
                Map<String, Object> propertyUpdates = new HashMap<String, Object>();
                matchList.submitMove(matchId, track, moveParams, gameDataParams, playerState, propertyUpdates, endTurn);
                SomethingApplication.getTutorialFlagStore().save();
                this.runOnUiThread(new TutorialMoveSubmittedRunnable(this));
            } else {
                // Outside the tutorial, no move is submitted here. Everything ShareMoveRunnable
                // needs, including the raw track bytes, the parsed JSON maps and the opponents'
                // ids, is bundled into mediaParams and handed to it on the UI thread.
                Map<String, Object> mediaParams = new HashMap<String, Object>();
                mediaParams.put("word", word);
                mediaParams.put("type", "move");
                mediaParams.put("matchId", matchId);
                mediaParams.put("drawingTrack", track);
                mediaParams.put("imagePath", imagePath);
                mediaParams.put("move", JsonHelper.toMap(moveJson));
                mediaParams.put("game", JsonHelper.toMap(gameDataJson));
                mediaParams.put("feed", feedParams);
                mediaParams.put("endTurn", endTurn);
                mediaParams.put("opponents", opponentIds);

                // Sync word stats and current draws
                SomethingApplication.getDataManager().getWordHistoryModel().syncRemote(false);
                SomethingApplication.getDataManager().getExclusionListModel().syncRemote(false);

                // Reschedule push notifications
                SocialPushNotificationManager.getInstance().rescheduleNotifications();

                this.runOnUiThread(new ShareMoveRunnable(this, mediaParams));
            }
        }
    }

    void returnToShareMedia(String word, String mediaType, byte[] track, String imagePath, String feedParamsJson) {
        // During the tutorial nothing is shared. The flag is marked complete and saved, and the
        // tutorial share-finished runnable runs instead.
        if (!SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard")) {
            SomethingApplication.getTutorialFlagStore().markComplete("tutorialGameBoard");

            AnalyticsTracker.getInstance().logFtueComplete();
            SomethingApplication.getTutorialFlagStore().save();
            this.runOnUiThread(new TutorialShareFinishedRunnable(this));
        } else {
            Map<String, Object> mediaParams = new HashMap<String, Object>();
            // A null feed JSON becomes an empty map, so the "feed" entry is never null on this
            // path.
            Map<String, Object> feedParams = feedParamsJson != null ? JsonHelper.toMap(feedParamsJson) : new HashMap<String, Object>();

            mediaParams.put("word", word);
            mediaParams.put("type", mediaType);
            mediaParams.put("drawingTrack", track);
            mediaParams.put("imagePath", imagePath);
            mediaParams.put("feed", feedParams);

            this.runOnUiThread(new ShareMediaRunnable(this, mediaParams));
        }
    }

    String getFeedData(String feedItemUrl) {
        final String decodedFeedItemUrl = GameStringUtils.decodeUrl(feedItemUrl);
        SMFeedItemVO feedItemVO = SMFeedCacheRegistry.getInstance().getCachedFeedItem(decodedFeedItemUrl);
        if (feedItemVO != null) {
            // When the cached item has a reference item, that item's JSON is returned in its
            // place. An uncached URL gives "{}".
            SMFeedItemVO data = (feedItemVO.getReferenceItem() != null) ? feedItemVO.getReferenceItem() : feedItemVO;
            return data.JSONStringWithProperties();
        } else {
            return "{}";
        }
    }

    int getCurrentUserCurrencyQuantity(String productKey) {
        return SomethingApplication.getDataManager().getCurrentInventoryModel().getQuantityOfCurrency(productKey);
    }

    /**
     * Credits the reward, persists it locally, then syncs remotely, and returns the quantity read
     * back from the model after the credit.
     */
    int grantCurrentUserCurrency(String productKey, int quantity, String trackingReason) {
        SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();
        SMRewardVO reward = new SMRewardVO(productKey, quantity);
        reward.trackingReason = trackingReason;
        inventoryModel.creditReward(reward);
        inventoryModel.syncLocal();
        inventoryModel.syncRemote(true);
        return inventoryModel.getQuantityOfItemForProductKey(productKey);
    }

    String getInventoryItems(String ownerId, int typeId, int categoryId) {
        SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getInventoryModel(ownerId);
        SMShopFilter filter = new SMShopFilter();
        // Only items with cancelled = 0 are listed. A type or category id of 0 or less leaves that
        // filter unset, so typeId 3 restricts to [3] while typeId 0 lists every type.
        filter.cancelled = 0;
        if (typeId > 0) {
            filter.types = Arrays.asList(typeId);
        }
        if (categoryId > 0) {
            filter.categories = Arrays.asList(categoryId);
        }
        String str = JsonHelper.toJson(inventoryModel.getItemsForFilter(filter));

        return str;
    }

    String getShopProducts(int typeId, int categoryId, boolean includeHidden) {
        SMShopModel shopModel = SomethingApplication.getDataManager().getShopModel();
        SMShopFilter filter = new SMShopFilter();
        if (typeId > 0) {
            filter.types = Arrays.asList(typeId);
        }
        if (categoryId > 0) {
            filter.categories = Arrays.asList(categoryId);
        }
        // When hidden products are excluded, the filter requires hidden = 0; otherwise the hidden
        // field is left at the filter's default.
        if (!includeHidden) {
            filter.hidden = 0;
        }
        String str = JsonHelper.toJson(shopModel.getProductsForFilter(filter));
        return str;
    }

    String getShopProduct(String productKey) {
        SMShopModel shopModel = SomethingApplication.getDataManager().getShopModel();
        SMShopProductVO product = shopModel.getProductByKey(productKey);
        if (product != null) {
            return JsonHelper.toJson(product);
        }
        return "{}";
    }

    String getShopCategory(int categoryUid) {
        SMShopModel shopModel = SomethingApplication.getDataManager().getShopModel();
        SMShopCategoryVO category = shopModel.getCategoryByUid(categoryUid);
        if (category != null) {
            return JsonHelper.toJson(category);
        }
        return "{}";
    }

    String getShopProductType(int typeId) {
        SMShopModel shopModel = SomethingApplication.getDataManager().getShopModel();
        SMShopTypeVO type = shopModel.getTypeByUid(typeId);
        if (type != null) {
            return JsonHelper.toJson(type);
        }
        return "{}";
    }

    void acquireProduct(String productKey) {
        SMShopProductVO product = SomethingApplication.getDataManager().getShopModel().getProductByKey(productKey);

        // The inventory acquisition runs only after the tutorial is complete and once the economy
        // controller has started. The product lookup and the sound-id call run in either case.
        if (SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard") && EconomyController.getInstance().isStarted()) {
            SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getInventoryModel(AppCredentials.SHARED_INSTANCE.getUserId());
            inventoryModel.acquireProduct(product);
        }
        SomethingApplication.getAudioManager().getPurchaseSoundId(product);
    }

    boolean canCurrentUserAcquireProduct(String productKey) {
        boolean canAcquire = false;
        SMShopProductVO product = SomethingApplication.getDataManager().getShopModel().getProductByKey(productKey);
        // An unknown key gives false. A known product can be acquired only when it reports no
        // reason against the current user.
        if (product != null) {
            canAcquire = product.getReasonCannotBeAcquiredByCurrentUser() == null;
        }
        return canAcquire;
    }

    void showCantAcquireMessage(String productKey) {
        SMShopModel shopModel = SomethingApplication.getDataManager().getShopModel();
        SMShopProductVO product = shopModel.getProductByKey(productKey);
        if (product != null) {
            SMUnacquirableReason reason = product.getReasonCannotBeAcquiredByCurrentUser();
            // No message is shown when the product is unknown or has no blocking reason.
            if (reason != null) {
                this.runOnUiThread(new CantAcquireMessageRunnable(this, reason, product));
            }
        }
    }

    void showPurchaseConfirmation(int pid, String productKey) {
    }

    void showError(String errorMsg) {
        this.runOnUiThread(new ShowErrorRunnable(this, errorMsg));
    }

    int deductCurrentUserCurrency(String productKey, int quantity, String trackingReason) {
        SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();
        // Debits the price, syncs remotely, and returns the remaining quantity read back from the
        // model.
        SMPriceVO price = new SMPriceVO(productKey, quantity);
        price.trackingReason = trackingReason;
        inventoryModel.debitPrice(price);
        inventoryModel.syncRemote(true);
        return inventoryModel.getQuantityOfItemForProductKey(productKey);
    }

    boolean canDeductCurrentUserCurrency(String productKey, int quantity) {
        SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();
        SMPriceVO price = new SMPriceVO(productKey, quantity);
        return inventoryModel.canAffordPrice(price);
    }

    void showCantDeductMessage(String productKey, int quantity) {
        // Builds a throwaway product whose acquire price holds the given key, so the message
        // runnable can name the currency that ran short.
        SMShopProductVO product = new SMShopProductVO();
        SMPriceVO price = new SMPriceVO();
        price.put(productKey, 1);
        product.originalAcquirePrice = price;
        this.runOnUiThread(new CantDeductMessageRunnable(this, product));
    }

    void setHardwareInfo(String hardwareInfo) {
    }

    void updateGameData(String matchId, String gameDataJson) {
        SMMatchListModel matchList = SomethingApplication.getDataManager().getMatchListModel();
        Map<String, Object> gameParams = JsonHelper.toMap(gameDataJson);
        // Parses the game JSON and submits it as a game update for that match; no move is
        // recorded.
        matchList.submitGameUpdate(matchId, gameParams);
    }

    String getWordExclusionList(String userId) {
        // The ids are joined with ", ", so an exclusion list of 12 and 40 becomes "12, 40". An
        // empty list gives "".
        String idListString = StringUtils.join(SomethingApplication.getDataManager().getExclusionListModel().getListForUser(userId), ", ");
        return idListString;
    }

    void setWordSeen(int wordId) {
        // setWordSeen and setWordDrawn both call incrementDrawForWord; the boolean flag separates
        // a word that was only seen from one that was drawn.
        SomethingApplication.getDataManager().getWordHistoryModel().incrementDrawForWord(wordId, false);
    }

    void setWordDrawn(int wordId) {
        SomethingApplication.getDataManager().getWordHistoryModel().incrementDrawForWord(wordId, true);
    }

    void setWordGuessed(int wordId, boolean wordGuessed) {
        SomethingApplication.getDataManager().getWordHistoryModel().incrementGuessForWord(wordId, wordGuessed);
    }

    String getCategoryUsedCount() {
        // Returns a fixed JSON array with category ids 1 and 2, each with count 1, whatever has
        // been recorded.
        return "[ { \"id\" : 1, \"count\" : 1 }, { \"id\" : 2, \"count\" : 1 } ]";
    }

    String getCategoryShownCount() {
        return "[ { \"id\" : 1, \"count\" : 1 }, { \"id\" : 2, \"count\" : 1 } ]";
    }

    void setCategoryShown(int categoryId) {
    }

    void setCategoryUsed(int categoryId) {
    }

    String getGuessChallengeData() {
        DSGuessChallengeModel guessChallengeModel = SomethingApplication.getDataManager().getGuessChallengeModel();
        // Returns "{}" when no challenge is available; otherwise the current challenge's JSON,
        // built with the model's true option.
        if (guessChallengeModel.currentGuessChallengeAvailable()) {
            return guessChallengeModel.getJson(guessChallengeModel.currentGuessChallenge(), true);
        }
        return "{}";
    }

    String getQueuedGuessData() {
        DSDailyContentModel dailyContentModel = SomethingApplication.getDataManager().getDailyContentModel();
        if (dailyContentModel.currentQueuedGuessIsAvailable()) {
            DSQueuedGuessVO queuedGuessVO = dailyContentModel.prepareCurrentQueuedGuess();
            if (queuedGuessVO != null) {
                // The streak is read from the current user's "queuedGuessStreak" property,
                // defaulting to 0, and is set on the prepared item before serialising, so the game
                // sees it inside the same JSON.
                int streak = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId()).getInteger("queuedGuessStreak", 0);
                queuedGuessVO.streak = streak;
                return JsonHelper.toJson(queuedGuessVO);
            }
        }
        return "{}";
    }

    String getDailyGuessData() {
        DSDailyContentModel dailyContentModel = SomethingApplication.getDataManager().getDailyContentModel();
        if (dailyContentModel.currentDailyGuessIsAvailable()) {
            DSDailyGuessVO dailyGuessVO = dailyContentModel.prepareCurrentDailyGuess();
            if (dailyGuessVO != null) {
                return JsonHelper.toJson(dailyGuessVO);
            }
        }
        return "{}";
    }

    String getDailyDrawData() {
        DSDailyContentModel dailyContentModel = SomethingApplication.getDataManager().getDailyContentModel();
        if (dailyContentModel.currentDailyDrawIsAvailable()) {
            DSDailyDrawVO dailyDrawVO = dailyContentModel.prepareCurrentDailyDraw();
            if (dailyDrawVO != null) {
                return JsonHelper.toJson(dailyDrawVO);
            }
        }
        return "{}";
    }

    void completeDailyDraw() {
        SomethingApplication.getDataManager().getDailyContentModel().completeDailyDraw();
    }

    void completeDailyGuess(boolean earnedReward) {
        SomethingApplication.getDataManager().getDailyContentModel().completeDailyGuess(earnedReward);
    }

    void completeQueuedGuess(boolean wasCorrect) {
        SomethingApplication.getDataManager().getDailyContentModel().completeQueuedGuess(wasCorrect);
    }

    void completeGuessChallenge(long challengeId) {
        SomethingApplication.getDataManager().getGuessChallengeModel().completeGuessChallenge(challengeId);
    }

    void showConfirmation(int pid, boolean cancelable, String title, String message, String ok) {
        this.runOnUiThread(new ShowConfirmationRunnable(this, title, message, ok, pid));
    }

    void showImagePicker(int pid, boolean rawImage, boolean allowCamera, float outputWidth, float outputHeight) {
        this.runOnUiThread(new ShowImagePickerRunnable(this));
    }

    void getWordIds(int pid, int easyWords, int mediumWords, int hardWords, String gameMode) {
        // A loading status with no icon is shown before the task starts, with a short delay of 3.5
        // seconds. Note the constructor order of WordIdsTask: easy, mode, hard, medium, then pid.
        this.statusShow((String)null, LanguageManager.getInstance().getStringById(R.string.package_game, R.string.key_game_loading_title), 0, 0, 3.5F);
        WordIdsTask wordIdsTask = new WordIdsTask(this, easyWords, gameMode, hardWords, mediumWords, pid);
        // The task runs on the application's worker handler rather than the UI thread.
        wordIdsTask.execute(SomethingApplication.getWorkerHandler(), new Void[0]);
    }

    int loadImage(String url) {
        // The id is taken and the counter advanced before loading starts, so each call returns a
        // distinct id even if its image arrives synchronously.
        int pid = loadImagePid;
        ++loadImagePid;
        ImageLoadBridge bridge = new ImageLoadBridge(this, this.mGLView, pid, null);
        Drawable theBitmap = SomethingApplication.getBitmapManager().getDrawableAsync(url, bridge, 0, "profile");
        // When the bitmap manager already has the drawable, the bridge is notified during this
        // call, before the pid is returned to the caller. Otherwise the bridge is called back when
        // the async load finishes.
        if(theBitmap != null){
            bridge.onImageLoaded(((BitmapDrawable)theBitmap).getBitmap(),url);
        }
        return pid;
    }

    String createThumbnailImage(String imagePath, int maxImageSize, int padding) {
        String resizedImagePath;
        if (imagePath == null) {
            resizedImagePath = "";
        } else {
            // The output path is derived from the input and the sizes, so "/tmp/a.png" with 128
            // and 4 becomes "/tmp/a.png__csmbridgeresized_128_4". An existing file at that path is
            // reused without being regenerated.
            resizedImagePath = String.format(Locale.ENGLISH,"%s__csmbridgeresized_%d_%d",imagePath,maxImageSize,padding);
            boolean fileNotFoundDebug = false;

            FileOutputStream fos = null;
            try {
                File resizedFile = new File(resizedImagePath);
                if(!resizedFile.exists()) {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);
                    if(imageBitmap != null) {
                        // The image is scaled to a maxImageSize by maxImageSize square regardless
                        // of its aspect ratio, then padded. PNG is lossless, so the quality value
                        // of 90 has no effect.
                        Bitmap tempBitmap = Bitmap.createScaledBitmap(imageBitmap, maxImageSize, maxImageSize, false);
                        imageBitmap = BitmapScaler.addPadding(tempBitmap,padding);

                        fos = new FileOutputStream(resizedImagePath);
                        imageBitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 90, fos);
                    } else {
                        // An undecodable source falls back to the original path, as does any
                        // exception in the block. A null imagePath returns "".
                        resizedImagePath = imagePath;
                    }
                }
            } catch (Exception e) {
                fileNotFoundDebug = true;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }

            if (fileNotFoundDebug) {
                resizedImagePath = imagePath;
            }
        }

        return resizedImagePath;
    }

    boolean isSoundEnabled() {
        SettingsStore.getInstance().isSoundEnabled();
        return true;
    }

    void playSound(String audioFileHQ, String audioFileLQ) {
        String hqPath = AudioPaths.audioPath(audioFileHQ);
        String lqPath = AudioPaths.audioPath(audioFileLQ);
        if (audioFileLQ == null || audioFileLQ.isEmpty()) {
            // A null or empty low-quality name plays only the high-quality effect, subject to the
            // enabled check. Otherwise both paths go to the fallback call.
            SomethingApplication.getAudioManager().playEffectIfEnabled(hqPath);
        } else {
            SomethingApplication.getAudioManager().playEffectWithFallback(hqPath, lqPath, false);
        }
    }

    void playSound(String audioFile, boolean fromCache, boolean preloadIfMissing) {
        String path = AudioPaths.audioPath(audioFile);
        // With preloadIfMissing the fromCache flag is not used; the effect is played or preloaded
        // instead.
        if (preloadIfMissing) {
            SomethingApplication.getAudioManager().playOrPreloadEffect(path, false);
        } else {
            SomethingApplication.getAudioManager().playEffect(path, fromCache);
        }
    }

    void stopSound(String audioFile) {
        String path = AudioPaths.audioPath(audioFile);
        SomethingApplication.getAudioManager().stopEffectByPath(path);
    }

    void playMusic(String audioFile, boolean fromCache, boolean stopOtherMusic) {
        String path = AudioPaths.audioPath(audioFile);
        SomethingApplication.getAudioManager().playMusic(path, true);
    }

    void stopMusic() {
        SomethingApplication.getAudioManager().stopMusic();
    }

    boolean isOnline() {
        return SomethingApplication.getInstance().isNetworkConnected();
    }

    void statusShow(String iconPath, String statusMessage, int durationMs, int type, float shortDelaySeconds) {
        BitmapDrawable icon = null;

        if (iconPath != null) {
            // Relative icon paths are resolved against the patcher directory, and paths already
            // under it are left alone. A failed load leaves the icon null and the status is shown
            // without it.
            if (!iconPath.startsWith(DependencyManager.getPatcherPath())) {
                iconPath = DependencyManager.getPatcherPath() + iconPath;
            }
            try {
                icon = new BitmapDrawable(getResources(), iconPath);
            } catch (Exception e) {
            }
        }

        // Only the message, icon and short delay reach the runnable; durationMs and type are not
        // passed on.
        runOnUiThread(new StatusShowRunnable(this, statusMessage, icon, shortDelaySeconds));
    }

    public void statusDismiss() {
        this.runOnUiThread(new StatusDismissRunnable(this));
    }

    public void showBanner(String slotName) {
        // The banner is shown only after the tutorial is complete, when the ad manager reports
        // support and the ads SDK has started. Otherwise the call is a no-op.
        if (SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard") && SMAdManager.isSupported() && MeldelixAdsManager.wasStarted()) {
            runOnUiThread(new ShowBannerRunnable(this, slotName));
        }
    }

    public void hideBanner() {
        runOnUiThread(new HideBannerRunnable(this));
    }

    public void prepareInterstitial() {
        runOnUiThread(new PrepareInterstitialRunnable(this));
    }

    String getTrackingPage() {
        return AnalyticsTracker.getInstance().getCurrentPage();
    }

    void setTrackingPage(String page) {
        AnalyticsTracker.getInstance().setCurrentPage(page);
    }

    void trackAction(String key, int score) {
        // The key is split on "/" into path parts, so "draw/undo" is logged as ["draw", "undo"].
        String[] keyParts = key.split("/");
        AnalyticsTracker.getInstance().logGameAction(keyParts, score);
    }

    void track(String key, int value) {
        // The first part becomes the event name and the rest its sub-key. For example,
        // "guess/correct/first" becomes "guess" with ["correct", "first"], and the count is
        // attributed to the current guess challenge's milestone. A key with no "/" gives an empty
        // sub-key.
        String[] keyParts = key.split("/");
        String[] subKey = new String[keyParts.length-1];
        System.arraycopy(keyParts,1,subKey,0,keyParts.length-1);

        String milestone = SomethingApplication.getDataManager().getGuessChallengeModel().getMilestoneForCurrentGuessChallenge();
        AnalyticsTracker.getInstance().logCountAttributed(keyParts[0], subKey, milestone, value);
    }

    void beginPerformanceLog(String key) {
        AnalyticsTracker.getInstance().recordEventStart(key);
    }

    void completePerformanceLog(String key, String pathParts) {
        String[] pathList = pathParts.split("/");
        AnalyticsTracker.getInstance().queuePerfEvent(key, pathList);

        // Finishing the "GameController/processGameUrl" timing also counts as the board having
        // loaded, which closes the create_game and loading_game paths.
        if ("GameController/processGameUrl".equals(key)) {
            onGameBoardLoaded();
        }
    }

    void onGameBoardLoaded() {
        AnalyticsTracker.getInstance().logPerfPath("create_game");
        AnalyticsTracker.getInstance().logPerfPath("loading_game");
    }

    boolean toggleLikeForFeedItem(String itemUrl) {
        boolean result = false;
        final String decodedUrl = GameStringUtils.decodeUrl(itemUrl);
        SMFeedItemVO item = SMFeedCacheRegistry.getInstance().getCachedFeedItem(decodedUrl);
        if (item != null) {
            // An uncached item yields false without any like being sent.
            result = SMLikeItemVO.likeFeedItem(item, "drawingPlayback");
        }
        return result;
    }

    boolean setLiked(String feedType, String feedId, String userId) {
        boolean result = false;
        try {
            // A feed id that is not a valid long, such as "abc", is swallowed and returns false.
            long feedLong = Long.parseLong(feedId);
            result = SMLikeItemVO.likeFeed(feedType, feedLong, userId, "guessPlayback");
        } catch(NumberFormatException e) {}

        return result;
    }

    void showFeedSharingOptions(String feedItemUrl) {
        final String decodedFeedItemUrl = GameStringUtils.decodeUrl(feedItemUrl);
        // Remembered so that a deletion event for this same item closes the board through
        // onFeedItemDeleted.
        this.mFeedItemUri = decodedFeedItemUrl;
        this.runOnUiThread(new FeedSharingOptionsRunnable(this, decodedFeedItemUrl));
    }

    String getRuntimeModelStringForKey(String key) {
        return MapUtils.getString(DependencyManager.getInstance().getValuesFromSetup(),key,"");
    }

    int getRuntimeModelIntForKey(String key) {
        // Only this lookup strips a leading "values." (7 characters), so "values.maxInk" is read
        // as "maxInk". A missing key gives 0.
        if (key.startsWith("values.")) {
            key = key.substring(7);
        }
        return MapUtils.getInt(DependencyManager.getInstance().getValuesFromSetup(),key, 0);
    }

    boolean getRuntimeModelBoolForKey(String key, boolean defaultValue) {
        return MapUtils.getBoolean(DependencyManager.getInstance().getValuesFromSetup(), key, defaultValue);
    }

    String getPromotedInkPack(int categoryUid) {
        SMShopModel shopModel = SomethingApplication.getDataManager().getShopModel();

        SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();
        SMShopFilter filter = new SMShopFilter();
        // Candidates are visible products of type id 7 in the given category.
        filter.categories = Arrays.asList(categoryUid);
        filter.types = Arrays.asList(7);
        filter.hidden = 0;
        List<SMShopProductVO> products = shopModel.getProductsForFilter(filter);
        String data = "";

        // Return the first product in the group that the user
        // doesn't already have
        for (SMShopProductVO vo : products) {
            if (inventoryModel.getItemForProduct(vo) == null) {
                data = JsonHelper.toJson(vo);
                break;
            }
        }
        return data;
    }

    String getInksForPack(String packProductKey) {
        SMShopModel shopModel = SomethingApplication.getDataManager().getShopModel();
        SMShopProductVO inkPack = shopModel.getProductByKey(packProductKey);
        String data = "[]";
        if (inkPack != null) {
            SMGrantVO grant = inkPack.acquireGrant;
            if (grant != null) {
                List<SMShopProductVO> inkList = new ArrayList<SMShopProductVO>();
                // Walks the currency keys granted by the pack and keeps only those resolving to
                // products of type id 6. An unknown pack or a pack without a grant gives "[]", and
                // a grant with no matches gives an empty JSON list.
                for (String productKey : grant.getAllCurrencyKeys()) {
                    SMShopProductVO inkProduct = shopModel.getProductByKey(productKey);
                    if (inkProduct != null) {
                        if (inkProduct.typeId == 6) {
                            inkList.add(inkProduct);
                        }
                    }
                }
                data = JsonHelper.toJson(inkList);
            }
        }
        return data;
    }

    String getWordListPath(String wordListId) {
        return SomethingApplication.getDataManager().getWordListModel().getWordListPath(wordListId);
    }

    String getToolConfiguration() {
        DependencyManager patcher = DependencyManager.getInstance();
        return patcher.getDrawingToolsJson();
    }

    String getVeryShortStringValue(int value) {
        return NumberFormatUtils.formatCompact(value);
    }

    String getLocalizedString(String key, String default_) {
        String result = LanguageManager.getInstance().getLocalizedString(key, default_);
        // Each localization helper falls back to the caller's default when the language manager
        // returns null.
        return (result != null) ? result : default_;
    }

    String formatLocalizedStringWithName(String key, String default_, String paramName, String name) {
        String transformedName = LanguageManager.getInstance().toLanguageKey(name, true);
        Map<String, Object> params = new HashMap<String, Object>();
        // When the name cannot be turned into a language key, the parameter is left out and the
        // string is formatted without it.
        if (transformedName != null) {
            params.put(paramName, transformedName);
        }
        String result = LanguageManager.getInstance().getFormattedString(key, default_, params);
        return (result != null) ? result : default_;
    }

    String formatLocalizedStringWithInt(String key, String default_, String paramName, String paramRange, int value) {
        // The plural form is chosen from the value. It is passed under paramRange + ",count" (for
        // example "inks,count") along with "number". When no plural form exists, params stay null.
        String quantity = LanguageManager.getInstance().getPluralString(key, paramName, value, null);
        Map<String, Object> params = null;
        if (quantity != null) {
            params = new HashMap<String, Object>();
            params.put(paramRange+",count", quantity);
            params.put("number", value);
        }
        String result = LanguageManager.getInstance().getFormattedString(key, default_, params);
        return (result != null) ? result : default_;
    }

    String formatLocalizedStringWithTwoStrings(String key, String default_, String firstParamName, String firstValue, String secondParamName, String secondValue) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(firstParamName, firstValue);
        params.put(secondParamName, secondValue);
        String result = LanguageManager.getInstance().getFormattedString(key, default_, params);
        return (result != null) ? result : default_;
    }

    String formatLocalizedStringWithTwoInts(String key, String default_, String firstParamName, int firstValue, String secondParamName, int secondValue) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(firstParamName, firstValue);
        params.put(secondParamName, secondValue);
        String result = LanguageManager.getInstance().getFormattedString(key, default_, params);
        return (result != null) ? result : default_;
    }

    String formatLocalizedStringWithThreeInts(String key, String default_, String firstParamName, int firstValue, String secondParamName, int secondValue, String thirdParamName, int thirdValue) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(firstParamName, firstValue);
        params.put(secondParamName, secondValue);
        params.put(thirdParamName, thirdValue);
        String result = LanguageManager.getInstance().getFormattedString(key, default_, params);
        return (result != null) ? result : default_;
    }

    String getStringPropertyForUser(String userId, String key) {
        return SomethingApplication.getDataManager().getUserPropertiesModel(userId).getString(key, "");
    }

    int getIntPropertyForUser(String userId, String key) {
        return SomethingApplication.getDataManager().getUserPropertiesModel(userId).getInteger(key, 0);
    }

    void setStringPropertyForCurrentUser(String value, String key) {
        SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId()).setString(key, value);
    }

    void setIntPropertyForCurrentUser(String value, int key) {
        SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId()).setInteger(key, value);
    }

    void incrementIntPropertyForCurrentUser(String key, int value) {
        // Increment, maximize and minimize all wrap the key and value in a property object and
        // leave the combining rule to the current user's properties model.
        SMUserPropertyVO property = SMUserPropertyVO.propertyWithKey(key, value);
        SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId()).incrementProperty(property);
    }

    void maximizeIntPropertyForCurrentUser(String key, int value) {
        SMUserPropertyVO property = SMUserPropertyVO.propertyWithKey(key, value);
        SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId()).maximizeProperty(property);
    }

    void minimizeIntPropertyForCurrentUser(String key, int value) {
        SMUserPropertyVO property = SMUserPropertyVO.propertyWithKey(key, value);
        SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId()).minimizeProperty(property);
    }

    String getTempWritablePath() {
        return DependencyManager.getTempWritablePath();
    }

    String getPatcherPath() {
        return DependencyManager.getPatcherPath();
    }

    double getServerTimeNow() {
        ServerTimer sharedInstance = ServerTimer.getInstance();
        return sharedInstance.getServerTime();
    }

    @Override
    protected InterstitialAd createZadeInterstitial() {
        // The activity is passed twice, as the context and as the fullscreen listener that
        // receives onCached.
        return SMAdManager.createInterstitialAd(INTERSTITIAL_AD_ZONE, this, this);
    }

    @Override
    protected String getZadeInterstitialSlotName() {
        return SMAdManager.getInstance().getAdUnitId(AdType.interstitial, INTERSTITIAL_AD_ZONE);
    }

    public void onCached() {

    }

    void writeDataToDiskAsync(byte[] buffer, String path) {
        Log.i(LOG_TAG, "Writing drawing data to " + path);

        try {
            // Writes on the calling thread and overwrites any existing file at the path. Failures
            // are logged at debug level and swallowed, so the caller gets no signal.
            FileOutputStream fos = new FileOutputStream(new File(path));
            fos.write(buffer);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG, e.toString());
        } catch (IOException e) {
            Log.d(LOG_TAG, e.toString());
        }
    }

    void deleteFromDiskAsync(String path) {
        Log.i(LOG_TAG, "Deleting drawing data from " + path);

        try {
            // File.delete reports failure, such as a missing file, by returning false rather than
            // throwing, and that result is ignored here.
            new File(path).delete();
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
        }
    }

    boolean isFollowingUser(String userId) {
        SMFolloweeModel followModel = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
        // Answers from the cached follow state only. With no followee model for the current user,
        // this returns false and followUser does nothing.
        if (followModel != null) {
            return followModel.isFollowingCached(userId);
        }
        return false;
    }

    void followUser(String userId) {
        SMFolloweeModel followModel = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
        if (followModel != null) {
            followModel.followUser(userId);
        }
    }
}
