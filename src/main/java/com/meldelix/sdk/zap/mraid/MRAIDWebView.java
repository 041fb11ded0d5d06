/*
 * Hosts MRAID ad content in a WebView and keeps the MRAID view, viewable and placement states in
 * step with the page through MRAIDBridge. loadMRAIDContent loads content asynchronously, and
 * onLoadedMRAIDContent pushes it into the page. onPageFinished, reached through
 * MRAIDWebViewClient, then announces the state to the page. Readiness is tracked with flags: the
 * page must finish and, when MRAID extensions are on, onStart must also be called before the
 * delegate gets onLoaded. clearView loads about:blank and marks the view as clearing, so content
 * whose load completes meanwhile is held in mLoadedContent and applied once the blank page
 * finishes.
 */
package com.meldelix.sdk.zap.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.sdk.zap.execution.CompletionBlock;
import com.meldelix.sdk.zap.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.mraid.util.MRAIDDefaultCache;

import java.util.concurrent.Executor;

@SuppressLint({"ViewConstructor", "NewApi"})
public class MRAIDWebView extends WebView
{
    public static final String MRAID_VERSION = "1.0";

    private final MRAIDWebViewClient mClient;
    private final MRAIDWebChromeClient mChromeClient;
    private final MRAIDBridge mBridge;
    private final MRAIDDelegate mDelegate;
    private final MRAIDCache mCache;

    // These readiness flags are true while nothing is pending; onLoadedMRAIDContent sets all three
    // to false for new content, and onPageFinished, onStart and onFailedToStart set them back.
    private boolean mIsPageLoadComplete;
    private boolean mIsStartComplete;
    private boolean mOnStartWasCalled;

    private LineItem mLineItem;
    private MRAIDContent mContent;
    // Last content delivered by a load completion, stored even while clearing so onPageFinished
    // can apply it after about:blank.
    MRAIDContent mLoadedContent;

    private Viewable mViewableState;
    private ViewState mViewState;
    private PlacementType mPlacementType;

    // True from clearView until the about:blank page finishes; while set, load completions are
    // stored instead of applied.
    boolean mIsClearing;
    private boolean mIsPaused;
    private boolean mAttachedToWindow;
    private boolean mTransparentBackground;

    private static final String LOG_TAG = MRAIDWebView.class.getSimpleName();

