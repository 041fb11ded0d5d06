/*
 * Sends ad engine requests (ad selection, event reports, attribute writes and reads), each after
 * getting an anonymous session token from an auth handler that runs on its own background thread.
 * start() must run before any request: it creates the main-thread handler, reads the user agent,
 * starts the worker thread and asks for a session at once. Each public request builds a call
 * object. callAdEngine then merges the global targeting parameters into it, and callDapi attaches
 * a token and executes it. callDapi retries once with a forced token refresh when a result reports
 * an expired session or an auth exception, and it records auth and call durations on the
 * completion block. selectAds outcomes also go to the optional report service.
 */
package com.meldelix.sdk.mobileads;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.adengine.AdEngineMethodCall;
import com.meldelix.sdk.zap.adengine.AdEngineResult;
import com.meldelix.sdk.zap.adengine.GetAttributesCall;
import com.meldelix.sdk.zap.adengine.GetAttributesResult;
import com.meldelix.sdk.zap.adengine.ReportCall;
import com.meldelix.sdk.zap.adengine.ReportResult;
import com.meldelix.sdk.zap.adengine.SelectAdsCall;
import com.meldelix.sdk.zap.adengine.SelectAdsResult;
import com.meldelix.sdk.zap.adengine.SetAttributesCall;
import com.meldelix.sdk.zap.adengine.SetAttributesResult;
import com.meldelix.sdk.zap.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.zap.auth.AnonymousSession;
import com.meldelix.sdk.zap.execution.CompletionBlock;
import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.network.SimpleHttpRequest;
import com.meldelix.sdk.zap.network.SimpleHttpResponse;
import com.meldelix.sdk.zap.service.ApiCall;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.meldelix.sdk.zap.model.AdEvent$FailedSelectAdsCause;
import com.meldelix.sdk.zap.model.AdSlotResult;
/**
 * mGlobalTargetingParameters is added to every request built by callAdEngine; mMainHandler and
 * mAuthWorkerThreadHandler are set only from start() until destroy().
 */
class DefaultAdRemoteService implements AdRemoteService {

  static final String LOG_TAG = DefaultAdRemoteService.class.getSimpleName();
  /**
   * Supplies the config version and the installed game ids that selectAds adds to its requests.
   */
  protected final AdConfiguration mConfiguration;
  /**
   * On API levels below 17 this can be replaced later by the WebView lookup that
   * getDefaultUserAgent posts to the main thread.
   */
  String mUserAgent;
  private AnonymousAuthorizationProvider mAuthProvider;
  private final AdTargetingParameters mGlobalTargetingParameters;
  private Handler mMainHandler;
  /**
   * Read each time a request is built, so a setter change applies only to calls built after it.
   */
  private String mAdEngineUrlOverride;
  private HandlerThread mAuthWorkerThread;
  /**
   * Holds the cached anonymous session. After destroy() sets it to null, initializeUserSession
   * fails each request with "AuthWorker unavailable".
   */
  DapiAnonAuthHandler mAuthWorkerThreadHandler;
  protected Context mContext;
  protected AdReportService mReportService;
  /**
   * Passed into every call object constructed by this class.
   */
  private int mClientId;

  DefaultAdRemoteService(AnonymousAuthorizationProvider authProvider, AdConfiguration adConfig, int clientId, String mAdEngineUrlOverride) {
    this.mConfiguration = adConfig;
    this.mGlobalTargetingParameters = new AdTargetingParameters();
    this.mAdEngineUrlOverride = mAdEngineUrlOverride;
    this.mAuthProvider = authProvider;
    this.mClientId = clientId;
  }

  public void setAdEngineUrlOverride(String adEngineUrlOverride) {
    this.mAdEngineUrlOverride = adEngineUrlOverride;
  }

  public void setReportService(AdReportService adReportService) {
    this.mReportService = adReportService;
  }

