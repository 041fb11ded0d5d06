package com.meldelix.core.dapi;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.core.net.BaseClient;
import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.ArrayList;
import java.util.List;

/**
 * DAPI client abstraction
 */
public abstract class DAPIClient extends BaseClient {
  
  private final UserSessionManager mUserManager;
  
  private static final String LOG_TAG = DAPIClient.class.getSimpleName();
  
  private static final String DEFAULT_URL = "https://api.gameservice.example/";
  
  private String mAppSecret;
  
  private String mUrl;
  
  private String mAppId;
  
  private SNID mSnid;
  
  private boolean mBatchingEnabled = true;
  
  private ResponseListener<DAPIResponse> mNonImmediateResponseListener;

  public DAPIClient(Context appContext) {
    super(appContext);
    mUrl = DEFAULT_URL;
    
    mUserManager = UserSessionManager.getInstance(appContext.getApplicationContext());
  }
  
  /**
   * Creates a DAPI client
   * @param appContext App context of the application
   * @param apiUrl The base API url
   * @param snid Social network ID of this app
   */
  public DAPIClient(Context appContext, String apiUrl, SNID snid) {
    super(appContext);
    mUrl = apiUrl;
    mSnid = snid;
    
    mUserManager = UserSessionManager.getInstance(appContext.getApplicationContext());
  }
  
  /**
   * Creates a DAPI client
   * @param appContext
   * @param snid
   */
  public DAPIClient(Context appContext, SNID snid) {
      this(appContext, DEFAULT_URL, snid);
  }
  
  /**
   * Adds a DAPI call on the queue using the default auth method
   * @param method Method name to call
   * @param params Additional JSON params
   * @param listener Listener class to be notified on request completion
   */
  public void call(String method, String params, ResponseListener<DAPIResponse> listener) {
    call(method, params, false, listener);
  }  
  
  /**
   * Adds a DAPI call on the queue using the default auth method
   * @param method Method name to call
   * @param params Additional JSON params
   * @param isAppAuth Forces app auth(true) even if user session exists or forces normal auth (false)
   * @param listener Optional listener - set to null only if using onResponseReceived in the request
   */
  public void call(String method, String params, boolean isAppAuth, ResponseListener<DAPIResponse> listener) {
    DAPIRequest r;
      
      // Without a social network id only the app id is sent, even if a secret is set.
      if (mSnid == null) {
        // Send request with just the app id (with or without creds)
        r = new DAPIRequest(mUrl, method, params, mAppId, listener);
      } else {
        // Send request with the app id (with or without creds) AND with user session data
        UserSession session = mUserManager.getSession(mSnid);
        // Falls back to app auth whenever the session lacks a DAPI user or token, even if
        // isAppAuth is false.
        if (isAppAuth || session == null || TextUtils.isEmpty(session.getDapiUser()) || TextUtils.isEmpty(session.getDapiToken())) {
          r = new DAPIRequest(mUrl, method, params, mAppId, mSnid, mAppSecret, listener);
          Log.i(LOG_TAG, "creating DAPI app auth request (secret == null) => " + ((mAppSecret == null) ? "true" : "false"));
        } else {
          Log.d(LOG_TAG, "creating DAPI user auth request");
          // User auth takes the app id from the session, not from mAppId.
          r = new DAPIRequest(mUrl, method, params, session.mAppId, mSnid, session.getDapiToken(), session.getDapiUser(), listener);
        }
      }
      
      // A queued call keeps the non-immediate listener that is set when it is queued.
      if (listener == null) {
        r.setListener(mNonImmediateResponseListener);
      }
      addRequestToQueue(r);
  }
    
