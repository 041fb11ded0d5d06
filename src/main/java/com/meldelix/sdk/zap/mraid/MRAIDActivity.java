/*
 * Shows an MRAID ad in its own activity, either fullscreen or as a translucent inset over a dimmed
 * backdrop. A caller uses launchActivity to store its delegate in a static table under a numeric
 * id and to pass the content and reporting settings as intent extras. onCreate takes the delegate
 * back out, builds a layered container with a progress spinner and a hidden close button, and
 * starts loading an MRAIDWebView. The web view's callbacks arrive through the nested delegate
 * class and drive loadComplete, showView/hideView, openURL, credit and report. Two posted timers
 * end loading on timeout and reveal the close button after the close delay, and lifecycle
 * callbacks and close all lead into notifyDelegateAdFinished, which tells the delegate and reports
 * dismissal or failure only once.
 */
package com.meldelix.sdk.zap.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldelix.sdk.zap.adengine.ReportCall;
import com.meldelix.sdk.zap.adengine.ReportResult;
import com.meldelix.sdk.zap.execution.CompletionBlock;
import com.meldelix.sdk.zap.json.JSONObjectBuilder;
import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.model.AdEventFactory;
import com.meldelix.sdk.zap.mraid.util.MRAIDBaseDelegate;
import com.meldelix.sdk.zap.mraid.util.URLRedirect;
import com.meldelix.sdk.zap.resource.ZAPImage;
import com.meldelix.sdk.zap.video.ZAPVideoView;
import com.meldelix.sdk.zap.video.ZAPVideoViewDelegate;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import com.meldelix.sdk.zap.model.AdEvent$FailedAdCause;
public class MRAIDActivity extends Activity
{
  static final String LOG_TAG = MRAIDActivity.class.getSimpleName();

  /**
   * Load timeout in seconds, used when the extra is absent or holds a value of zero or less.
   */
  private final static int DEFAULT_LOAD_TIMEOUT = 12;
  /**
   * With a zero close delay, the close button appears as soon as the posted runnable runs on the
   * UI thread.
   */
  private final static int DEFAULT_CLOSE_DELAY = 0;
  /**
   * Margin in pixels on every side of the container, applied only when the ad is not fullscreen.
   */
  private final static int DEFAULT_MARGIN = 20;
  /**
   * Alpha out of 255 for the black backdrop behind a non-fullscreen ad, so 102 gives about 40
   * percent opacity.
   */
  private final static int DEFAULT_ALPHA = 102;

  /**
   * A delegate object cannot travel in an Intent, so launchActivity stores it here by id and
   * onCreate removes it again; all access is synchronized on the array.
   */
  private static final SparseArray<MRAIDActivityDelegate> sDelegates = new SparseArray<MRAIDActivityDelegate>();
  /**
   * Ids count up from zero, so the default of -1 that onCreate reads back can never match a
   * registered delegate.
   */
  private static final AtomicInteger sNextDelegateId = new AtomicInteger();

  /**
   * Stays null when no registered delegate is found, in which case onCreate fails the load at
   * once.
   */
  private MRAIDActivityDelegate mDelegate = null;
  private RelativeLayout mContainerLayout;
  private FrameLayout mPaddingLayout;
  private MRAIDWebView mWebView;
  private boolean mCloseOnClickThru = false;
  private boolean mUseCustomClose = false;
  /**
   * Set by the close-delay timer; until then the back button does nothing and the close button
   * stays hidden.
   */
  private boolean mCloseDelayComplete = false;
  /**
   * Set after the first loadComplete call whatever its outcome, so a later timeout or a second
   * load callback is ignored.
   */
  private boolean mLoadComplete = false;
  /**
   * Chooses between onFailedToDisplay and onDismissed, and between a failed and a dismissed event,
   * when the ad finishes.
   */
  private boolean mFailed = false;
  /**
   * Guards notifyDelegateAdFinished so that onStop, onDestroy and close together still notify only
   * once.
   */
  private boolean mNotifiedDelegateAdFinished = false;