    public MRAIDWebView(Context context, MRAIDDelegate delegate)
    {
        this(context, delegate, new MRAIDDefaultCache());
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public MRAIDWebView(Context context, MRAIDDelegate delegate, MRAIDCache cache)
    {
        super(context);

        this.mClient = new MRAIDWebViewClient();
        this.mChromeClient = new MRAIDWebChromeClient(this);
        this.mBridge = new MRAIDBridge(this);

        // Starting with every flag true means no onLoaded or failure report can fire before
        // content has been loaded.
        this.mIsPageLoadComplete = true;
        this.mIsStartComplete = true;
        this.mOnStartWasCalled = true;

        this.mLineItem = null;
        this.mContent = null;
        this.mLoadedContent = null;

        this.mViewableState = Viewable.Invisible;
        this.mViewState = ViewState.Loading;
        this.mPlacementType = PlacementType.Interstitial;

        this.mIsClearing = false;
        this.mIsPaused = false;
        this.mAttachedToWindow = false;
        this.mTransparentBackground = false;

        // A null delegate throws NullPointerException; the cache is stored as given, without a
        // check.
        if (delegate == null)
        {
            throw new NullPointerException("delegate == null");
        }
        else
        {
            this.mDelegate = delegate;
        }

        this.mCache = cache;

        // The clients are installed through super because this class overrides both setters to
        // only log.
        super.setWebChromeClient(this.mChromeClient);
        super.setWebViewClient(this.mClient);

        this.setBackgroundColor(Color.BLACK);

        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);

        // On API 17 and above, media in the page may start playing without a user gesture.
        if (this.supportsMediaPlaybackRequiresUserGesture())
        {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    public MRAIDWebView.PlacementType getPlacementType()
    {
        return this.mPlacementType;
    }

    public MRAIDWebView.ViewState getViewState()
    {
        return this.mViewState;
    }

    public MRAIDWebView.Viewable getViewableState()
    {
        return this.mViewableState;
    }

    public boolean isJavascriptLoggingEnabled()
    {
        return this.mChromeClient.isJavascriptLoggingEnabled();
    }

    public boolean isMRAIDExtensionEnabled()
    {
        return this.mBridge.isExtensionEnabled();
    }

    public boolean isMRAIDInternalEnabled()
    {
        return this.mBridge.isInternalEnabled();
    }

    public void setLineItem(LineItem lineItem)
    {
        this.mLineItem = lineItem;
    }

    public LineItem getLineItem()
    {
        return this.mLineItem;
    }

    public void setMRAIDInternalEnabled(boolean isEnabled)
    {
        this.mBridge.setInternalEnabled(isEnabled);
    }

    public void setIsJavascriptLoggingEnabled(boolean isEnabled)
    {
        this.mChromeClient.setJavascriptLoggingEnabled(isEnabled);
    }

    public void setPlacementType(PlacementType placementType)
    {
        this.mPlacementType = placementType;
    }

    public void enableTransparentBackground()
    {
        this.mTransparentBackground = true;
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    // Both setters only log an error and keep the clients from the constructor, which route
    // page-finish, error and URL callbacks back into this view.
    @Override
    public void setWebChromeClient(WebChromeClient client)
    {
        Log.e(LOG_TAG, "Replacing MRAIDWebChromeClient is not supported");
    }

    @Override
    public void setWebViewClient(WebViewClient client)
    {
        Log.e(LOG_TAG, "Replacing MRAIDWebViewClient is not supported");
    }

    @Override
    public void clearView()
    {
        // Reset state.
        this.mBridge.setReady(false);
        // Dropping mContent makes a stale load completion fail the identity check in
        // onLoadedMRAIDContent unless new content is set after this call.
        this.mContent = null;
        // Flags go back to true so the discarded page produces no onLoaded or failure report.
        this.mIsPageLoadComplete = true;
        this.mIsStartComplete = true;
        this.mOnStartWasCalled = true;
        this.mChromeClient.onHideCustomView();

        // Load about:blank, then clear the content.
        this.mIsClearing = true;
        // onPageFinished for this blank page resets mIsClearing and then applies mLoadedContent,
        // if any.
        this.loadUrl("about:blank");

        // Clear cached elements.
        this.destroyDrawingCache();
        this.clearCache(false);
        this.clearHistory();
    }

    public void loadMRAIDContent(MRAIDContent content)
    {
        this.loadMRAIDContent(ServiceThreadPoolExecutor.getSharedThreadPool(), content);
    }

    public void loadMRAIDContent(final Executor executor, MRAIDContent content)
    {
        // Passing the current content again does nothing, so repeated calls don't reload; content
        // that differs from mContent is dereferenced, so it must not be null.
        if (content != this.mContent)
        {
            this.mContent = content;
            // The completion is applied at once unless a clear is in progress; either way it is
            // saved in mLoadedContent so onPageFinished can apply it after about:blank.
            content.load(executor, new CompletionBlock<MRAIDContent>() {
                public void onComplete(MRAIDContent loadedContent)
                {
                    if (!mIsClearing)
                    {
                        onLoadedMRAIDContent(loadedContent);
                    }
                    mLoadedContent = loadedContent;
                }
            });
        }
    }

    protected void onLoadedMRAIDContent(MRAIDContent content)
    {
        // Ignores completions for content that was replaced or cleared after its load started.
        if (this.mContent == content)
        {
            this.mViewState = ViewState.Loading;
            this.mChromeClient.onHideCustomView();

            // Enable MRAID extensions, if the content requires them.
            this.mBridge.setExtensionEnabled(content.isUsingMRAIDExtensions());

			// Update start boolean
			mIsPageLoadComplete = false;
			mIsStartComplete = false;
			mOnStartWasCalled = false;

            // Load the HTML string
            if (content.getData() != null)
            {
                // The content URL is the base for relative resources; this load ends in
                // onPageFinished, which sends the initial state.
                this.loadDataWithBaseURL(content.getURL(), content.getData(),
                                         content.getMimeType(), content.getEncoding(),
                                         null);
            }
            else
            {
                // Content without data counts as a failure: the view is cleared and the delegate
                // told.
                this.clearView();
                this.mDelegate.onFailedToLoad(this);
            }
        }
    }

    public void onCustomViewHidden()
    {
        this.mChromeClient.onHideCustomView();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause()
    {
        // Guarded so repeated calls pause only once; mIsPaused is set before updateViewableState
        // so the view reports invisible.
        if (!this.mIsPaused)
        {
            this.mIsPaused = true;
            this.updateViewableState();

            // WebView.onPause and onResume are only called on API 11 and above.
            if (this.supportsPause())
            {
                super.onPause();
            }

            this.mChromeClient.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume()
    {
        // Mirrors onPause: acts only when paused, and clears the flag before recomputing
        // viewability.
        if (this.mIsPaused)
        {
            this.mIsPaused = false;
            this.updateViewableState();

            if (this.supportsPause())
            {
                super.onResume();
            }

            this.mChromeClient.onResume();
        }
    }

    @Override
    public void destroy()
    {
        // Clearing first resets the bridge and readiness flags before the WebView is torn down.
        this.clearView();

        super.destroy();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        this.mAttachedToWindow = true;
        this.updateViewableState();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        this.mAttachedToWindow = false;
        this.updateViewableState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        this.updateViewableState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        this.updateViewableState();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        this.updateViewableState();
    }

    protected void updateViewableState()
    {
        // Determine if the view is visible or invisible.
        final Viewable viewableState = this.mAttachedToWindow && !this.mIsPaused && this.getVisibility() == VISIBLE && this.getWindowVisibility() == VISIBLE && this.hasWindowFocus() ? Viewable.Visible : Viewable.Invisible;

        // Send change event, if the state has changed.
        if (viewableState != this.mViewableState)
        {
            this.setViewableState(viewableState);
        }
    }

    protected void setViewState(ViewState viewState)
    {
        // Stores the state and sends it to the page; Default sends {"state": "default"}.
        this.mViewState = viewState;
        this.mBridge.sendChangeEvent(viewState.getJson());
    }

    protected void setViewableState(Viewable viewableState)
    {
        this.mViewableState = viewableState;
        this.mBridge.sendChangeEvent(viewableState.getJson());
    }

    MRAIDBridge getBridge()
    {
        return this.mBridge;
    }

    MRAIDCache getCache()
    {
        return this.mCache;
    }

    MRAIDDelegate getDelegate()
    {
        return this.mDelegate;
    }

    boolean isPageLoadComplete()
    {
        return this.mIsPageLoadComplete;
    }

    void onPageFinished(final String URL)
    {
        // On API 11 to 15 a transparent background switches the view to a software layer after a
        // page finishes.
        if (this.mTransparentBackground && this.supportsLayerType() && requiresSofwareLayerForTransparency())
        {
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // This finish belongs to the about:blank from clearView; content held meanwhile passes the
        // identity check only if loadMRAIDContent set it after the clear.
        if (this.mIsClearing)
        {
            this.mIsClearing = false;
            if (this.mLoadedContent != null)
            {
                this.onLoadedMRAIDContent(this.mLoadedContent);
            }
        }
        else
        {
            // Only the first finish after onLoadedMRAIDContent sends the initial state and ready
            // event; later finishes for the same page go straight to the onStart check.
            if (!this.mIsPageLoadComplete)
            {
                // Update page load boolean to complete
                this.mIsPageLoadComplete = true;

                // Send properties and change events
                this.mBridge.setReady(true);
                this.mBridge.sendExpandedProperties(this.getContext());
                this.setViewState(ViewState.Default);
                this.mBridge.sendChangeEvent(this.mViewableState.getJson());
                this.mBridge.sendChangeEvent(this.mPlacementType.getJson());
                final MRAIDSupportedFeatures supportedFeatures = this.mDelegate.getSupportedFeatures(this);
                this.mBridge.sendChangeEvent(supportedFeatures.getJson());

                // fire ready event
                this.mBridge.sendCommand("fireReadyEvent");
            }

            // if both MRAID extensions and mraidReady were fired, onStart can be called
            if (!this.isMRAIDExtensionEnabled() || this.mOnStartWasCalled)
            {
                // Example with extensions on: if onStart came before the page finished, it only
                // recorded the call, so this call sends onLoaded; if it comes later, onStart sends
                // onLoaded itself.
                this.onStart();
            }
    	}
    }

    void onStart()
    {
        // Sends onLoaded at most once per load, and only after the page finished; the call is
        // recorded either way so onPageFinished can tell it happened.
        if (this.mIsPageLoadComplete && !this.mIsStartComplete)
        {
            this.mDelegate.onLoaded(this);
            this.mIsStartComplete = true;
        }

        this.mOnStartWasCalled = true;
    }

    void onFailedToStart()
    {
        // Reports failure only while page load or start is still pending, then marks both done so
        // a later onStart sends no onLoaded and repeated errors aren't reported again.
        if (!this.mIsPageLoadComplete || !this.mIsStartComplete)
        {
            this.mDelegate.onFailedToLoad(this);
        }

        this.mIsPageLoadComplete = true;
        this.mIsStartComplete = true;
    }

    private boolean supportsMediaPlaybackRequiresUserGesture()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    private boolean supportsLayerType()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean requiresSofwareLayerForTransparency()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    private boolean supportsPause()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public enum Viewable
    {
        Visible(true),
        Invisible(false);

        private String mJsonValue;

        private Viewable(boolean isVisible)
        {
            // Visible yields {"viewable": true}; Invisible yields {"viewable": false}.
            this.mJsonValue = "{\"viewable\": " + Boolean.toString(isVisible) + "}";
        }

        public String getJson()
        {
            return this.mJsonValue;
        }
    }

    public enum ViewState
    {
        Loading("loading"),
        Default("default"),
        Expanded("expanded"),
        Hidden("hidden");

        private final String mJsonValue;

        private ViewState(String value)
        {
            // For example, Expanded yields {"state": "expanded"}.
            this.mJsonValue = "{\"state\": \"" + value + "\"}";
        }

        public String getJson()
        {
            return this.mJsonValue;
        }
    }

    public enum PlacementType
    {
        Inline("inline"),
        Interstitial("interstitial");

        private final String mJsonValue;

        private PlacementType(String value)
        {
            // For example, Inline yields {"placementType": "inline"}.
            this.mJsonValue = "{\"placementType\": \"" + value + "\"}";
        }

        public String getJson()
        {
            return this.mJsonValue;
        }
    }
}