  /**
   * The delegate argument is not used. mMainHandler must exist before getDefaultUserAgent runs,
   * because on older API levels that method posts work through runOnMainThread.
   */
  public void start(Context context, AdsDelegate delegate) {
    mContext = context;
    mMainHandler = new Handler(mContext.getMainLooper());
    mUserAgent = getDefaultUserAgent();
    mAuthWorkerThread = new HandlerThread("DapiAuthWorkerThread");
    mAuthWorkerThread.start();
    // Runs when the eager refresh below finishes; it reports a mobile session start and logs the
    // zid of the session just fetched.
    mAuthWorkerThreadHandler = new DapiAnonAuthHandler(mContext, mAuthProvider, mAuthWorkerThread.getLooper(), new DapiAnonAuthHandler$SessionCallback() {
      @Override
      public void onComplete() {
        if (mReportService != null) {
          mReportService.reportMobileSessionStart();
        }
        if (AdLog.isEnabled()) {
          AdLog.d(LOG_TAG, String.format("ZID: %s", mAuthWorkerThreadHandler.getUserSession().getZid()));
        }
      }
    });
    // Fetches a session up front, so a later request may find one already cached in
    // initializeUserSession instead of waiting for a refresh.
    mAuthWorkerThreadHandler.refreshNow();
  }

  @Override
  public void setAdsDelegate(AdsDelegate delegate) {

  }

  /**
   * Removing the main handler's queued callbacks also drops any listener callbacks that the
   * empty-input paths posted but that have not run yet. The global targeting parameters are
   * cleared too.
   */
  public void destroy() {
    if (mAuthWorkerThreadHandler != null) {
      mAuthWorkerThreadHandler.shutdown();
      mAuthWorkerThreadHandler = null;
    }

    mAuthWorkerThread.quit();
    mAuthWorkerThread = null;

    if (mMainHandler != null) {
      // A null token removes every pending callback and message on this handler.
      mMainHandler.removeCallbacksAndMessages(null);
      mMainHandler = null;
    }

    removeAllGlobalContextParameters();
  }

  public void pause() {
  }

  public void resume() {
  }

  /**
   * Null keys or values are rejected with a NullPointerException; accepted entries go into the
   * context of each later request.
   */
  public void addGlobalContextParameter(String key, AdTargetingValue value) {
    if (key == null) {
      throw new NullPointerException("key == null");
    }

    if (value == null) {
      throw new NullPointerException("value == null");
    }

    mGlobalTargetingParameters.add(key, value);
  }

  public void removeGlobalContextParameter(String key) {
    if (key == null) {
      throw new NullPointerException("key == null");
    }

    mGlobalTargetingParameters.remove(key);
  }

  public void removeAllGlobalContextParameters() {
    mGlobalTargetingParameters.removeAll();
  }