  /**
   * Adds a user auth DAPI call on the queue; the call is dropped if no usable user session exists
   * @param method Method name to call
   * @param params Additional JSON params
   * @param sessionKey Not used, the current user session is used instead
   * @param mappings Not used
   * @param listener Listener class to be notified on request completion
   */
    public void call(final String method,
            final String params,
            final String sessionKey,
            final String mappings,
            final ResponseListener<DAPIResponse> listener) {

        // With mSnid null the session lookup key is null; sessionKey and mappings are ignored in
        // favour of the current session.
        UserSession session = mUserManager.getSession(mSnid);
        if (session != null && !TextUtils.isEmpty(session.getDapiUser())
                && !TextUtils.isEmpty(session.getDapiToken())) {

            DAPIRequest req = new DAPIRequest(mUrl,
                    method, params, session.mAppId,
                    mSnid,
                    session.getDapiToken(), session.getDapiUser(), listener);

            addRequestToQueue(req);
        } else {
            Log.e(LOG_TAG,
                    "User session is null, or user auth disabled, cannot make multi-part DAPI client call");
        }
  }
  
  /**
   * Queues a request without a listener for later processing.
   *
   * @param method Method name to call
   * @param params Additional JSON params
   * @param isAppAuth Forces app auth(true) even if user session exists or forces normal auth (false)
   */
  public void queue(final String method, final String params, boolean isAppAuth) {
      call(method, params, isAppAuth, null);
  }
    
  /**
   * Queues a request without a listener for later processing.
   *
   * @param method Method name to call
   * @param params Additional JSON params
   */
  public void queue(final String method, final String params) {
      call(method, params, null);
  }
  
  /**
   * Sets per app secret
   * @param secret Secret to set
   */
    public void setAppSecret(String secret) {
        mAppSecret = secret;
    }
    
    /**
     * Sets per app ID
     * @param appId App Id
     */
    public void setAppId(String appId) {
        mAppId = appId;
    }
    
    /**
     * Gets app secret
     * @return App secret
     */
    public String getAppSecret() {
        return mAppSecret;
    }
    
    /**
     * Gets app ID
     * @return App Id
     */
    public String getAppId() {
        return mAppId;
    }
  
    
    public void setSocialNetworkId(SNID snid) {
        mSnid = snid;
    }
    
    /**
     * By default this flag is true, which makes the client combine multiple pending requests
     * into batched DAPI requests when more than one request is dispatched at once.
     *
     * @param enabled Flag indicating if this should be enabled
     */
    public void enableBatching(boolean enabled) {
        mBatchingEnabled = enabled;
    }
    
    
    /**
     * Returns the current user session, if it exists, null if it does not exist
     * @return UserSession, null if it does not exist
     */
    public UserSession getUserSession() {
        UserSession session = null;
        
        if (mSnid != null) {
          session = mUserManager.getSession(mSnid);
        }
        
        return session;
    }
    
    public void setUrl(String url) {
        mUrl = url;
    }
    
    public String getUrl() {
        return mUrl;
    }

    public void setNonImmediateResponseListener(ResponseListener<DAPIResponse> l) {
        mNonImmediateResponseListener = l;
    }

