package com.meldelix.sdk.msc.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper, never instantiated, that registers the device and issues anonymous session
 * tokens.
 */
public class MscAuthorization {
	private static final String LOG_TAG = "Authorization";

	// Meldelix Plugin API methods for authorization
	private static final String API_ISSUE_TOKEN      = "auth.issueToken";
	private static final String API_REGISTER_DEVICE  = "auth.registerDevice";

	// Constants for reading in authorization API REST call results
	private static final String ZID_KEY          = "zid";
	private static final String TOKEN_KEY        = "token";
	private static final String EXPIRES_KEY      = "expires";
	private static final String PLUGIN_DATA_KEY  = "data";
	private static final String USER_KEY         = "userId";
	private static final String APP_KEY          = "appId";
	private static final String PASSWORD_KEY     = "password";
	private static final String API_ERROR_KEY    = "error";

	private MscAuthorization() {}

	/**
	 * Issue a token to this device for this app.  Create a new user ID or use
	 * the existing one if it exists.
	 */
	public static MscTaskResult<MscSession> authenticateAnonymousUser() {
		return authenticateAnonymousUser(
		  MscMeldelixApplicationImpl.INSTANCE.getAnonymousUserId());
	}

	/**
	 * Issue a token to this device for this app.  Assign the specified user ID.
	 */
	public static MscTaskResult<MscSession> authenticateAnonymousUser(
	  String userId) {
		MscTaskResult<MscSession> sessionResult = null;

		if (userId != null) {
			sessionResult = issueToken(userId,
			  MscMeldelixApplicationImpl.INSTANCE.getAppId(),
			  MscMeldelixApplicationImpl.INSTANCE.getDeviceId());
		} else {
			// Read user ID from manager, since something else started an
			// authentication call before we acquired the lock on
			// MscAuthorization.class
			synchronized (MscAuthorization.class) {
				String anonymousUserId =
				  MscMeldelixApplicationImpl.INSTANCE.getAnonymousUserId();
				if (anonymousUserId != null) {
					// Someone else finished the authentication call before us
					sessionResult = issueToken(anonymousUserId,
					  MscMeldelixApplicationImpl.INSTANCE.getAppId(),
					  MscMeldelixApplicationImpl.INSTANCE.getDeviceId());
				} else {
					// Not set, start an authentication call
					MscTaskResult<JSONObject> registerResult =
					  registerDeviceTask(
					    MscMeldelixApplicationImpl.INSTANCE.getDeviceId()).
					    execute();
					try {
						JSONObject registerJson = verifyResult(registerResult,
						  LOG_TAG, "registerToken");

						if (registerResult.getError() == null) {
							// Set anonymous user ID
							String registeredUserId = registerJson.getJSONObject(
							  PLUGIN_DATA_KEY).getString(USER_KEY);
							MscMeldelixApplicationImpl.INSTANCE.setAnonymousUserId(
							  registeredUserId);

							// Continue onto issuing a token for this user ID
							// and device ID
							sessionResult = issueToken(registeredUserId,
							  MscMeldelixApplicationImpl.INSTANCE.getAppId(),
							  MscMeldelixApplicationImpl.INSTANCE.getDeviceId());
						} else {
							sessionResult = new MscTaskResult<MscSession>(null,
							  registerResult.getError());
						}
					} catch (JSONException e) {
						// Unable to parse JSON response
						MscMeldelixLogger.log(Log.ERROR, LOG_TAG,
						  "Unable to parse API response when connecting " +
						  "anonymous user: " + e.toString());
						// Error code -1 in the INTERNAL domain marks a local parse failure, not a
						// server error.
						sessionResult = new MscTaskResult<MscSession>(null,
						  new MscMeldelixError(MscMeldelixError.Domain.INTERNAL, -1,
						  "Unable to parse API response"));
					}
				}
			}
		}

		return sessionResult;
	}

	/**
	 * Issue a token to this device for this app in an asynchronous manner.
	 * Create a new user ID or use the existing one if it exists.
	 */
	public static void authenticateAnonymousUser(
	  final MscResponseListener<MscSession> listener) {
		MscTaskPool.INSTANCE.execute(new Runnable() {
			public void run() {
				MscTaskResult<MscSession> result = authenticateAnonymousUser();

				if (result != null && result.getError() == null) {
					listener.onSuccess(result);
				} else {
					listener.onError((result != null ? result.getError() :
					  null));
				}
			}
		});
	}

	/**
	 * Issue a token to this device for this app in an asynchronous manner.
	 * Assign the specified user ID.
	 */
	public static void authenticateAnonymousUser(final String userId,
	  final MscResponseListener<MscSession> listener) {
		MscTaskPool.INSTANCE.execute(new Runnable() {
			public void run() {
				MscTaskResult<MscSession> result = authenticateAnonymousUser(
				  userId);

				if (result != null && result.getError() == null) {
					listener.onSuccess(result);
				} else {
					listener.onError((result != null ? result.getError() :
					  null));
				}
			}
		});
	}

