/*
 * Wraps a Facebook SDK Session so an app can log a user in, fetch their profile, and keep the
 * token and profile fields in private SharedPreferences. login reuses the in-memory session, or
 * else restores one from the token cache, or else builds a new one, and opens it for read when
 * needed. The activity result handed to authorizeCallback reaches onSessionStateChange through
 * SessionStatusCallback. When the session opens, the token and expiry are stored and getUserInfo
 * sends a "me" request. Its reply fills the profile fields, saves the session into the token cache
 * and reports to the listener stored by login.
 */
package com.meldelix.sdk.msc.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.snwrappers.FBTokenCache;

import java.security.InvalidParameterException;
import java.util.Date;

public class FacebookWrapper {
	private static final String TAG = "FacebookWrapper";
	
	/**
	 * Also the prefix of the token cache name: for app id "123" the constructor names the cache
	 * "fbwrapper_prefs_tokencache_123", so each app id has its own cache.
	 */
	private static final String SHARED_PREFERENCES = "fbwrapper_prefs";
	public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES = "expires";
	private static final String ID = "id";
    private static final String USER_NAME = "username";
	private static final String FIRST_NAME = "first_name";
	private static final String LAST_NAME = "last_name";	
    
	private final SharedPreferences mPrefs;

	private final Context mContext;
    private Activity mCurrentActivity;
    /**
     * Set to null by logout and by a failed open, so the next login restores or builds a fresh
     * session.
     */
    Session mFBSession;
    private final Session.Builder mFBSessionBuilder;
    private final SessionStatusCallback mFBSessionStatusCallback;
    /**
     * Only assigned by login; onSessionStateChange uses it to report the asynchronous login result
     * to the most recent caller.
     */
    private MscResponseListener<Integer> mLoginListener;
    final FBTokenCache mFBTokenCache;
	
	public static final String SNUID = "snUid";
	public static final String ZID = "zid";	
	public static final String APP_ID = "app_id";
	public static final String APP_SECRET = "app_secret";	
	public static final String SN_ID = "snid";	
	
	public static final String KEY_FROM = "from";
	public static final String KEY_TO = "to";
	public static final String KEY_SUGGESTIONS = "suggestions";
	public static final String KEY_EXCLUDE_IDS = "exclude_ids";
	public static final String KEY_MAX_RECIEPIENTS = "max_recipients";
	public static final String KEY_DATA = "data";
	
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_NOTIFICATION = "notification_text";
	public static final String KEY_LINK = "link";

	public static final String KEY_TITLE = "title";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_PICTURE = "picture";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_NAME = "name";
	public static final String KEY_CAPTION = "caption";
	public static final String KEY_DESCRIPTION = "description";
	
	public static final String KEY_ACTIONS = "actions";
	
	public static final String KEY_PROPERTIES = "properties";
	public static final String KEY_FILTERS = "filters";
	
	public static final String KEY_REF = "ref";	
	public static final String KEY_TRACKING_DATA = "data";
	
	/**
	 * authorizeCallback forwards activity results with this request code exactly like those with
	 * the SDK's default authorize code.
	 */
	private static final int FB_FEED_REAUTH_ACTIVITY_CODE = 699;
	
	/**
	 * Error codes carried in MscMeldelixError; in this class only STATUS_LOGIN_FAILED and
	 * STATUS_LOGIN_GET_USER_INFO_FAILED are actually raised.
	 */
	public static final int STATUS_NOT_REGISTERED=400;
	public static final int STATUS_UNSUPPORTED_NETWORK=401;
	public static final int STATUS_SESSION_NOT_ACTIVE=402;
	public static final int STATUS_MISSING_INPUT=403;
	public static final int STATUS_LOGIN_CANCELLED=404;
	public static final int STATUS_LOGIN_FAILED=405;
	public static final int STATUS_LOGIN_SESSION_INVALID=406;
	public static final int STATUS_LOGIN_GET_USER_INFO_FAILED=407;
	public static final int STATUS_LOGIN_TOKEN_EXTENDED=408;
	public static final int STATUS_LOGOUT_FAILED=409;
	public static final int STATUS_USER_NOT_LOGGED_IN=410;
	public static final int STATUS_GET_FRIENDS_FAILED=411;
	public static final int STATUS_ADD_FRIENDS_FAILED=412;
	public static final int STATUS_GET_APP_USING_FRIENDS_FAILED=413;
	public static final int STATUS_GET_NON_APP_USING_FRIENDS_FAILED=414;
	public static final int STATUS_ADD_NEIGHBORS_FAILED=415;
	public static final int STATUS_GET_NEIGHBORS_FAILED=416;
	public static final int STATUS_REMOVE_NEIGHBORS_FAILED=417;
	public static final int STATUS_SEND_REQUEST_FAILED=418;
	public static final int STATUS_PUBLISH_FEED_FAILED=419;
	public static final int STATUS_USER_MAPPING_FAILED=420;
	public static final int STATUS_DAPI_CALL_FAILED=421;
	public static final int STATUS_DAPI_RESPONSE_FORMAT_ERROR=422;
	public static final int STATUS_INVALID_DAPI_CALL=423;
	public static final int STATUS_AUTH_SESSION_NOT_SET=424;
	public static final int STATUS_FEED_DIALOG_FAILED=425;
	public static final int STATUS_FEED_DIALOG_CANCELLED=426;
	public static final int STATUS_REQUEST_DIALOG_FAILED=427;
	public static final int STATUS_REQUEST_DIALOG_CANCELLED=428;
	public static final int STATUS_ERROR=429;
	
