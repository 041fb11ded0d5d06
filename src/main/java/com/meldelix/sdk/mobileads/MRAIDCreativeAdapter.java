package com.meldelix.sdk.mobileads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.AdVolumeSettings;
import com.meldelix.sdk.zap.model.AdContent;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.mraid.MRAIDContent;
import com.meldelix.sdk.zap.mraid.MRAIDDelegate;
import com.meldelix.sdk.zap.mraid.MRAIDWebView;
import com.meldelix.sdk.zap.mraid.util.MRAIDBaseDelegate;
import com.meldelix.sdk.zap.video.ZAPVideoView;
import com.meldelix.sdk.zap.video.ZAPVideoViewDelegate;

import java.util.Map;

import org.json.JSONObject;

/**
 * A CreativeAdapter for showing MRAID HTML creatives. The HTML is shown in an
 * MRAIDWebView.
 *
 * When expanding a creative we move the MRAIDWebView into a full screen
 * AdContainer provided by an InterstitialActivity. When the expanded state is
 * closed a new in-line MRAIDWebView is created and shown in the original
 * AdContainer.
 *
 * An MRAID creative opened through openMRAID() uses an 'Interstitial'
 * placement, otherwise the placement type given at construction is used.
 */
class MRAIDCreativeAdapter
        extends BaseCreativeAdapter
        implements InterstitialAdContainerDelegate, ZAPVideoViewDelegate {
    private static final String LOG_TAG = MRAIDCreativeAdapter.class.getSimpleName();
    private static final int MAX_SHORT_TOAST_DURATION = 2;

    // Context whose base is switched between the in-line and full-screen containers
    protected MutableContextWrapper mContext;

    // The MRAIDWebView in use. Re-created upon openMRAID() and when collapsing
    protected MRAIDWebView mWebView;

    // The full screen ad container
    private AdContainer mExpandedAdContainer;

    // A reference to the MRAIDContent that we will use to construct a
    // MRAIDWebView
    protected MRAIDContent mMRAIDContent;

    // Video view support
    private AdsVideoView mVideoView;
    private MRAIDDelegate.PlayVideoCallback mVideoCompleteCallback;

    // Volume handling while expanded
    private AdVolumeSettings mVolumeSettings;

    // The placement type affects how we paint the HTML experience
    private final MRAIDWebView.PlacementType mPlacementType;

    // Fullscreen Interstitial support
    final InterstitialAdContainerDelegateProvider$InterstitialAdContainerDelegateId mInterstitialContainerDelegateId;

    // Custom Close Button support
    private boolean mUseCustomClose = false;

    // In-Line and Full-screen support
    boolean mIsExpanded = false;
    boolean mLoadComplete = false;

    // Resume/Pause state support
    private boolean mIsPaused;

    /**
     * Construct a new MRAIDCreativeAdapter that handles HTML.
     */
    MRAIDCreativeAdapter(LineItem item, MRAIDWebView.PlacementType placementType, CreativeAdapterDelegate delegate,
            AdReportService reportService, AdConfiguration adConfiguration, AdContent content) {
        super(item, delegate, reportService, adConfiguration, content);
        mPlacementType = placementType;
        mIsPaused = false;
        // Registers this adapter so InterstitialActivity can find it again by the id passed as the
        // "DELEGATE_ID" extra; destroyAd() releases the registration.
        mInterstitialContainerDelegateId = InterstitialAdContainerDelegateProvider.onDelegateCreated(this);
    }

    MRAIDCreativeAdapter(LineItem item, MRAIDWebView.PlacementType placementType, CreativeAdapterDelegate delegate,
            AdReportService reportService, AdConfiguration adConfiguration) {
        this(item, placementType, delegate, reportService, adConfiguration, null);
    }

    //
    // CreativeAdapter Methods
    //

    @Override
    public void loadAd(Activity activity) {
        // The wrapper lets showAd() and the expand/collapse paths retarget every view built on it
        // to whichever container's context is current, without rebuilding those views.
        mContext = new MutableContextWrapper(activity);
        mVolumeSettings = new AdVolumeSettings(activity);
        mWebView = new MRAIDWebView(mContext, new MRAIDCreativeAdapterMRAIDDelegate(this));
        mWebView.setMRAIDInternalEnabled(supportsInternalFeatures());
        mWebView.setPlacementType(mPlacementType);
        // The parsed content is kept so handleCloseExpanded() can reload the same creative into a
        // fresh in-line web view.
        mMRAIDContent = MRAIDContent.createFromAdContent(mContent);
        mWebView.loadMRAIDContent(mMRAIDContent);
    }

    protected FacebookDelegate getFacebookDelegate() {
        return null;
    }

    protected boolean supportsInternalFeatures() {
        return false;
    }

    @Override
    public void showAd(AdContainer adContainer) {
        mContainer = adContainer;
        // Views created on mContext now resolve against the container that shows them.
        mContext.setBaseContext(adContainer.getContext());
        updateCloseButton();
        mContainer.showAd(mWebView);
        if (mVideoView != null) {
            // A video started before the container existed is attached here as an overlay.
            mContainer.showAdOverlayCentred(mVideoView);
        }
    }

    @Override
    public void requestClose() {
        handleClose();
    }

    /**
     * Releases the in-line web view, the video view and the interstitial
     * delegate registration. Ignored while the ad is expanded.
     */
    @Override
    public void destroyAd() {
        // While expanded the web view lives in the full-screen container; tearing it down here
        // would leave that activity with a destroyed view.
        if (mIsExpanded) {
            // Ignore the destroyAd() call if we are expanded.
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Ignoring request to destroyAd() because we are expanded");
            }
            return;
        }

        super.destroyAd();

        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        if (mVideoView != null) {
            mVideoView.stop();
            mVideoView = null;
        }

        mExpandedAdContainer = null;
        mContainer = null;
        // Unregisters the id so a later InterstitialActivity can no longer reach this adapter.
        InterstitialAdContainerDelegateProvider.onDelegateDestroyed(mInterstitialContainerDelegateId);
    }

    @Override
    public boolean isSafeToRotate() {
        // Rotating would recreate the full-screen activity while the web view is parented there.
        return !mIsExpanded;
    }

    //
    // AdContainer Events
    //

    @Override
    public void onAdVisible() {
        resumeViews();
    }

    @Override
    public void onAdHidden() {
        onAdHidden(false);
    }

    /**
     * When expanded, hiding the in-line container must not pause the web view that is on screen
     * full screen; forcePause overrides this.
     */
    private void onAdHidden(boolean forcePause) {
        // If we are not expanded then pause the creative
        if (!mIsExpanded || forcePause) {
            pauseViews();
        }
    }

    @Override
    public void onCloseAllowedChanged() {
        updateCloseButton();
    }

    @Override
    public void showToast(String message, int length) {
        if (length > 0) {
            // A length above 2 gives LENGTH_LONG and 1 or 2 gives LENGTH_SHORT; zero or negative
            // shows nothing. mWebView must be non-null here.
            Toast toast = Toast.makeText(mWebView.getContext(), message,
                    length > MAX_SHORT_TOAST_DURATION ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            toast.show();
        }
    }

    /*
     * API for Activity to resume the ad when the view becomes active again.
     */
    @SuppressLint("NewApi")
    private void resumeViews() {
        // The flag records state only; onResume() and start() run on every call either way.
        if (mIsPaused) {
            mIsPaused = false;
        }
        if (mWebView != null) {
            mWebView.onResume();
        }
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    /*
     * API for Activity to pause the ad when the view becomes inactive.
     */
    @SuppressLint("NewApi")
    private void pauseViews() {
        if (!mIsPaused) {
            mIsPaused = true;
        }
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    //
    // In-line/Full-screen Methods
    //

    /**
     * Handle a close event on a full-screen ad container.
     */
    final void handleCloseExpanded() {
        // Removing the web view and creating a new one.
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;

        // Close the container
        mExpandedAdContainer.closeAd();
        mExpandedAdContainer = null;
        mIsExpanded = false;
        // Retargets the shared context to the in-line container before the replacement web view is
        // built on it.
        mContext.setBaseContext(mContainer.getContext());
        // Undoes the volume that onAdContainerCreated() applied for the expanded state.
        mVolumeSettings.restoreVolume();

        // Creating a new Webview for in-line operations.
        mWebView = new MRAIDWebView(mContext, new MRAIDCreativeAdapterMRAIDDelegate(this));
        mWebView.setMRAIDInternalEnabled(supportsInternalFeatures());
        mWebView.setPlacementType(mPlacementType);
        // The original placement type is restored, even after openMRAID() used Interstitial.
        mWebView.loadMRAIDContent(mMRAIDContent);


        // Present back to the original AdContainer
        mContainer.showAd(mWebView);
    }

    //
    // InterstitialAdContainerDelegate Methods
    //

    /**
     * Receives the full-screen AdContainer for us to use.
     *
     * @param adContainer the full-screen AdContainer.
     */
    @Override
    public void onAdContainerCreated(AdContainer adContainer) {
        mExpandedAdContainer = adContainer;
        // The web view moves into the full-screen activity, so its context base has to follow.
        mContext.setBaseContext(mExpandedAdContainer.getContext());
        mVolumeSettings.setDesiredVolume(mDelegate.getVolumeForAd());
        mExpandedAdContainer.showAd(mWebView);
        if (!mUseCustomClose) {
            // Here the close button depends only on mUseCustomClose, unlike updateCloseButton(),
            // which also checks isCloseAllowed().
            mExpandedAdContainer.showCloseButton();
        } else {
            mExpandedAdContainer.hideCloseButton();
        }
    }

    @Override
    public void onUserRequestedClose(AdContainer adContainer) {
        handleCloseExpanded();
    }

    @Override
    public void onAdContainerDestroyed(AdContainer adContainer) {
        // Only the container this adapter is showing in counts; events from any other container
        // are ignored.
        if (mExpandedAdContainer == adContainer) {
            handleCloseExpanded();
        }
    }

    @Override
    public void onAdContainerVisible(AdContainer adContainer) {
        if (mExpandedAdContainer == adContainer) {
            onAdVisible();
        }
    }

    @Override
    public void onAdContainerHidden(AdContainer adContainer) {
        if (mExpandedAdContainer == adContainer) {
            onAdHidden(true);
        }
    }

    //
    // MRAIDDelegate Methods
    //

    /**
     * Set the useCustomClose method.
     */
    final void setUseCustomClose(boolean useCustomClose) {
        mUseCustomClose = useCustomClose;
        updateCloseButton();
    }

    /**
     * Update the Container close button to reflect 'mUseCustomClose'
     */
    private void updateCloseButton() {
        if (mContainer != null) {
            // The close button is shown only when the creative has not asked for its own close
            // button and the delegate allows closing; a null delegate counts as allowing it.
            if (mUseCustomClose || (mDelegate != null && !mDelegate.isCloseAllowed())) {
                mContainer.hideCloseButton();
            } else {
                mContainer.showCloseButton();
            }
        }
    }

    /**
     * Request to close is ignored if we are an in-line ad (we only close here
     * if we are fullscreen), otherwise we forward the close request to the delegate.
     */
    protected void handleClose() {
        // An in-line ad only collapses from the expanded state; otherwise a close while in-line
        // does nothing. Other placement types ask the delegate to close the whole ad.
        if (mPlacementType == MRAIDWebView.PlacementType.Inline) {
            if (mIsExpanded) {
                handleCloseExpanded();
            }
        } else {
            close();
        }
    }

    private void close() {
        if (mDelegate != null) {
            mDelegate.onCreativeAdapterRequestClose(this);
        }
    }

    final void playVideo(String videoUrl, MRAIDDelegate.PlayVideoCallback callback) {
        if (mVideoView != null) {
            // Starting a new video replaces any video already playing, so the old overlay is
            // removed first.
            if (mContainer != null) {
                mContainer.hideOverlay(mVideoView);
            }
            mVideoView.stop();
        }

        // This assumes at least one AdContent; an empty list throws. TIMER and "Visit Site" are
        // the values used when the content or the localized copy is missing.
        AdContent content = mAd.getAdContents().get(0);
        AdContent.ProgressType progressType = AdContent.ProgressType.TIMER;
        boolean clickThruEnabled = mAd.isClickThroughEnabled();
        String visitSiteCopy = "Visit Site";
        if (content != null) {
            progressType = content.getVideoProgressType();
        }
        String visitSite = mAd.getWatchToEarnLocalizedValue(visitSiteCopy);
        if (!TextUtils.isEmpty(visitSite)) {
            visitSiteCopy = visitSite;
        }
        mVideoView = new AdsVideoView(mWebView.getContext(), this, Uri.parse(videoUrl),
                progressType, clickThruEnabled, visitSiteCopy);
        mVideoCompleteCallback = callback;
        if (mContainer != null) {
            mContainer.showAdOverlayCentred(mVideoView);
        }
        // The web view is hidden, not removed, so hideVideoView() can show it again.
        mWebView.setVisibility(View.INVISIBLE);
    }

    private void hideVideoView(boolean succeeded, String errorMessage) {
        if (mContainer != null) {
            mContainer.hideOverlay(mVideoView);
        }
        mWebView.setVisibility(View.VISIBLE);
        mVideoView = null;
        if (mVideoCompleteCallback != null) {
            // The callback is cleared after use so it fires at most once per playVideo().
            mVideoCompleteCallback.onComplete(succeeded, errorMessage);
            mVideoCompleteCallback = null;
        }
    }

    //
    // ZAPVideoViewDelegate methods
    //
    @Override
    public void onVideoDidLoad(ZAPVideoView videoView) {
        // no-op
    }

    @Override
    public void onVideoFailedToLoad(ZAPVideoView videoView) {
        // Events from a video that has already been replaced are ignored.
        if (videoView == mVideoView) {
            hideVideoView(false, "Error, failed to load the video");
        }
    }

    @Override
    public void onVideoDidComplete(ZAPVideoView videoView) {
        if (videoView == mVideoView) {
            hideVideoView(true, null);
        }
    }

    @Override
    public void onRedirectRequested(ZAPVideoView videoView) {
        if (mAd.shouldCloseOnClickthrough()) {
            videoView.stop();

            // The expanded container is closed only while expanded. That close leads on to
            // onAdContainerDestroyed() and the collapse.
            if (mExpandedAdContainer != null) {
                if (mIsExpanded) {
                    mExpandedAdContainer.closeAd();
                }
            }
        }

        if (mDelegate != null) {
            String clickURL = mAd.getRedirectURL();
            if (clickURL != null) {
                // A click is reported only when the delegate says it opened the URL, but
                // onClickedAd() fires either way.
                if (mDelegate.openURL(clickURL)) {
                    mReportService.reportClick(mAd, clickURL);
                }
            }
            mDelegate.onClickedAd(this);
        }
    }

    @Override
    public void videoReportQuartile(int quartile) {
        mReportService.reportQuartile(mAd, quartile);
    }

    @Override
    public void videoReportStop(long timePlayedMilliseconds, long totalTimeMilliseconds) {
        mReportService.reportStop(mAd, timePlayedMilliseconds, totalTimeMilliseconds);
    }

    @Override
    public void doExplicitClick() {
        openWithUrl(mAd.getRedirectURL(), false);
    }

    /**
     * Opens the url through the delegate, optionally reports the click and
     * notifies the delegate of the onClickedAd() event.
     */
    protected void openWithUrl(String url, boolean shouldReport) {
        if (mDelegate != null) {
            mDelegate.openURL(url);

            // When we use open we close (only applicable for expanded).
            if (mExpandedAdContainer != null) {
                if (mIsExpanded && mAd.shouldCloseOnClickthrough()) {
                    mExpandedAdContainer.closeAd();
                }
            }
            if (shouldReport) {
                mReportService.reportClick(mAd, url);
            }

            mDelegate.onClickedAd(this);
        }
    }

    /**
     * A MRAIDWebView.Delegate specific to our Creative Adapter. You can safely
     * ignore the 'controller' because we control the only MRAIDWebView and the
     * creative adapter knows which MRAIDWebView is attached.
     */
    static class MRAIDCreativeAdapterMRAIDDelegate
            extends MRAIDBaseDelegate {
        final MRAIDCreativeAdapter adapter;

        MRAIDCreativeAdapterMRAIDDelegate(MRAIDCreativeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onLoaded(MRAIDWebView webView) {
            // mLoadComplete makes sure the delegate hears at most one load outcome, even though
            // each re-created web view reports loading again.
            if (adapter.mDelegate != null && !adapter.mLoadComplete) {
                adapter.mDelegate.onLoadedAd(adapter);
            }
            adapter.mLoadComplete = true;
        }

        @Override
        public void onFailedToLoad(MRAIDWebView webView) {
            if (adapter.mDelegate != null && !adapter.mLoadComplete) {
                adapter.mDelegate.onFailedToLoadAd(adapter, "Unable to load MRAID");
            }
            adapter.mLoadComplete = true;
        }

        @Override
        public boolean showView(MRAIDWebView controller, View view) {
            if (adapter.mContainer != null) {
                // hide the MRAID webview
                adapter.mWebView.setVisibility(View.GONE);

                // show a new child view
                adapter.mContainer.showAdOverlayCentred(view);
                return true;
            }
            return false;
        }

        @Override
        public void hideView(MRAIDWebView controller, View view) {
            if (adapter.mContainer != null) {
                adapter.mContainer.hideOverlay(view);

                // show the MRAID webview again
                adapter.mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void close(MRAIDWebView controller) {
            adapter.handleClose();
        }

        @Override
        public void collapse(MRAIDWebView controller) {
            adapter.handleCloseExpanded();
        }

        @Override
        public boolean expand(MRAIDWebView controller) {
            if (adapter.mContainer != null) {
                ViewGroup parent = (ViewGroup) adapter.mWebView.getParent();
                // getParent() is assumed non-null here; the web view must already be attached to
                // mContainer.
                parent.removeView(adapter.mWebView);
                // The flag is set before the activity starts, so destroyAd() and rotation are
                // blocked while the interstitial comes up.
                adapter.mIsExpanded = true;
                Intent startActivity = new Intent(adapter.mContext, InterstitialActivity.class);
                startActivity.putExtra("DELEGATE_ID", adapter.mInterstitialContainerDelegateId.getId());
                adapter.mContext.startActivity(startActivity);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void useCustomClose(MRAIDWebView controller, boolean useCustomClose) {
            adapter.setUseCustomClose(useCustomClose);
        }

        @Override
        public void credit(MRAIDWebView controller, String provider, String payload) {
            if (!TextUtils.isEmpty(provider) && !TextUtils.isEmpty(payload)) {
                adapter.mAd.getIncentivizedCredit().updateProviderPayload(provider, payload);
            }
            if (adapter.mDelegate != null) {
                adapter.mDelegate.onIncentivizedAdCredit();
            }
        }

        @Override
        public void report(MRAIDWebView controller, String eventType, JSONObject eventParameters) {
            adapter.mReportService.report(adapter.mAd, eventType, eventParameters);
        }

        @Override
        public boolean showFacebookRequestDialog(Map<String, String> params,
                MRAIDDelegate.FacebookRequestDialogCallback callback) {
            FacebookDelegate delegate = adapter.getFacebookDelegate();
            if (delegate != null) {
                delegate.showRequestDialog(adapter.mContext, params, callback);
            }
            // Returns true even when there is no FacebookDelegate, in which case the callback is
            // never invoked.
            return true;
        }

        @Override
        public com.meldelix.sdk.zap.mraid.MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView mraidWebView) {
            boolean supportsFacebookSDK = adapter.getFacebookDelegate() != null;
            return new com.meldelix.sdk.zap.mraid.MRAIDSupportedFeatures(adapter.mContext, supportsFacebookSDK);
        }

        @Override
        public void openMRAID(MRAIDWebView controller, String url) {
            if (adapter.mContainer != null) {
                // We are expanding
                adapter.mIsExpanded = true;
                // Removing the current web view and creating a new one.
                ViewGroup parent = (ViewGroup) adapter.mWebView.getParent();
                parent.removeView(adapter.mWebView);
                adapter.mWebView.removeAllViews();
                adapter.mWebView.destroy();
                adapter.mWebView = null;
                // The new view is built on mContext, whose base becomes the full-screen container
                // in onAdContainerCreated().
                adapter.mWebView = new MRAIDWebView(adapter.mContext, new MRAIDCreativeAdapterMRAIDDelegate(adapter));
                adapter.mWebView.setMRAIDInternalEnabled(adapter.supportsInternalFeatures());
                adapter.mWebView.setPlacementType(MRAIDWebView.PlacementType.Interstitial);
                adapter.mWebView
                        .loadMRAIDContent(new MRAIDContent(url,
                                null));
                Intent startActivity = new Intent(adapter.mContext, InterstitialActivity.class);
                startActivity.putExtra("DELEGATE_ID", adapter.mInterstitialContainerDelegateId.getId());
                adapter.mContext.startActivity(startActivity);
            }
        }

        @Override
        public void openURL(MRAIDWebView controller, String url) {
            adapter.openWithUrl(url, true);
        }

        @Override
        public boolean playVideo(MRAIDWebView controller, String url, MRAIDDelegate.PlayVideoCallback callback) {
            adapter.playVideo(url, callback);
            return true;
        }

        @Override
        public void proceed(MRAIDWebView controller) {
            if (adapter.mDelegate != null) {
                adapter.mDelegate.handleSerialW2EProceed();
            }
        }
    }
}