  @Override
  public List<BaseRequest<?>> preQueueDispatch(List<BaseRequest<?>> requests) {
    
    BatchedDAPIRequest appAuthBatch = null;
    BatchedDAPIRequest facebookBatch = null;
    BatchedDAPIRequest wfnBatch = null;
    BatchedDAPIRequest anonymousBatch = null;
    List<BaseRequest<?>> batchedRequests = new ArrayList<BaseRequest<?>>();

    if (requests != null) {
      for (BaseRequest<?> request : requests) {
        if (request instanceof DAPIRequest) {
          DAPIRequest r = (DAPIRequest) request;

          // A request without a listener of its own (stored by an earlier process) gets the
          // non-immediate listener.
          if (mNonImmediateResponseListener != null && r.getListener() == null) {
            r.setListener(mNonImmediateResponseListener);
          }

          // Batching depends on the size of the whole dispatched list, including non-DAPI
          // requests, so two requests of different kinds still trigger batching.
          if (mBatchingEnabled && requests.size() > 1) {
            switch (r.getDapiType()) {
              case APP_AUTH:
                // Just add it as we know these will always be the same
                if (appAuthBatch == null) {
                  appAuthBatch = new BatchedDAPIRequest(r.getUrl(), r.getParams().get("ai"), SNID
                      .getSNID(r.getParams().get("sn")), r.getParams().get("secret"),
                      mNonImmediateResponseListener);
                }
                appAuthBatch.addRequest(r);
                break;

              case USER_AUTH:
                // One batch per social network, created from the first request with a refreshed token
                SNID snid = SNID.getSNID(r.getParams().get("sn"));
                switch (snid) {
                  case Facebook:
                    if (facebookBatch == null) {
                      // Only the first request of each network gets a refreshed token, and that
                      // token authenticates the whole batch.
                      r = updateToken(r);
                      facebookBatch = createBatchedUserAuthDAPIRequest(r, mNonImmediateResponseListener);
                    }
                    facebookBatch.addRequest(r);
                    break;
                  
                  case MeldelixWFN:
                      if (wfnBatch == null) {
                          r = updateToken(r);
                          wfnBatch = createBatchedUserAuthDAPIRequest(r, mNonImmediateResponseListener);
                      }
                      wfnBatch.addRequest(r);
                      break;
                    
                  case Anonymous:
                    if (anonymousBatch == null) {
                      r = updateToken(r);
                      anonymousBatch = createBatchedUserAuthDAPIRequest(r, mNonImmediateResponseListener);
                    }
                    anonymousBatch.addRequest(r);
                    break;

                  // Requests for other networks join no batch and are passed on unbatched in
                  // batchedRequests.
                  default:
                      Log.e(LOG_TAG, "snid not supported for batching");
                      batchedRequests.add(r);
                      break;                    
                }
                break;

              default:
                Log.v(LOG_TAG, " Batching not supported for request");
                batchedRequests.add(r);
            }
          } else {
            // Without batching the token is refreshed in place; the return value is not needed
            // because updateToken mutates and returns the same request.
            if (r.getDapiType() == DAPIRequest.DAPIType.USER_AUTH
                || r.getDapiType() == DAPIRequest.DAPIType.MULTIPART) {
              // update the token in this request to the one present today
              updateToken(r);
            }
          }
        }
      }
      
      // Only batch if the flag is enabled and more than one request is being dispatched
      if (mBatchingEnabled && requests.size() > 1) {
        // The batched requests go after the requests that could not be batched
        if (appAuthBatch != null) {
          batchedRequests.add(appAuthBatch);
        }
        
        if (facebookBatch != null) {
          batchedRequests.add(facebookBatch);
        }

        if (wfnBatch != null) {
          batchedRequests.add(wfnBatch);
        }

        if (anonymousBatch != null) {
          batchedRequests.add(anonymousBatch);
        }

        // Non-DAPI requests are not copied into batchedRequests, so when batching applies they are
        // left out of the returned list.
        requests = batchedRequests;
      }
    }
    
    return requests;
  }

  DAPIRequest updateToken(DAPIRequest request) {
    try {
      SNID snid = SNID.getSNID(request.getParams().get("sn"));

      String requestDAPIuser = request.getParams().get("user");
      UserSession session = mUserManager.getSession(snid);
      if (session != null) {
        String currentSessionDAPIUser = session.getDapiUser();

        // The token is replaced only when the session's DAPI user matches the request's user, so a
        // request queued for a different user keeps its old token.
        if (requestDAPIuser != null && currentSessionDAPIUser != null && 
            currentSessionDAPIUser.equals(requestDAPIuser)) {
          request.getParams().put("session", session.getDapiToken());
        }
      }
    } catch (NumberFormatException e) {
      // We cannot determine the SNID for the request we need to re-auth, so fail the request as
      // we cannot ascertain who this is for
      Log.w(LOG_TAG, "Unable to verify DAPI request SNID for re-auth, snid is invalid .. request will be failed");
      // 600 is the error code this client assigns when sn cannot be parsed; the request is also
      // cancelled.
      request.setError(600, "Invalid social network ID on DAPI request");
      request.cancel();
    }
    return request;
  }
  
  private static BatchedDAPIRequest createBatchedUserAuthDAPIRequest(DAPIRequest request,
      ResponseListener<DAPIResponse> listener) {
    BatchedDAPIRequest b;
    b =
          new BatchedDAPIRequest(request.getUrl(), request.getParams().get("ai"), SNID
              .getSNID(request.getParams().get("sn")), request.getParams().get("session"),
              request.getParams().get("user"), listener);
    return b;
  }
}
