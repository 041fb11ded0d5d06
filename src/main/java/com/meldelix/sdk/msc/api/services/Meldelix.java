package com.meldelix.sdk.msc.api.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscAuthorization;
import com.meldelix.sdk.msc.api.MscBatchApiCall;
import com.meldelix.sdk.msc.api.MscEvents;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscResponseParser;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscSessionManager;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscMeldelixLogger;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meldelix Mobile Service call core.
 * <p>
 * This class is the entry point of the Mobile Service Call API: initialization,
 * configuration, user sessions and authentication.
 *
 */
public enum Meldelix {

	/**
	 * Single enum constant, so Meldelix.INSTANCE is the one shared entry point and is created once
	 * per class loader.
	 */
	INSTANCE;

	private static final String MELDELIX_SETTINGS_DIR = "com.meldelix.sdk.Meldelix.internal";
	private static final String MELDELIX_SESSION_ID = "meldelix_session_id";

	private static final String LOG_TAG = "Meldelix.INSTANCE";

	private static final String CONFIG_KEY_APIURL = "ApiUrl";
	private static final String CONFIG_KEY_DEBUG_MODE = "DebugMode";

	/**
	 * Returns the current application ID.
	 *
	 * @return The application ID.
	 */
	public String getAppId() {
		return MscMeldelixApplicationImpl.INSTANCE.getAppId();
	}

	/**
	 * Returns the current client ID.
	 *
	 * @return The client ID.
	 */
	public int getClientId() {
		return MscMeldelixApplicationImpl.INSTANCE.getClientId();
	}

	/**
	 * Initialize the Meldelix API with the current Android Application Context,
	 * as well as the appId and clientId.
	 *
	 * @param context     application context
	 * @param appId       application identifier
	 * @param clientId    client id for the app
	 */
	public void init(final Context context, final String appId, final int clientId) {
		// The lock on INSTANCE keeps two init calls from interleaving the application setup and
		// the first-launch tracking.
		synchronized (this) {
			MscMeldelixApplicationImpl.INSTANCE.init(context, appId, clientId);
			InstallTracker.firstLaunch();
		}
	}

	/**
	 * Returns the current anonymous session, or null when not exists.
	 *
	 * @return The current anonymous session, or null when not exists.
	 */
	public MscSession getAnonymousSession() {
		MscSessionManager sessionManager = MscMeldelixApplicationImpl.INSTANCE.getSessionManager();

		// 24 is the same snid that setAnonymousSession requires, so this reads what that setter
		// stores.
		return (sessionManager == null) ? null : sessionManager.getSession(24);
	}

	/**
	 * Returns the current Facebook session, or null when not exists.
	 *
	 * @return The current Facebook session, or null when not exists.
	 */
	public MscSession getFacebookSession() {
		MscSessionManager sessionManager = MscMeldelixApplicationImpl.INSTANCE.getSessionManager();

		// 1 matches the snid checked in setFacebookSession and passed to Zids.map for Facebook
		// ids.
		return (sessionManager == null) ? null : sessionManager.getSession(1);
	}

	/**
	 * Returns the current Meldelix mapped session, or null when not exists.
	 *
	 * @return The current Meldelix mapped session, or null when not exists.
	 */
	public MscSession getWithFriendsSession() {
		MscSessionManager sessionManager = MscMeldelixApplicationImpl.INSTANCE.getSessionManager();

		// 104 matches the snid checked in setMeldelixSession, so a login stores the session read back
		// here.
		return (sessionManager == null) ? null : sessionManager.getSession(104);
	}

	/**
	 * Invokes a Meldelix API method.
	 *
	 * @param method The method name, such as "matchmaking.findChallengesFromFriends"
	 * @param params The parameters for the method, or null when the method doesn't need it
	 * @return The result of the call.
	 */
	public MscTaskResult<JSONObject> call(final String method, final JSONObject params) {
		// The session is chosen at call time from getUserSession and may be null when no user is
		// signed in.
		MscApiCall request = new MscApiCall(method, params, getUserSession());
		return request.execute();
	}