	// Default permissions
	private static final String[] PERMISSIONS = new String[] {
		"read_stream",
		"publish_stream"
	};
	
	/**
	 * Only the app id is set on the builder here; the token caching strategy is attached in login,
	 * just before a new session is built.
	 */
	public FacebookWrapper(Context c, String appId)
	{
		mContext = c;
		mPrefs = c.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		mFBSessionBuilder = new Session.Builder(c);
		mFBSessionBuilder.setApplicationId(appId);
		mFBSessionStatusCallback = new SessionStatusCallback(this);
		mFBTokenCache = new FBTokenCache(c, SHARED_PREFERENCES + "_tokencache_" + appId);
	}
	
	/**
	 * Log in to Facebook with the default permissions and perform the callback upon completion
	 * @param activity
     * @param changeHandler
	 */
	public void login(Activity activity, MscResponseListener<Integer> changeHandler) {
		login(activity, PERMISSIONS, changeHandler);
    }
	
	/**
	 * Log in to Facebook and perform the callback upon completion
	 * @param activity
     * @param changeHandler
	 */	 
	public void login(final Activity activity, final String[] permissions, final MscResponseListener<Integer> changeHandler) {
        // Rejected before any field changes, because every later success or failure path calls
        // this listener.
        if (changeHandler == null) {
			throw new InvalidParameterException("Callback not specified for FacebookWrapper");
		}
		
		mLoginListener = changeHandler;
        mCurrentActivity = activity;

		// Restoring from the cache comes first so a stored token can be reused without prompting;
		// a new session is built only when restoring yields none.
		if (mFBSession == null) {
			// Try and get saved state from the token cache first
			Bundle cache = mFBTokenCache.load();
			mFBSession = Session.restoreSession(mContext, mFBTokenCache, mFBSessionStatusCallback, cache);
			if (mFBSession == null) {
				mFBSessionBuilder.setTokenCachingStrategy(mFBTokenCache);
				mFBSession = mFBSessionBuilder.build();
			}
		}

		Session.setActiveSession(mFBSession);
        // A session that is neither opened nor closed is opened for read, and the result arrives
        // later through the status callback. An opened session goes straight to the profile fetch.
        // A closed one also goes to getUserInfo, which does nothing for it, so changeHandler is
        // not called.
        if (!mFBSession.isOpened() && !mFBSession.isClosed()) {
            Session.OpenRequest openRequest = new Session.OpenRequest(activity).setCallback(mFBSessionStatusCallback);
            mFBSession.openForRead(openRequest);
        }
        else {
			getUserInfo(changeHandler);
		}
	}

    /**
     * Both values go into one commit. logout passes null and 0; putString with null removes the
     * key, so getAccessToken then returns null and getAccessTokenExpTime returns 0.
     */
    private void setAccessTokenAndExp(String token, long expMilisecs) {
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString(ACCESS_TOKEN, token);
        ed.putLong(EXPIRES, expMilisecs);
	    ed.commit();
	}
	
	/**
	 * Each profile setter commits its own edit, so the four fields are written one after another
	 * rather than atomically.
	 */
	final void setUserId(String id) {
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString(ID, id);
	    ed.commit();
	}

    final void setUserName(String name) {
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString(USER_NAME, name);
	    ed.commit();
	}
	
	final void setFirstName(String firstName) {
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString(FIRST_NAME, firstName);
	    ed.commit();
	}

	final void setLastName(String lastName) {
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString(LAST_NAME, lastName);
	    ed.commit();
	}
	
	/**
	 * Read from preferences, not the live session, so the value survives restarts until logout
	 * clears it.
	 */
	public String getAccessToken() {
		return mPrefs.getString(ACCESS_TOKEN, null);
	}

    /**
     * Milliseconds since the epoch, taken from the session's expiration date; 0 before the first
     * successful login and after logout.
     */
    public long getAccessTokenExpTime() {
        return mPrefs.getLong(EXPIRES, 0L);
    }
	
	public String getUserId() {
		return mPrefs.getString(ID, null);
	}

    public String getUserName() {
        return mPrefs.getString(USER_NAME, null);
    }
	
	public String getFirstName() {
		return mPrefs.getString(FIRST_NAME, null);
	}

	public String getLastName() {
		return mPrefs.getString(LAST_NAME, null);
	}

    /**
     * Checks only the in-memory session; stored tokens in preferences or the cache do not count.
     */
    public boolean hasValidSession() {
        return (mFBSession != null && mFBSession.isOpened());
    }