  /**
   * An empty or null slot list returns without calling the listener at all. selectAdsStartTime is
   * taken before any work, so the total time reported later covers preparation, auth, any retry
   * and the network call.
   */
  public void selectAds(final List<String> slotNames, final String requestId, AdTargetingParameters contextParameters, final int maxRequestedLineItems, final SelectAdsListener listener) {
    final long selectAdsStartTime = System.currentTimeMillis();
    if (slotNames == null || slotNames.size() == 0) {
      if (AdLog.isEnabled()) {
        AdLog.d(LOG_TAG, "Skipping selectAds() call because slotName is null or empty");
      }
      return;
    }

    long prepSelectStartTime = System.currentTimeMillis();
    AdEngineMethodCall<SelectAdsResult> adEngineMethodCall = new SelectAdsCall(mContext, slotNames, requestId, mClientId);
    adEngineMethodCall.setContextParameter("device.userAgent", mUserAgent);
    adEngineMethodCall.setContextParameter("client.maxWaterfallLineItems", maxRequestedLineItems);
    adEngineMethodCall.setContextParameter("madConfiguration.version", mConfiguration.getConfigVersion());

    // The installed game ids are sent as a JSON array only when at least one exists; the list is
    // used without a null check.
    final List<Long> zgaIds = mConfiguration.getXPromoInstalledGames();
    if (!zgaIds.isEmpty()) {
      adEngineMethodCall.setContextParameter("user.gamelist", new JSONArray(zgaIds));
    }
    // This prep time covers only building the SelectAdsCall and its context values, not auth or
    // network time.
    final long selectAdsCallPrepTime = System.currentTimeMillis() - prepSelectStartTime;

    // callDapi fills callMs and authMs before onComplete runs. After a token retry they hold the
    // second attempt's timings, because the same block is passed back into callDapi.
    TimestampedCompletionBlock<SelectAdsResult> completionBlock = new TimestampedCompletionBlock<SelectAdsResult>() {
      @Override
      public void onComplete(SelectAdsResult result) {
        final long selectAdsTotalTime = System.currentTimeMillis() - selectAdsStartTime;
        Map<String, AdSlotResult> adResults = result.getAds();

        // The listener is notified before reporting, on success and on failure alike, with
        // whatever slot results getAds returned.
        if (listener != null) {
          listener.onSelectAdsComplete(requestId, new ArrayList<AdSlotResult>(adResults.values()));
        }
        if (result.isSuccess()) {
          reportSelectAdsSuccess(slotNames, requestId, selectAdsTotalTime,
                  callMs, authMs, selectAdsCallPrepTime);
        } else {
          reportSelectAdsFailure(slotNames, requestId, selectAdsTotalTime,
                  callMs, authMs, selectAdsCallPrepTime, result);
        }
      }
    };

    callAdEngine(adEngineMethodCall, contextParameters, completionBlock);
  }

  /**
   * The cause is picked in priority order: offline, non-200 status, auth exception, expired
   * session, missing data, and otherwise invalid data. For example, online with HTTP 200, no auth
   * errors and hasData false gives NoData. Because callDapi retries once, either auth cause means
   * the refreshed token failed as well.
   */
  final void reportSelectAdsFailure(List<String> slotNames, String requestId, long selectAdsTotalTime,
                                    long callMs, long authMs, long selectAdsCallPrepTime, AdEngineResult result) {
    if (mReportService != null) {
      AdEvent$FailedSelectAdsCause cause;
      if (!SimpleHttpRequest.isDataNetworkConnected(mContext)) {
        cause = AdEvent$FailedSelectAdsCause.Offline;
      } else if (result.getHttpResponse().getStatusCode() != HttpURLConnection.HTTP_OK) {
        cause = AdEvent$FailedSelectAdsCause.Http;
      } else if (result.hasCoreAuthExceptionError()) {
        cause = AdEvent$FailedSelectAdsCause.AuthException;
      } else if (result.hasAuthSessionExpiredError()) {
        cause = AdEvent$FailedSelectAdsCause.AuthExpired;
      } else if (!result.hasData()) {
        cause = AdEvent$FailedSelectAdsCause.NoData;
      } else {
        cause = AdEvent$FailedSelectAdsCause.InvalidData;
      }
      mReportService.reportSelectAdsFailed(slotNames, requestId, selectAdsTotalTime,
              callMs, authMs, selectAdsCallPrepTime, cause, result.getErrorMessage());
    }
  }

  final void reportSelectAdsSuccess(List<String> slotNames, String requestId, long selectAdsTotalTime,
                                    long callMs, long authMs, long selectAdsCallPrepTime) {
    if (mReportService != null) {
      mReportService.reportSelectAdsCompleted(slotNames, requestId, selectAdsTotalTime,
              callMs, authMs, selectAdsCallPrepTime);
    }
  }