	/**
	 * Invokes a Meldelix API method.
	 *
	 * @param method The method name, such as "matchmaking.findChallengesFromFriends"
	 * @param params The parameters for the method, or null when the method doesn't need it
	 * @param listener The client implementation of the response listener
	 * @return request mscapicall object
	 */
	public MscApiCall call(final String method, final JSONObject params, final MscResponseListener<JSONObject> listener) {
		MscApiCall request = new MscApiCall(method, params, getUserSession());
		request.execute(listener);
		return request;
	}

	/**
	 * Authenticates an anonymous session.
	 *
	 * @param listener The listener for asynchronous call back.
	 */
	public void authenticateAnonymous(final MscResponseListener<Boolean> listener) {
		// Fails fast with an exception, before any request, when init has not set a context.
		if (!isInitialized()) {
			throw new IllegalStateException("Unable to authenticate anonymous user session, the Meldelix API must be initialized first");
		}
		MscAuthorization.authenticateAnonymousUser(new MscResponseListener<MscSession>() {
			@Override
			public void onSuccess(final MscTaskResult<MscSession> response) {
				boolean isUserValid = isAnonUserValid(response);
				listener.onSuccess(new MscTaskResult<Boolean>(isUserValid, response.getError()));
			}

			@Override
			public void onError(final MscMeldelixError meldelixError) {
				listener.onError(meldelixError);
			}
		});
	}

	/**
	 * Authenticate a WFN session from zAuth credentials
	 *
	 * @param zAuthToken      oauth2 client token
	 * @param zAuthSnid       oauth2 snid
	 * @param zAuthMeldelixId    oauth2 zyngaid
	 * @param listener        response listener
	 */
	public void authenticateWFN(final String zAuthToken,
	                            final String zAuthSnid,
	                            final String zAuthMeldelixId,
	                            final MscResponseListener<AuthTokenInfo> listener) {
		if (!isInitialized()) {
			throw new IllegalStateException("Unable to authenticate WFN user session, the Meldelix API must be initialized first");
		}
		Auth.issueToken(MscSession.SNID.MeldelixWFN, zAuthToken, zAuthSnid, zAuthMeldelixId, listener);
	}

	/**
	 * Authenticates an anonymous session.
	 *
	 * @return The MscTaskResult of result of authentication call.
	 */
	public MscTaskResult<Boolean> authenticateAnonymous() {
		if (!isInitialized()) {
			throw new IllegalStateException("Unable to authenticate anonymous user session, the Meldelix API must be initialized first");
		}
		MscTaskResult<MscSession> response = MscAuthorization.authenticateAnonymousUser();
		boolean isUserValid = isAnonUserValid(response);
		return new MscTaskResult<Boolean>(isUserValid, response.getError());
	}

	/**
	 * Makes a blocking call to log in the user, and associate their current facebook
	 * account.
	 *
	 * @param snUserId The social network unique identifier of the user to be authenticated
	 * @param snAccessToken The social network access token used to associate the Meldelix
	 *  account with their Social Network account
	 * @return MscTaskResult of authentication call.
	 */
	public MscTaskResult<Boolean> authenticateWithFacebookId(final String snUserId,
	                                                         final String snAccessToken,
	                                                         final long expires) {
		List<String> ids = new ArrayList<String>();
		ids.add(snUserId);
		// The blocking Zids.map runs on the calling thread, so this overload must not be called
		// from a thread that cannot block.
		MscTaskResult<Map<String, SparseArray<String>>> getUserMappingResponse = Zids.map(1, ids);
		if (getUserMappingResponse.getError() == null) {
			// Present only when the server returned an entry for this id; an entry can exist with
			// no Meldelix id in it.
			SparseArray<String> map = getUserMappingResponse.getResult().get(snUserId);
			if (map != null) {
				// 18 is read as the Meldelix id; an empty or missing value still creates the session,
				// only with a warning logged.
				String meldelixId = map.get(18);
				if (TextUtils.isEmpty(meldelixId)) {
					Meldelix.log(Log.WARN,
					          Meldelix.LOG_TAG,
					          "Could not map a valid zid from the social network user, current user MscSession will be incomplete");
				}
				final MscSession userSession = new MscSession(1, meldelixId, snUserId, snAccessToken, expires);
				this.setFacebookSession(userSession);
				notifyAndTrackAuthCalls(userSession);
				// Success means a session was stored, not that it holds a Meldelix id.
				return new MscTaskResult<Boolean>(true, getUserMappingResponse.getError());
			}
		}
		return new MscTaskResult<Boolean>(false, getUserMappingResponse.getError());
	}

