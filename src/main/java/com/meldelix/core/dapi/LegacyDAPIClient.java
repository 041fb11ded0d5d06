/*
 * Builds LegacyDAPIRequest objects for DAPI method calls and hands them to the base client's
 * queue. For each call it chooses between user auth, taken from the session that
 * UserSessionManager holds for the configured social network, and app auth, taken from the app id
 * and secret set on this client. Before queued requests go out, preQueueDispatch can swap each
 * request's listener for one shared non-immediate listener and refresh user-auth tokens from the
 * current session. The app id and secret are read when each request is built, so setAppId and
 * setAppSecret must come before app-auth calls; a null secret produces unsigned requests.
 */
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

import java.util.List;

public abstract class LegacyDAPIClient extends BaseClient {
    
    /**
     * Looked up once in the constructor; every session read in this class goes through it, keyed
     * either by mSnid or by a queued request's own sn parameter.
     */
    private final UserSessionManager mUserManager;
    
    private static final String LOG_TAG = "LegacyDAPIClient";
    
    private static final String DEFAULT_URL = "https://api.gameservice.example/";
    
    /**
     * Null until setAppSecret is called; app-auth requests built while it is null get the
     * blank-signature type instead of a signed one.
     */
    private String mAppSecret;
    
    private String mUrl;
    
    private String mAppId;
    
    /**
     * Selects the session that user-auth calls and getUserSession read, and is written into every
     * request's sn parameter, so it must be non-null whenever a request is built.
     */
    private SNID mSnid;
    
    /**
     * When set, it replaces the listener of every LegacyDAPIRequest passed through
     * preQueueDispatch, including requests that were created with their own listener.
     */
    private ResponseListener<LegacyDAPIResponse> mNonImmediateResponseListener;
    
    /**
     * Creates a DAPI client for a custom url
     * 
     * @param url
     */
    public LegacyDAPIClient(Context appContext, String url, SNID snid) {
        super(appContext);
        mUrl = url;
        mSnid = snid;
        
        // The manager is given the application context rather than the passed one, so the lookup
        // never receives an Activity or other short-lived context.
        mUserManager = UserSessionManager.getInstance(appContext.getApplicationContext());
    }
    
    public LegacyDAPIClient(Context appContext, SNID snid) {
        this(appContext, DEFAULT_URL, snid);
    }
    
    public void call(String method, String params, ResponseListener<LegacyDAPIResponse> listener) {
        // Uses user auth whenever the current session has both a DAPI user and a token, and app
        // auth otherwise.
        this.call(method, params, false, listener);
    }
    
    /**
     * Adds a DAPI call on the queue
     * 
     * @param method Method name to call
     * @param params Additional JSON params
     * @param listener Optional listener - set to null only if using onResponseReceived in the request
     */
    public void call(String method, String params, boolean useAppAuth, ResponseListener<LegacyDAPIResponse> listener) {
        LegacyDAPIRequest r;
        
        UserSession session = mUserManager.getSession(mSnid);
        // Unlike DAPIClient, a session lookup happens even when mSnid is null, and the app auth
        // branch always passes mSnid.
        if (!useAppAuth && session != null && !TextUtils.isEmpty(session.getDapiUser()) && !TextUtils.isEmpty(session.getDapiToken())) {
            Log.i(LOG_TAG, "creating DAPI user auth request");
            r = new LegacyDAPIRequest(mUrl, method, params, session.mAppId, mSnid, session.getDapiToken(), session.getDapiUser(), listener);
        } else {
            Log.i(LOG_TAG, "creating DAPI app auth request (secret == null) => " + ((mAppSecret == null) ? "true" : "false"));
            // A null mAppSecret sends this call down the LegacyDAPIRequest constructor's
            // blank-signature path rather than app auth.
            r = new LegacyDAPIRequest(mUrl, method, params, mAppId, mSnid, mAppSecret, listener);
        }
        
        // A null listener leaves the request non-immediate, because putGenericParams only marks
        // requests immediate when a listener is given.
        addRequestToQueue(r);
    }
    