  private boolean mReportImpressionEvents = false;
  private MRAIDReportParameters mReportParameters = null;
  /**
   * The click event is reported for the first successful click-through only.
   */
  private boolean mReportedClick = false;
  /**
   * The completion event is reported for the first credit only, although every credit reaches the
   * delegate.
   */
  private boolean mReportedCredit = false;
  /**
   * Reset in onCreate; load time and failure time are measured from it.
   */
  private long mStartTime = System.currentTimeMillis();
  /**
   * Overwritten on successful load; the dismissed event reports time elapsed since it.
   */
  private long mDisplayTime = System.currentTimeMillis();

  // Views
  private View mProgressBar;
  /**
   * Hidden until the close delay has passed, and also kept hidden while the creative asks for
   * custom close.
   */
  private View mCloseButton;
  /**
   * At most one custom view, such as a video, is shown over the web view at a time.
   */
  private View mCustomView;

  // Callbacks
  MRAIDDelegate.PlayVideoCallback mVideoCallback;

  /**
   * Callbacks to the code that launched the ad: onDisplayed after a successful load, exactly one
   * of onDismissed or onFailedToDisplay at the end, onWillOpenExternalURL when a click-through
   * opens, and credit forwarded from the creative.
   */
  public interface MRAIDActivityDelegate
  {
    public void onDisplayed();
    public void onDismissed();
    public void onFailedToDisplay();
    public void onWillOpenExternalURL();
    public void credit(String zid, String itemId);
  }

  /**
   * Keys for the intent extras written by launchActivity and read back in onCreate.
   */
  interface MRAIDActivityBundle
  {
    String URL = "com.meldelix.sdk.zap.mraid.URL";
    String HTML = "com.meldelix.sdk.zap.mraid.HTML";
    String BaseUrl = "com.meldelix.sdk.zap.mraid.BaseUrl";
    String LoadTimeoutSeconds = "com.meldelix.sdk.zap.mraid.LoadTimeoutSeconds";
    String CloseDelaySeconds = "com.meldelix.sdk.zap.mraid.CloseDelaySeconds";
    String CloseOnClickThru = "com.meldelix.sdk.zap.mraid.CloseOnClickThru";
    String SupportsInternal = "com.meldelix.sdk.zap.mraid.SupportsInternal";
    String Fullscreen = "com.meldelix.sdk.zap.mraid.Fullscreen";
    String ReportEventParameters = "com.meldelix.sdk.zap.mraid.ReportEventParameters";
    String ReportClientId = "com.meldelix.sdk.zap.mraid.ReportClientId";
    String ReportContextParameters = "com.meldelix.sdk.zap.mraid.ReportContextParameters";
    String ReportImpressionEvents = "com.meldelix.sdk.zap.mraid.ReportImpressionEvents";
    String ReportToken = "com.meldelix.sdk.zap.mraid.ReportToken";
    String DelegateId = "com.meldelix.sdk.zap.mraid.DelegateId";
  }