	/**
	 * Makes a call to log in the user, and associate their current facebook
	 * account.
	 *
	 * @param snUserId The social network unique identifier of the user to be authenticated
	 * @param snAccessToken The social network access token used to associate the Meldelix
	 * @param expires The amount of time that the user access token is valid for
	 * @param listener The client implementation of the response listener
	 */
	public void authenticateWithFacebookId(final String snUserId,
	                                       final String snAccessToken,
	                                       final long expires,
	                                       final MscResponseListener<Boolean> listener) {
		List<String> ids = new ArrayList<String>();
		ids.add(snUserId);
		Zids.map(1, ids, new MscResponseListener<Map<String, SparseArray<String>>>() {
			@Override
			public void onSuccess(final MscTaskResult<Map<String, SparseArray<String>>> response) {
				// The map is never null, so a missing entry shows up as a null SparseArray and
				// reports false.
				SparseArray<String> map = response.getResult().get(snUserId);
				if (map != null) {
					String meldelixId = map.get(18);
					if (TextUtils.isEmpty(meldelixId)) {
						Meldelix.log(Log.WARN,
						          Meldelix.LOG_TAG,
						          "Could not map a valid zid from the social network user, current user MscSession will be incomplete");
					}
					final MscSession userSession = new MscSession(1, meldelixId, snUserId, snAccessToken, expires);
					setFacebookSession(userSession);
					notifyAndTrackAuthCalls(userSession);
					listener.onSuccess(new MscTaskResult<Boolean>(true, response.getError()));
				} else {
					listener.onSuccess(new MscTaskResult<Boolean>(false, response.getError()));
				}
			}

			@Override
			public void onError(final MscMeldelixError meldelixError) {
				listener.onError(meldelixError);
			}
		});
	}

	/**
	 * Check to see if the Meldelix singleton has been initialized with an android context.
	 *
	 * @return boolean True if initialized, False otherwise
	 */
	public boolean isInitialized() {
		// The context is the initialization marker; init sets it and nothing else here does.
		return MscMeldelixApplicationImpl.INSTANCE.getContext() != null;
	}

	/**
	 * Make a call to user login
	 *
	 * @param userName user id
	 * @param password user password
	 * @param useEmail flag if current user name is email type of user name
	 * @param listener response listener
	 * @return mscapicall object
	 */
	public MscApiCall login(final String userName, final String password, final boolean useEmail, final MscResponseListener<Boolean> listener) {
		MscResponseListener<MscSession> finalListener = new MscResponseListener<MscSession>() {
			@Override
			public void onSuccess(final MscTaskResult<MscSession> response) {
				// The session is stored only when there is no error; setMeldelixSession throws if the snid
				// is not 104 and clears the session if the result is null.
				if (response.getError() == null) {
					final MscSession userSession = response.getResult();
					setMeldelixSession(userSession);
					notifyAndTrackAuthCalls(userSession);
					listener.onSuccess(new MscTaskResult<Boolean>(true, response.getError()));
				} else {
					listener.onSuccess(new MscTaskResult<Boolean>(false, response.getError()));
				}
			}

			@Override
			public void onError(final MscMeldelixError meldelixError) {
				listener.onError(meldelixError);
			}
		};
		MscApiCall request;
		if (useEmail) {
			request = Account.authenticateWithEmail(userName, password, finalListener);
		} else {
			request = Account.authenticateWithUsername(userName, password, finalListener);
		}
		return request;
	}