    /**
     * Adds a multi-part DAPI call on the queue, using the current user session
     * 
     * @param method Method name to call
     * @param params Additional JSON params
     * @param user Not used, the current session's Dapi user is used
     * @param session Not used, the current session's Dapi token is used
     * @param listener Listener class to be notified on request completion
     */
    public void call(String method, String params, String user, String session, final ResponseListener<LegacyDAPIResponse> listener) {
        // user and session are ignored; the request always uses the current session's DAPI user
        // and token.
        UserSession userSession = mUserManager.getSession(mSnid);

        if (userSession != null && !TextUtils.isEmpty(userSession.getDapiUser()) && !TextUtils.isEmpty(userSession.getDapiToken())) {
            LegacyDAPIRequest req = new LegacyDAPIRequest(mUrl, method, params, userSession.mAppId, mSnid, userSession.getDapiToken(), userSession.getDapiUser(), listener);
            addRequestToQueue(req);
        } else {
            // In this case nothing is queued and the listener is never called, so the caller
            // receives no onError.
            Log.e(LOG_TAG, "User session is null, or user auth disabled, cannot make multi-part DAPI client call");
        }
    }
    
    public void queue(final String method, final String params, boolean useAppAuth) {
        // The request gets a null listener, so its result reaches a listener only if
        // preQueueDispatch assigns mNonImmediateResponseListener.
        this.call(method, params, useAppAuth, null);
    }
    
    /**
     * Queues a request without a listener for later processing.
     * 
     * @param method Dapi method to call
     * @param params Dapi params to use
     */
    public void queue(final String method, final String params) {
        // Behaves like queue with useAppAuth false: user auth when the current session allows it,
        // app auth otherwise.
        this.call(method, params, null);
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
        // Affects later calls only; requests already queued keep the sn they were built with, and
        // preQueueDispatch refreshes their tokens from that sn's session.
        mSnid = snid;
    }
    
    /**
     * Returns the current user session, if it exists, null if it does not exist
     * @return UserSession, null if it does not exist
     */
    public UserSession getUserSession() {
        UserSession session = mUserManager.getSession(mSnid);
        return session;
    }
    
    public void setUrl(String url) {
        // Read when each request is built, so a change here does not affect requests that are
        // already queued.
        mUrl = url;
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    public void setNonImmediateResponseListener(ResponseListener<LegacyDAPIResponse> l) {
        // Passing null stops the override, and requests then keep the listener they were built
        // with.
        mNonImmediateResponseListener = l;
    }
    
    @Override
    public List<BaseRequest<?>> preQueueDispatch(List<BaseRequest<?>> requests) {
        // This client never batches; it only swaps in the non-immediate listener and refreshes
        // user tokens, returning the same list.
        if (requests != null) {
            for (BaseRequest<?> r : requests) {
                // Any other BaseRequest type in the list passes through untouched.
                if (r instanceof LegacyDAPIRequest) {
                    LegacyDAPIRequest dr = (LegacyDAPIRequest) r;
                    
                    // Set the non-immediate listener to override the default one.
                    if (mNonImmediateResponseListener != null) {
                        dr.setListener(mNonImmediateResponseListener);
                    }
                    
                    // APP_AUTH and BLANK_SIGNATURE requests carry no session token, so only these
                    // two types are refreshed.
                    if (dr.getDapiType() == LegacyDAPIRequest.DAPIType.USER_AUTH || dr.getDapiType() == LegacyDAPIRequest.DAPIType.MULTIPART) {
                        // update the token in this request to the one present today
                        try {
                            // The sn parameter was written from SNID.toString() at construction
                            // and is parsed back here; a value that makes getSNID throw
                            // NumberFormatException is handled below.
                            SNID snid = SNID.getSNID(dr.getParams().get("sn"));
                            
                            String requestDAPIuser = dr.getParams().get("user");
                            UserSession session = mUserManager.getSession(snid);
                            if (session != null) {
                                String currentSessionDAPIUser = session.getDapiUser();
                                
                                // The token is refreshed only for a matching DAPI user; mismatched
                                // or missing users leave the queued token unchanged.
                                if (requestDAPIuser != null && currentSessionDAPIUser != null && currentSessionDAPIUser.equals(requestDAPIuser)) {
                                    // Example: a request queued with user u and token t1,
                                    // dispatched after the session for its sn has changed to user
                                    // u and token t2, is sent with session t2.
                                    dr.getParams().put("session", session.getDapiToken());
                                }
                            }
                        } catch (NumberFormatException e) {
                            // We cannot determine the SNID for the request we need to re-auth, so fail the request as
                            // we cannot ascertain who this is for
                            Log.w(LOG_TAG, "Unable to verify DAPI request SNID for re-auth, snid is invalid .. request will be failed");
                            // Requests whose sn cannot be parsed are marked with error 600 and
                            // cancelled instead of being sent.
                            dr.setError(600, "Invalid social network ID on DAPI request");
                            dr.cancel();
                        }
                    }
                }
            }
        }
        
        return requests;
    }
}