  /**
   * Returns true only when url or html is non-empty and both delegate and params are non-null,
   * after starting the activity; otherwise nothing is registered or started. Report parameters are
   * flattened to strings for the extras and rebuilt in onCreate through the MRAIDReportParameters
   * constructor.
   */
  public static boolean launchActivity(
    Activity activity, String url, String html, String baseUrl,
    int loadTimeoutSeconds, int closeDelaySeconds, boolean closeOnClickThru, boolean supportsInternal, boolean fullscreen, MRAIDReportParameters params, boolean reportImpressionEvents,
    MRAIDActivityDelegate delegate
    )
  {
    boolean success = false;
    if ((!TextUtils.isEmpty(url) || !TextUtils.isEmpty(html)) &&
      delegate != null)
    {
      if (params != null)
      {
        // The delegate must be registered before startActivity so the new instance can find it in
        // onCreate.
        int delegateId = sNextDelegateId.getAndIncrement();
        synchronized (sDelegates)
        {
          sDelegates.put(delegateId, delegate);
        }

        JSONObject tokenValues = null;
        if (params != null && params.token != null)
          tokenValues = params.token.getToken();

        String contextParameters = null;
        if (params != null && params.contextParameters != null)
          contextParameters = params.contextParameters.toString();

        String eventParameters = null;
        if (params != null && params.eventParameters != null)
          eventParameters = params.eventParameters.toString();

        String values = null;
        if (tokenValues != null)
          values = tokenValues.toString();

        // Fullscreen ads use this class and the rest use MRAIDActivityTranslucent; the same extras
        // are read either way.
        Intent intent = new Intent(activity,
          (fullscreen ? MRAIDActivity.class : MRAIDActivityTranslucent.class));
        intent.putExtra(MRAIDActivityBundle.URL, url);
        intent.putExtra(MRAIDActivityBundle.HTML, html);
        intent.putExtra(MRAIDActivityBundle.BaseUrl, baseUrl);
        intent.putExtra(MRAIDActivityBundle.LoadTimeoutSeconds, loadTimeoutSeconds);
        intent.putExtra(MRAIDActivityBundle.CloseDelaySeconds, closeDelaySeconds);
        intent.putExtra(MRAIDActivityBundle.CloseOnClickThru, closeOnClickThru);
        intent.putExtra(MRAIDActivityBundle.Fullscreen, fullscreen);
        intent.putExtra(MRAIDActivityBundle.SupportsInternal, supportsInternal);
        intent.putExtra(MRAIDActivityBundle.ReportEventParameters, eventParameters);
        intent.putExtra(MRAIDActivityBundle.ReportClientId, params.clientId);
        intent.putExtra(MRAIDActivityBundle.ReportContextParameters, contextParameters);
        intent.putExtra(MRAIDActivityBundle.ReportToken, values);
        intent.putExtra(MRAIDActivityBundle.ReportImpressionEvents, reportImpressionEvents);
        intent.putExtra(MRAIDActivityBundle.DelegateId, delegateId);

        activity.startActivity(intent);
        success = true;
      }
    }
    return success;
  }

  /**
   * Either fails at once, when there is no content or no delegate, or builds the view tree, starts
   * loading and arms the timeout and close-delay timers.
   */
  @SuppressLint("InlinedApi")
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mStartTime = System.currentTimeMillis();

    // Let the volume keys control the music stream
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    Bundle extras = getIntent().getExtras();
    String url = extras.getString(MRAIDActivityBundle.URL);
    String html = extras.getString(MRAIDActivityBundle.HTML);
    String baseUrl = extras.getString(MRAIDActivityBundle.BaseUrl);
    int loadTimeoutSeconds = extras.getInt(MRAIDActivityBundle.LoadTimeoutSeconds, DEFAULT_LOAD_TIMEOUT);
    int closeDelaySeconds = extras.getInt(MRAIDActivityBundle.CloseDelaySeconds, DEFAULT_CLOSE_DELAY);
    boolean supportsInternal = extras.getBoolean(MRAIDActivityBundle.SupportsInternal, false);
    boolean fullscreen = extras.getBoolean(MRAIDActivityBundle.Fullscreen, false);
    String reportEventString = extras.getString(MRAIDActivityBundle.ReportEventParameters);
    int reportClientId = extras.getInt(MRAIDActivityBundle.ReportClientId);
    String reportContextString = extras.getString(MRAIDActivityBundle.ReportContextParameters);
    String reportTokenString = extras.getString(MRAIDActivityBundle.ReportToken);
    boolean reportImpressionEvents = extras.getBoolean(MRAIDActivityBundle.ReportImpressionEvents, false);
    mReportParameters = new MRAIDReportParameters(reportTokenString, reportContextString, reportEventString, reportClientId);
    mReportImpressionEvents = reportImpressionEvents;
    // -1 marks a missing id, which no registration uses.
    int delegateId = extras.getInt(MRAIDActivityBundle.DelegateId, -1);
    mCloseOnClickThru = extras.getBoolean(MRAIDActivityBundle.CloseOnClickThru, false);

    // Get and delete together so each registration is claimed once and the static table does not
    // keep the delegate alive.
    if (delegateId >= 0)
    {
      synchronized (sDelegates)
      {
        mDelegate = sDelegates.get(delegateId);
        sDelegates.delete(delegateId);
      }
    }