	/**
	 * Rather than rely on the build configuration settings, you can override certain
	 * settings using this method.  This is best called on initialization to make sure
	 * that no one tries to make an api call prior to the new settings being applied.
	 * <p>
	 * We only support the keys "ApiUrl" and "DebugMode", any other keys
	 * are logged and ignored.
	 * </p>
	 *
	 * <pre>
	 * Map<String,String> config = new HashMap<String,String>();
	 * config.put("ApiUrl", "http://localhost:8080/");
	 * config.put("DebugMode", "true");
	 * Meldelix.INSTANCE.init(this, APP_KEY, CLIENT_KEY);
	 * Meldelix.INSTANCE.setConfiguration(config);
	 * </pre>
	 *
	 * @param config The config to use
	 */
	public void setConfiguration(final Map<String, String> config) {
		for (Map.Entry<String, String> entry : config.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();

			// A null key or value throws partway through, so entries handled before it have
			// already been applied.
			if (key == null) {
				throw new NullPointerException("key == null");
			}

			if (value == null) {
				throw new NullPointerException("value == null");
			}

			if (CONFIG_KEY_APIURL.equals(key)) {
				MscMeldelixApplicationImpl.INSTANCE.setMeldelixURL(value);
			} else if (CONFIG_KEY_DEBUG_MODE.equals(key)) {
				// Any value other than "true", in any letter case, turns debug mode off.
				boolean debugMode = value.equalsIgnoreCase("true");
				MscMeldelixApplicationImpl.INSTANCE.setDebugMode(debugMode);
			} else {
				Meldelix.log(Log.WARN, LOG_TAG, "Unknown config key: " + key);
			}
		}
	}

	/**
	 * Log a message to the shared log channel
	 *
	 * @param level log severity
	 * @param tag log tag
	 * @param msg log message
	 */
	public static void log(final int level, final String tag, final String msg) {
		MscMeldelixLogger.log(level, tag, msg);
	}

	/**
	 * Whether debug log statements are enabled.
	 *
	 * @return isDebugEnabled
	 */
	protected static boolean isLoggingEnabled() {
		return MscMeldelixApplicationImpl.INSTANCE.isDebugMode();
	}

	/**
	 * Returns the shared preferences used by the Meldelix API.
	 *
	 * @return the Meldelix shared preferences
	 */
	protected SharedPreferences getMeldelixPreferences() {
		return MscMeldelixApplicationImpl.INSTANCE.getSharedPreferences();
	}

	protected String getDeviceId() {
		return MscMeldelixApplicationImpl.INSTANCE.getDeviceId();
	}

	/**
	 * Get the WFN user session, falling back to the Facebook session
	 * and then to the anonymous session
	 *
	 * @return MscSession WFN, Facebook or anonymous user session
	 */
	public MscSession getUserSession() {
		// The order of precedence is WFN, then Facebook, then anonymous; a signed-in user with
		// several sessions uses the first one found.
		MscSession ret = getWithFriendsSession();
		if (ret == null) {
			ret = getFacebookSession();
		}
		if (ret == null) {
			ret = getAnonymousSession();
		}
		return ret;
	}

	protected void setAnonymousSession(final MscSession session) {
		if (session != null) {
			// Each setter accepts only its own snid, so each manager slot holds a session of one
			// network type.
			if (session.getSnid() != 24) {
				throw new IllegalArgumentException("session.getSnid() != Session.SOCIAL_NETWORK_ID_ANONYMOUS");
			}

			MscMeldelixApplicationImpl.INSTANCE.getSessionManager().addSession(session);
		} else {
			// Passing null clears only that network's session and leaves the others in place.
			MscMeldelixApplicationImpl.INSTANCE.getSessionManager().removeSession(24);
		}
	}

	protected void setFacebookSession(final MscSession session) {
		if (session != null) {
			if (session.getSnid() != 1) {
				throw new IllegalArgumentException("session.getSnid() != Session.SOCIAL_NETWORK_ID_FACEBOOK");
			}

			MscMeldelixApplicationImpl.INSTANCE.getSessionManager().addSession(session);
		} else {
			MscMeldelixApplicationImpl.INSTANCE.getSessionManager().removeSession(1);
		}
	}

	protected void setMeldelixSession(final MscSession session) {
		if (session != null) {
			if (session.getSnid() != 104) {
				throw new IllegalArgumentException("session.getSnid() != Session.SOCIAL_NETWORK_ID_WFN");
			}

			MscMeldelixApplicationImpl.INSTANCE.getSessionManager().addSession(session);
		} else {
			MscMeldelixApplicationImpl.INSTANCE.getSessionManager().removeSession(104);
		}
	}