  /**
   * There is no empty-list check, and the listener is called without a null check, so callers must
   * supply one. Only the global targeting parameters go into the context.
   */
  public void reportEvents(final List<AdEvent> events, final ReportEventsListener listener) {
    AdEngineMethodCall<ReportResult> adEngineMethodCall = new ReportCall(mContext, events, mClientId);
    TimestampedCompletionBlock<ReportResult> completionBlock = new TimestampedCompletionBlock<ReportResult>() {
      @Override
      public void onComplete(ReportResult result) {
        if (result.isSuccess()) {
          listener.onReportedEvents(events);
        } else {
          listener.onFailedToReportEvents(events, result.shouldRetry(), result.getErrorMessage());
        }
      }
    };

    callAdEngine(adEngineMethodCall, null, completionBlock);
  }

  /**
   * Empty or null attributes fail with shouldRetry false; the callback is posted to the main
   * thread, so it runs after this method returns. On the network path the listener is called
   * without a null check.
   */
  public void setAttributes(final Map<String, Object> attributes, final SetAttributesListener listener) {
    if (attributes == null || attributes.size() == 0) {
      if (listener != null) {
        runOnMainThread(new Runnable() {
          public void run() {
            listener.onFailedToSetAttributes(attributes, false, "attributes were null or empty");
          }
        });
      }
      return;
    }

    AdEngineMethodCall<SetAttributesResult> adEngineMethodCall = new SetAttributesCall(mContext, attributes, mClientId);
    TimestampedCompletionBlock<SetAttributesResult> completionBlock = new TimestampedCompletionBlock<SetAttributesResult>() {
      @Override
      public void onComplete(SetAttributesResult result) {
        if (result.isSuccess()) {
          listener.onSetAttributes(attributes);
        } else {
          listener.onFailedToSetAttributes(attributes, result.shouldRetry(), result.getErrorMessage());
        }
      }
    };

    callAdEngine(adEngineMethodCall, null, completionBlock);
  }

  /**
   * Unlike setAttributes, empty or null keys count as success and yield an empty map, posted to
   * the main thread.
   */
  public void getAttributes(final Set<String> attributeKeys, final GetAttributesListener listener) {
    if (attributeKeys == null || attributeKeys.size() == 0) {
      if (listener != null) {
        runOnMainThread(new Runnable() {
          public void run() {
            listener.onGetAttributes(new HashMap<String, String>());
          }
        });
      }
      return;
    }

    AdEngineMethodCall<GetAttributesResult> adEngineMethodCall = new GetAttributesCall(mContext, attributeKeys, mClientId);
    TimestampedCompletionBlock<GetAttributesResult> completionBlock = new TimestampedCompletionBlock<GetAttributesResult>() {
      @Override
      public void onComplete(GetAttributesResult result) {
        if (result.isSuccess()) {
          listener.onGetAttributes(result.getAttributes());
        } else {
          listener.onFailedToGetAttributes(attributeKeys, result.getErrorMessage());
        }
      }
    };

    callAdEngine(adEngineMethodCall, null, completionBlock);
  }

  /**
   * API 17 and above read the agent directly. Below that, the first call returns the system
   * http.agent property and posts a WebView lookup that then writes the WebView agent into
   * mUserAgent. Later calls return that cached value once it is set.
   */
  private String getDefaultUserAgent() {
    String result = null;
    if (Build.VERSION.SDK_INT >= 17) {
      result = getDefaultUserAgentNewApi();
    } else {
      if (TextUtils.isEmpty(mUserAgent)) {
          // The WebView user agent is fetched asynchronously; the system agent is used until then
          runOnMainThread(
                  new Runnable() {
                      public void run() {
                          WebView webView = new WebView(mContext);
                          String defaultUserAgent = webView.getSettings().getUserAgentString();
                          // The WebView is needed only for its settings string, so it is destroyed
                          // as soon as that string is read.
                          webView.destroy();

                          mUserAgent = defaultUserAgent;
                      }
                  }
          );
          result = System.getProperty("http.agent");
      } else {
          result = mUserAgent;
      }
    }
    return result;
  }

  @TargetApi(17)
  private String getDefaultUserAgentNewApi() {
    return WebSettings.getDefaultUserAgent(mContext);
  }