	/**
	 * Checks an API result for errors, setting the result's error when the
	 * response is missing or reports one.
	 */
	protected static JSONObject verifyResult(
	  MscTaskResult<JSONObject> result, String logTag, String method)
	  throws JSONException {
		JSONObject json = null;

		if (result.getError() != null) {
			MscMeldelixLogger.log(Log.ERROR, logTag, "Error from Meldelix API (" +
			  method + "): " + result.getError());
		} else {
			json = result.getResult();
			if (json == null) {
				result.setError(new MscMeldelixError(
				  MscMeldelixError.Domain.PLUGIN, 1, "Meldelix API response is " +
				  "null (" + method + ")"));
				MscMeldelixLogger.log(Log.ERROR, logTag,
				  result.getError().getMessage());
			} else if (json.has(API_ERROR_KEY)) {
				result.setError(new MscMeldelixError(
				  MscMeldelixError.Domain.PLUGIN, 1, "Error from Meldelix API " +
				  "(" + method + "): " +
				  json.getJSONObject(API_ERROR_KEY).toString()));
				MscMeldelixLogger.log(Log.ERROR, logTag,
				  result.getError().getMessage());
			}
		}

		return json;
	}

	private static MscApiCall registerDeviceTask(String deviceId) {
		MscApiCall task   = null;
		JSONObject params = new JSONObject();

		try {
			// Registration sends the device ID as the password, the same value issueToken later
			// passes as its password.
			params.put(PASSWORD_KEY, deviceId);

			task = new MscApiCall(API_REGISTER_DEVICE, params, null);
		} catch (JSONException e) {
			MscMeldelixLogger.log(Log.ERROR, LOG_TAG,
			  "Unable to construct call to register device " +
			  "for anonymous user: " + e.toString());
		}

		return task;
	}

	private static MscApiCall issueTokenTask(String userId, String appId,
	  String password) {
		MscApiCall task   = null;
		JSONObject params = new JSONObject();

		try {
			params.put(USER_KEY, userId);
			params.put(APP_KEY, appId);
			params.put(PASSWORD_KEY, password);

			task = new MscApiCall(API_ISSUE_TOKEN, params, null);
		} catch (JSONException e) {
			MscMeldelixLogger.log(Log.ERROR, LOG_TAG,
			  "Unable to construct call to issue token for anonymous user: " +
			  e.toString());
		}

		return task;
	}


	private static MscTaskResult<MscSession> assembleResult(String userId,
	  String password, JSONObject result) {
		MscSession session = null;
		MscMeldelixError error = null;
		try {
			String mobileToken = result.getString(TOKEN_KEY);
			String zid         = result.getString(ZID_KEY);
			long   expires     = result.getLong(EXPIRES_KEY);

			// Throws if any of token, zid or expires is missing or of the wrong type; every
			// exception becomes a PLUGIN error with code 0, not a throw.
			session = new MscSession(24, zid, userId,
			  password, mobileToken, expires);
		} catch (Exception e) {
			error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0, "Unable to assemble successful result when connecting anonymous user: " + e.toString());
			MscMeldelixLogger.log(Log.ERROR, LOG_TAG, error.getMessage());
		}

		MscTaskResult<MscSession> sessionResult = new MscTaskResult<MscSession>(session,
			error);
		return sessionResult;
	}


	/**
	 * The password here is the device ID, because both callers pass getDeviceId().
	 */
	private static MscTaskResult<MscSession> issueToken(String userId, String appId,
	  String password) { 
		MscApiCall apiTask = issueTokenTask(userId, appId, password);
		
		// Internally, executes synchronously
		MscTaskResult<JSONObject> result = apiTask.execute();

		// Verify result and extract JSON data
		if (result != null) {
			try {
				JSONObject json = verifyResult(result, LOG_TAG,
				  "issueToken");

				if (json != null) {
					// On a server-reported error the original error is passed on; on success the
					// payload is read from the "data" object.
					MscTaskResult<MscSession> sessionReturn = 
					  (result.getError() == null ?
					  assembleResult(userId, password,
					  json.getJSONObject(PLUGIN_DATA_KEY)) :
					  new MscTaskResult<MscSession>(null, result.getError()));
					return sessionReturn;
				}
			} catch (JSONException e) {
				// Unable to parse JSON response
				MscMeldelixLogger.log(Log.ERROR, LOG_TAG,
				  "Unable to parse API response when connecting anonymous " +
				  "user: " + e.toString());
			}
		}
		// Reached when the result is null, json is null or parsing fails; any server error already
		// on the result is replaced by this generic one.
		return new MscTaskResult<MscSession>(null, new MscMeldelixError(
			MscMeldelixError.Domain.INTERNAL, -1, "Unable to parse API response"));
	}

}