    // Both failure paths go through loadComplete(false), which marks the ad failed and closes it
    // before any views are built.
    if (TextUtils.isEmpty(url) && TextUtils.isEmpty(html))
    {
      loadComplete(false);
    }
    else if (mDelegate == null)
    {
      loadComplete(false);
    }
    else
    {
      // Hardware acceleration is requested on API 11 and later, as checked by the helper below.
      if (supportHardwareAcclerationAndTransparency())
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

      // Layering: mPaddingLayout supplies the backdrop, mContainerLayout sits inside it (inset by
      // the margin unless fullscreen), and the spinner, close button, web view and custom view go
      // in the container.
      mPaddingLayout = new FrameLayout(this);

      if (fullscreen)
        mPaddingLayout.setBackgroundColor(Color.BLACK);
      else
        mPaddingLayout.setBackgroundColor(Color.argb(DEFAULT_ALPHA, 0, 0, 0));

      mContainerLayout = new RelativeLayout(this);
      mContainerLayout.setBackgroundColor(Color.TRANSPARENT);

      FrameLayout.LayoutParams containerPaddingParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
      if (!fullscreen)
        containerPaddingParams.setMargins(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
      mPaddingLayout.addView(mContainerLayout, containerPaddingParams);

      // The spinner is visible at once, while the close button is added hidden.
      mProgressBar = createProgressBar(mContainerLayout);
      mCloseButton = createCloseButton(mContainerLayout);

      FrameLayout.LayoutParams paddingParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      setContentView(mPaddingLayout, paddingParams);

      // Normalizes the timers, for example a timeout of 0 becomes 12 seconds and a close delay of
      // -5 becomes 0.
      if (loadTimeoutSeconds <= 0)
        loadTimeoutSeconds = DEFAULT_LOAD_TIMEOUT;

      if (closeDelaySeconds < 0)
        closeDelaySeconds = 0;

      // The web view loads while detached; loadComplete attaches it only once loading succeeds.
      mWebView = new MRAIDWebView(this, new MRAIDActivityMRAIDDelegate(this));
      mWebView.setPlacementType(MRAIDWebView.PlacementType.Interstitial);
      mWebView.setMRAIDInternalEnabled(supportsInternal);
      mWebView.loadMRAIDContent(new MRAIDContent(url, baseUrl, html));

      if (!fullscreen)
        mWebView.enableTransparentBackground();

      // Fails the load after the timeout, for example 12 seconds gives 12000 ms; if loading
      // already finished, mLoadComplete makes this call do nothing.
      mPaddingLayout.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          loadComplete(false);
        }
      }, loadTimeoutSeconds * 1000);

      mPaddingLayout.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          onCloseDelayComplete();
        }
      }, closeDelaySeconds * 1000);
    }
  }

  /**
   * Tears down the container, the web view and any playing video, and notifies the delegate only
   * when the activity is really finishing rather than being recreated.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    if (mContainerLayout != null)
      mContainerLayout.removeAllViews();
    if (mWebView != null)
    {
      mWebView.removeAllViews();
      mWebView.destroy();
    }
    if (mCustomView instanceof ZAPVideoView)
    {
      ((ZAPVideoView) mCustomView).stop();
      mCustomView = null;
    }

    if (isFinishing())
      notifyDelegateAdFinished();
  }

  /**
   * Notifies when the activity stops while finishing, which comes before onDestroy; the guard flag
   * keeps onDestroy from notifying again.
   */
  @Override
  protected void onStop()
  {
    super.onStop();

    if (isFinishing())
      notifyDelegateAdFinished();
  }

  /**
   * The video restarts only after loading completed, because before that the custom view is still
   * hidden.
   */
  @SuppressLint("NewApi")
  @Override
  protected void onResume()
  {
    super.onResume();

    mWebView.onResume();

    if (mLoadComplete && mCustomView instanceof ZAPVideoView)
      ((ZAPVideoView) mCustomView).start();
  }

  @SuppressLint("NewApi")
  @Override
  protected void onPause()
  {
    super.onPause();

    mWebView.onPause();

    if (mCustomView instanceof ZAPVideoView)
      ((ZAPVideoView) mCustomView).pause();
  }

  /**
   * Back does nothing until the close delay has passed, and the default back behavior is never
   * called.
   */
  @Override
  public void onBackPressed()
  {
    if (mCloseDelayComplete)
      close();
  }

  JSONObject getEventParameters()
  {
    return (mReportParameters != null ? mReportParameters.eventParameters : null);
  }

  /**
   * Runs from the close-delay timer; bringToFront keeps the button above the web view and any
   * custom view added later.
   */
  void onCloseDelayComplete()
  {
    mCloseDelayComplete = true;

    if (!mUseCustomClose)
    {
      mCloseButton.setVisibility(View.VISIBLE);
      mCloseButton.bringToFront();
    }
  }

  /**
   * Only the first call made while the activity is not finishing takes effect. On success it
   * reports an optional impression and a displayed event with its load time (start 1000 ms,
   * display 3500 ms gives 2500), swaps the spinner for the web view and reveals any custom view
   * that is waiting; on failure it marks the ad failed and closes.
   */
  void loadComplete(boolean loadSuccess)
  {
    if (!mLoadComplete && !isFinishing())
    {
      if (loadSuccess)
      {
        mDisplayTime = System.currentTimeMillis();

        if (mReportImpressionEvents)
          report(AdEventFactory.impression(getEventParameters()));

        long loadTime = mDisplayTime - mStartTime;
        report(AdEventFactory.displayedAd(getEventParameters(), loadTime, 0));

        mContainerLayout.removeView(mProgressBar);

        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContainerLayout.addView(mWebView, webParams);
        // The web view is added after the close button, so the button has to be raised again or it
        // would be covered.
        mCloseButton.bringToFront();

        // A custom view requested before load was set to GONE in showView and is shown only now.
        if (mCustomView != null)
          mCustomView.setVisibility(View.VISIBLE);

        mDelegate.onDisplayed();
      }
      else
      {
        mFailed = true;
        close();
      }
    }
    // Set outside the check so that a call made while finishing also blocks later calls.
    mLoadComplete = true;
  }

  /**
   * Finishes the activity if it is not already finishing, which normally leads to onStop and
   * onDestroy notifying the delegate.
   */
  void close()
  {
    if (!isFinishing())
      finish();

    // Without a window no lifecycle callback will follow, so notify now
    if (this.getWindow() == null)
      notifyDelegateAdFinished();
  }

  /**
   * Calls the delegate first and then reports the outcome: a dismissal carries the time since
   * display, and a failure carries the time since onCreate, for example about 12000 ms after a
   * default timeout.
   */
  void notifyDelegateAdFinished()
  {
    if (!mNotifiedDelegateAdFinished)
    {
      if (mDelegate != null)
      {
        if (mFailed)
          mDelegate.onFailedToDisplay();
        else
          mDelegate.onDismissed();
      }

      AdEvent event;
      if (!mFailed)
      {
        long displayTime = System.currentTimeMillis() - mDisplayTime;
        event = AdEventFactory.dismissedAd(getEventParameters(), displayTime);
      }
      else
      {
        long loadTime = System.currentTimeMillis() - mStartTime;
        event = AdEventFactory.failedAd(getEventParameters(), loadTime, 0, AdEvent$FailedAdCause.DisplayFailed,
          "MRAIDActivity failed to dispaly ad");
      }
      report(event);
    }
    mNotifiedDelegateAdFinished = true;
  }

  /**
   * Accepts a view only when none is shown and the activity is not finishing, and returns false
   * otherwise. The web view is hidden while the custom view is shown, and a view added before load
   * stays GONE until loadComplete.
   */
  boolean showView(View customView)
  {
    boolean success = false;
    if (!isFinishing() && mCustomView == null)
    {
      mCustomView = customView;

      if (!mLoadComplete)
        mCustomView.setVisibility(View.GONE);

      RelativeLayout.LayoutParams customParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      customParams.addRule(RelativeLayout.CENTER_IN_PARENT);

      mContainerLayout.addView(mCustomView, customParams);
      mCloseButton.bringToFront();
      mWebView.setVisibility(View.GONE);
      success = true;
    }
    return success;
  }

  /**
   * Ignores any view other than the current one. Otherwise it removes the view, shows the web view
   * again and fires the pending video callback once with the given result and reason.
   */
  void hideView(View customView, boolean success, String reason)
  {
    if (!isFinishing() && customView == mCustomView)
    {
      mCustomView = null;
      mContainerLayout.removeView(customView);
      mWebView.setVisibility(View.VISIBLE);

      if (mVideoCallback != null)
      {
        mVideoCallback.onComplete(success, reason);
        mVideoCallback = null;
      }
    }
  }

  /**
   * The delegate callback and the single click report happen only when the redirect actually
   * opens, but closing on click-through happens even if it does not.
   */
  void openURL(String url)
  {
    if (!isFinishing())
    {
      URLRedirect redirect = new URLRedirect(url);
      if (redirect.open(this))
      {
        mDelegate.onWillOpenExternalURL();

        if (!mReportedClick)
        {
          mReportedClick = true;
          report(AdEventFactory.click(getEventParameters(), url));
        }
      }

      if (mCloseOnClickThru)
        close();
    }
  }

  /**
   * Forwards every credit to the delegate, while the completion event is reported only for the
   * first one.
   */
  void credit(String zid, String itemID)
  {
    mDelegate.credit(zid, itemID);

    if (!mReportedCredit)
    {
      mReportedCredit = true;
      report(AdEventFactory.activityClientComplete(getEventParameters()));
    }
  }

  /**
   * Builds the payload by copying the base event parameters and then the creative's parameters
   * into one object; nothing is sent without report parameters.
   */
  void report(String event, JSONObject params)
  {
    if (mReportParameters != null)
    {
      JSONObjectBuilder objectBuilder = new JSONObjectBuilder();
      objectBuilder.copyFrom(mReportParameters.eventParameters);
      objectBuilder.copyFrom(params);
      AdEvent adEvent = new AdEvent(event, objectBuilder.getJSONObject());

      report(adEvent);
    }
  }

  /**
   * Sends the event asynchronously with the client id, token and context parameters; a failed send
   * is only logged.
   */
  void report(AdEvent adEvent)
  {
    if (mReportParameters != null)
    {
      ReportCall call = new ReportCall(this, adEvent, mReportParameters.clientId);
      call.setToken(mReportParameters.token);
      call.copyContextParameters(mReportParameters.contextParameters);
      call.execute(new CompletionBlock<ReportResult>()
      {
        @Override
        public void onComplete(ReportResult result)
        {
          if (!result.isSuccess())
            Log.e(LOG_TAG, "Error (" + result.getErrorMessage() + ") sending events: " + result.getEvents());
        }
      });
    }
  }

  // MRAID
  void useCustomClose(boolean useCustomClose)
  {
    // The change shows at once only after the close delay has passed; before that the value is
    // stored and onCloseDelayComplete applies it.
    mUseCustomClose = useCustomClose;
    if (mCloseDelayComplete)
    {
      if (useCustomClose)
        mCloseButton.setVisibility(View.GONE);
      else
      {
        mCloseButton.setVisibility(View.VISIBLE);
        mCloseButton.bringToFront();
      }
    }

  }

  // Helper Methods

  @SuppressWarnings("deprecation")
  private boolean supportHardwareAcclerationAndTransparency()
  {
    // HONEYCOMB is API level 11.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  /**
   * Places the button at the top right of the container, hidden at first, and any tap closes the
   * ad.
   */
  private View createCloseButton(RelativeLayout containerLayout)
  {
    ImageButton closeButton = new ImageButton(this);
    closeButton.setBackgroundDrawable(createCloseButtonDrawable());
    closeButton.setVisibility(View.GONE);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        close();
      }
    });

    RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    containerLayout.addView(closeButton, closeButtonParams);

    return closeButton;
  }

  /**
   * States are matched in order and the first match wins, so pressed shows the on image, while
   * focused and every other state (the wildcard, kept last) show the off image.
   */
  private Drawable createCloseButtonDrawable()
  {
    BitmapDrawable pressedDrawable = ZAPImage.getCloseButtonOnDrawable(this);
    BitmapDrawable notPressedDrawable = ZAPImage.getCloseButtonOffDrawable(this);

    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
    drawable.addState(new int[] { android.R.attr.state_focused }, notPressedDrawable);
    drawable.addState(StateSet.WILD_CARD, notPressedDrawable);

    return drawable;
  }

  private View createProgressBar(RelativeLayout containerLayout)
  {
    ProgressBar progressBar = new ProgressBar(this);
    progressBar.setVisibility(View.VISIBLE);

    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    containerLayout.addView(progressBar, progressParams);

    return progressBar;
  }

  /**
   * Passes MRAIDWebView callbacks on to the activity. Because the ad is an interstitial, collapse
   * and openMRAID do nothing, and expand and the dialog request return false.
   */
  static class MRAIDActivityMRAIDDelegate extends MRAIDBaseDelegate
  {
    final MRAIDActivity activity;

    MRAIDActivityMRAIDDelegate(MRAIDActivity activity)
    {
      this.activity = activity;
    }

    //
    // MRAIDBaseDelegate Overrides
    //

    @Override
    public void onLoaded(MRAIDWebView webView)
    {
      activity.loadComplete(true);
    }

    @Override
    public void onFailedToLoad(MRAIDWebView webView)
    {
      activity.loadComplete(false);
    }

    @Override
    public MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView webView)
    {
      return new MRAIDSupportedFeatures(activity, false);
    }

    @Override
    public boolean showView(MRAIDWebView webView, View customView)
    {
      return activity.showView(customView);
    }

    @Override
    public void hideView(MRAIDWebView webView, final View customView)
    {
      activity.hideView(customView, true, null);
    }

    @Override
    public void close(MRAIDWebView webView)
    {
      activity.close();
    }

    @Override
    public void collapse(MRAIDWebView webView)
    {
    }

    @Override
    public boolean expand(MRAIDWebView webView)
    {
      return false;
    }

    @Override
    public void openMRAID(MRAIDWebView webView, String query)
    {
    }

    @Override
    public void openURL(MRAIDWebView webView, final String url)
    {
      activity.openURL(url);
    }

    /**
     * Wraps the URL in a video view and shows it as the custom view. The callback is stored only
     * when the view is accepted, so a refused request returns false without keeping it, and
     * hideView fires it when the video ends or fails.
     */
    @Override
    public boolean playVideo(MRAIDWebView webView, String videoUrl, final MRAIDDelegate.PlayVideoCallback callback)
    {
      boolean success = false;
      ZAPVideoView videoView = new ZAPVideoView(activity, new MRAIDActivityZAPVideoViewDelegate(activity),
        Uri.parse(videoUrl));
      success = activity.showView(videoView);
      if (success)
        activity.mVideoCallback = callback;
      return success;
    }

    @Override
    public void useCustomClose(MRAIDWebView webView, boolean useCustomClose)
    {
      activity.useCustomClose(useCustomClose);
    }

    @Override
    public boolean showFacebookRequestDialog(Map<String, String> dialogParams, MRAIDDelegate.FacebookRequestDialogCallback callback)
    {
      return false;
    }

    @Override
    public void credit(MRAIDWebView webView, String zid, String itemId)
    {
      activity.credit(zid, itemId);
    }

    @Override
    public void report(MRAIDWebView webView, String event, JSONObject params)
    {
      activity.report(event, params);
    }
  }

  /**
   * Removes the video through hideView when it completes or fails and passes the result to the
   * stored callback; the other video events are ignored.
   */
  static class MRAIDActivityZAPVideoViewDelegate implements ZAPVideoViewDelegate
  {
    final MRAIDActivity activity;

    MRAIDActivityZAPVideoViewDelegate(MRAIDActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onVideoDidLoad(ZAPVideoView videoView)
    {
    }

    @Override
    public void onVideoFailedToLoad(ZAPVideoView videoView)
    {
      // This reason goes to the creative's play-video callback together with a false success flag.
      activity.hideView(videoView, false, "Video failed to load");
    }

    @Override
    public void onVideoDidComplete(ZAPVideoView videoView)
    {
      activity.hideView(videoView, true, null);
    }

    @Override
    public void onRedirectRequested(ZAPVideoView videoView)
    {
    }

    @Override
    public void videoReportQuartile(int quartile)
    {
    }

    @Override
    public void videoReportStop(long durationWatched, long videoLength)
    {
    }
  }
}