  /**
   * A cached session is handed straight to the callback; without one, the handler refreshes and
   * reports back through the same callback.
   */
  private void initializeUserSession(final DapiAnonAuthHandler$AnonAuthCallback callback) {
    if (mAuthWorkerThreadHandler == null) {
      callback.onError("AuthWorker unavailable");
      return;
    }

    AnonymousSession userSession = mAuthWorkerThreadHandler.getUserSession();
    if (userSession != null) {
      callback.onSuccess(userSession);
    } else if (userSession == null) {
      mAuthWorkerThreadHandler.refreshNow(callback);
    }
  }

  /**
   * Request parameters are added to the JSON after the global ones. The debug flag on the call
   * follows whether AdLog is enabled.
   */
  private <Result extends AdEngineResult> void callAdEngine(AdEngineMethodCall<Result> adEngineMethodCall, AdTargetingParameters adRequestParameters, TimestampedCompletionBlock<Result> completionBlock) {
    JSONObject contextParameters = new JSONObject();
    mGlobalTargetingParameters.addToJSON(contextParameters);

    if (adRequestParameters != null) {
      adRequestParameters.addToJSON(contextParameters);
    }

    adEngineMethodCall.copyContextParameters(contextParameters);
    adEngineMethodCall.setAdEngineURLOverride(mAdEngineUrlOverride);
    adEngineMethodCall.setDebugMode(AdLog.isEnabled());
    callDapi(adEngineMethodCall, false, completionBlock);
  }

  /**
   * The first attempt passes refreshedToken false and reuses any cached session. If that call
   * reports an auth error, callDapi runs again with true, which forces a refresh. A second auth
   * error is passed to the completion block unchanged, so there is at most one retry.
   */
  final <Result extends AdEngineResult> void callDapi(final ApiCall<Result> call, final boolean refreshedToken, final TimestampedCompletionBlock<Result> completionBlock) {
    final long authStartTime = System.currentTimeMillis();
    DapiAnonAuthHandler$AnonAuthCallback ac = new DapiAnonAuthHandler$AnonAuthCallback(refreshedToken) {
      @Override
      public void onSuccess(AnonymousSession userSession) {
        // authMs runs from the start of this callDapi attempt until a session is available, so a
        // retry measures only its own refresh.
        completionBlock.authMs = System.currentTimeMillis() - authStartTime;
        final long callStartTime = System.currentTimeMillis();
        call.setToken(userSession.getApiToken());
        call.execute(new CompletionBlock<Result>() {
          @Override
          public void onComplete(Result result) {
            completionBlock.callMs = System.currentTimeMillis() - callStartTime;
            if (result.hasAuthSessionExpiredError() || result.hasCoreAuthExceptionError()) {
              if (refreshedToken) {
                completionBlock.callMs = System.currentTimeMillis() - callStartTime;
                completionBlock.onComplete(result);
              } else {
                callDapi(call, true, completionBlock);
              }
            } else {
              completionBlock.onComplete(result);
            }
          }
        });
      }

      @Override
      public void onError(String errorMessage) {
        completionBlock.authMs = System.currentTimeMillis() - authStartTime;
        if (AdLog.isEnabled()) {
          AdLog.e(LOG_TAG, "Failed to initialize DAPI: " + errorMessage);
        }
        // An auth failure is turned into a failed result built from the error message, so the
        // completion block still receives a result, not an exception.
        completionBlock.onComplete(call.createResult(new SimpleHttpResponse(errorMessage)));
      }
    };
    // If the handler is gone, even a forced refresh falls back to initializeUserSession, which
    // then reports the unavailable error.
    if (refreshedToken && mAuthWorkerThreadHandler != null) {
      mAuthWorkerThreadHandler.refreshNow(ac);
    } else {
      initializeUserSession(ac);
    }
  }

  /**
   * This needs start() to have run and destroy() not to have run, since mMainHandler is set only
   * in that window.
   */
  protected void runOnMainThread(Runnable runnable) {
    mMainHandler.post(runnable);
  }
}