    /**
     * Does nothing when there is no open session; the listener is not called in that case.
     */
    private void getUserInfo(final MscResponseListener<Integer> changeHandler) {
        if (mFBSession != null && mFBSession.isOpened()) {
            // If the session is open, make an API call to get user data
            // and define a new callback to handle the response
            Request request = Request.newMeRequest(mFBSession, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // A reply for a session that has since been replaced, for example by logout
                    // followed by another login, is reported as a failure instead of overwriting
                    // the profile.
                    if (response.getRequest().getSession() == mFBSession) {
                        GraphObject graphObject = response.getGraphObject();
                        // With an error or no graph object the profile fields are left as they
                        // were and the listener is told the profile fetch failed.
                        if (response.getError() == null && graphObject != null) {
                            // Get user's id
                            setUserId((String) graphObject.getProperty(ID));
                            // Each property is cast to String, so a property missing from the
                            // reply is stored as null.
                            setUserName((String) graphObject.getProperty(USER_NAME));
                            // Get first name of the user
                            setFirstName((String) graphObject.getProperty(FIRST_NAME));
                            // Get last name of the user
                            setLastName((String) graphObject.getProperty(LAST_NAME));
                            // Loading first and saving back merges the current session state into
                            // whatever the cache already holds.
                            Bundle cache = mFBTokenCache.load();
                            Session.saveSession(mFBSession, cache);
                            mFBTokenCache.save(cache);
                            // Call the login callback after we get the user info
                            changeHandler.onSuccess(new MscTaskResult<>(-1, null));
                        } else {
                            Log.e(TAG, "Unable to fetch logged in users profile info from FB");
                            changeHandler.onError(new MscMeldelixError(MscMeldelixError.Domain.HTTP, STATUS_LOGIN_GET_USER_INFO_FAILED, "Unable to get user profile info from FB"));
                        }
                    } else {
                        Log.e(TAG, "Unable to fetch logged in users profile info from FB");
                        changeHandler.onError(new MscMeldelixError(MscMeldelixError.Domain.HTTP, STATUS_LOGIN_GET_USER_INFO_FAILED, "Unable to get user profile info from FB"));
                    }
                }
            });
            // Runs asynchronously; the callback above fires when the reply arrives.
            Request.executeBatchAsync(request);
        }
    }
			
	/**
	 * Acts only when a session exists and is not closed; otherwise the handler is never called.
	 * The token and expiry are cleared, but the stored id, username and names remain.
	 */
	public void logout(MscResponseListener<Integer> changeHandler)
	{
        if (null != mFBSession && !mFBSession.isClosed()) {
            mFBSession.closeAndClearTokenInformation();
            setAccessTokenAndExp(null, 0);
            Log.v(TAG, "Logout successful");
            mFBSession = null;
            changeHandler.onSuccess(new MscTaskResult<>(-1, null));
        }
	}
	
	/**
	 * Request codes other than the two handled here are ignored. For handled codes mFBSession must
	 * be non-null. The status callback is re-added before the result is passed on, so the
	 * resulting state change reaches onSessionStateChange. Without a current activity, the result
	 * is dropped.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
        if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            mFBSession.addCallback(mFBSessionStatusCallback);
            if (mCurrentActivity != null) {
                mFBSession.onActivityResult(mCurrentActivity, requestCode, resultCode, data);
            }
        } else if (requestCode == FB_FEED_REAUTH_ACTIVITY_CODE) {
            mFBSession.addCallback(mFBSessionStatusCallback);
            if (mCurrentActivity != null) {
                mFBSession.onActivityResult(mCurrentActivity, requestCode, resultCode, data);
            }
		}
	}
	
    public void extendAccessToken() {
	}

    /**
     * An opened state with both a token and an expiry date stores them and then fetches the
     * profile. For example, an expiry 3600000 ms ahead logs "3600000 milliseconds". A state that
     * is not opened and comes with an exception reports STATUS_LOGIN_FAILED and drops the session.
     * Other states are ignored.
     */
    final void onSessionStateChange(Session session, SessionState state, Exception exception) {

        if (state.isOpened()) {

            String token = session.getAccessToken();
            Date d = session.getExpirationDate();

            if (token != null && d != null) {
                long expMiliSecs = d.getTime();
                setAccessTokenAndExp(token, expMiliSecs);
                Log.d(TAG, "Login successful - token expires in: " +
                        (expMiliSecs - System.currentTimeMillis()) + " milliseconds \n Requesting for userdata now.");
                if (mLoginListener != null) {
                    getUserInfo(mLoginListener);
                }
            }
        } else if (mLoginListener != null && exception != null) {
            mLoginListener.onError(new MscMeldelixError(MscMeldelixError.Domain.API, STATUS_LOGIN_FAILED, exception.getMessage()));
            mFBSession = null;
        }

    }

    public interface FaceBookTokenUpdateListener {
    	public void onTokenUpdated(String accessToken, long expTimeMs);
    }

    /**
     * Static, with an explicit reference to the wrapper, so every SDK state change is routed to
     * that wrapper's onSessionStateChange.
     */
    static class SessionStatusCallback implements Session.StatusCallback {

        final FacebookWrapper wrapper;

        SessionStatusCallback(FacebookWrapper fb) {
            wrapper = fb;
        }

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            wrapper.onSessionStateChange(session, state, exception);
        }
    }

}