	/**
	 * Releases all information associated with the current located user.
	 * <p>
	 * This essentially returns the Meldelix API to having no associated users, just
	 * like on a fresh install of the game.
	 * <p>
	 * The reset is completely synchronized in order to protect internal state.
	 */
	protected synchronized void reset() {
		MscMeldelixApplicationImpl.INSTANCE.reset();
	}

	final boolean isAnonUserValid(final MscTaskResult<MscSession> response) {
		boolean isAnonUserAuthResponseValid = true;

		if (response.getError() == null) {
			final MscSession anonymousSession = response.getResult();
			// The session is stored and events are sent only when there is no error; a null result
			// in that case clears the anonymous session.
			this.setAnonymousSession(anonymousSession);
			notifyAndTrackAuthCalls(anonymousSession);
		} else {
			Meldelix.log(Log.WARN, Meldelix.LOG_TAG, "Anonymous authentication failed " + response.getError());
			isAnonUserAuthResponseValid = false;
		}
		return isAnonUserAuthResponseValid;
	}

	/**
	 * Send session changed event notifications, and call the track api
	 * methods used with each user authentication
	 *
	 * @param session the current user session
	 */
	final void notifyAndTrackAuthCalls(final MscSession session) {
		// The notification goes out before any tracking request, so listeners see the new session
		// even if the batch fails.
		MscEvents.INSTANCE.sendNotification(MscEvents.MscEventType.SESSION_CHANGED, session);

		Track.install("direct");
		MscBatchApiCall batchCall = new MscBatchApiCall();
		batchCall.addApiCall(Track.constructAssociatePhoneDetails(), new SimpleMscResponseListener("track.logAssociate"));
		batchCall.addApiCall(Track.constructAssociateScreenDetails(), new SimpleMscResponseListener("track.logAssociate"));
		batchCall.addApiCall(Track.constructVisit(), new SimpleMscResponseListener("track.logVisit"));
		// Batch results are only logged; authentication success does not depend on tracking.
		batchCall.executeBatch(new MscResponseListener<Boolean>() {
			@Override
			public void onSuccess(final MscTaskResult<Boolean> response) {
				Boolean ret = response.getResult();
				// Unboxes the result and throws if the batch reports a null result.
				if (ret.booleanValue()) {
					Meldelix.log(Log.INFO, LOG_TAG, "Batched calls to associate screen/phone details, and track visit, successful");
				} else {
					Meldelix.log(Log.ERROR, LOG_TAG, "Failed to successfully execute batched calls to associate screen/phone details, and track visit");
				}
			}

			@Override
			public void onError(final MscMeldelixError meldelixError) {
				// Errors from the tracking batch are ignored
			}
		});
	}

	/**
	 * Simple response listener that does basic validation and logging of response
	 * when setting users up for tracking, or returning user to application.
	 *
	 */
	class SimpleMscResponseListener implements MscResponseListener<JSONObject> {
		private final String mMethod;

		/**
		 * Create a simple MscResponseListener implementation
		 * for logging basic success/error behavior of api endpoints
		 * that just return boolean values
		 *
		 * @param method The method being invoked
		 */
		public SimpleMscResponseListener(final String method) {
			mMethod = method;
		}

		@Override
		public void onSuccess(final MscTaskResult<JSONObject> response) {
			try {
				JSONObject ret = MscResponseParser.verifyResult(response, LOG_TAG, mMethod);
				if (response.getError() == null) {
					// Expects data to be a boolean; any other shape throws JSONException and is
					// logged as a parse failure.
					boolean valid = ret.getBoolean("data");
					if (valid) {
						Meldelix.log(Log.INFO, LOG_TAG, mMethod + " successful");
					} else {
						Meldelix.log(Log.ERROR, LOG_TAG, "Unable to complete " + mMethod + ": " + response.getResult());
					}
				}
			} catch (JSONException e) {
				Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception inspecting response for " + mMethod + ": " + e.toString());
			}
		}

		@Override
		public void onError(final MscMeldelixError meldelixError) {
			Meldelix.log(Log.ERROR, LOG_TAG, "Unable to complete request: " + meldelixError.getMessage());
		}
	}
}
