package com.meldelix.api;

import android.content.Context;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalSn {

	/**
	 * Adapts a DAPI response into a list of Friend objects for the caller's listener; every
	 * failure is reported with code 411, whatever the DAPI error code was.
	 */
	class FriendListResponseListener implements ResponseListener<DAPIResponse> {
		SocialResponseListener<ArrayList<Friend>> mListener;

		FriendListResponseListener(SocialResponseListener listener) {
			super();
			mListener = listener;
		}

		@Override
		public void onSuccess(int responseCode, Header[] headers, DAPIResponse content) {
			Log.d(TAG, "onsuccess, responseCode: " + responseCode);
			Log.d(TAG, "onsuccess, content: " + content);
			if (content != null && content.isSuccess()) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(content.getData());
				} catch (JSONException e) {
					Log.e(TAG, "Failed to parse JSON data", e);
					mListener.onError(411, "Failed to parse JSON data" + e.getMessage());
					return;
				}

				// optJSONArray returns null when "list" is absent or not an array; that case is
				// reported through mListener.onError.
				JSONArray jsonArray = jsonObj.optJSONArray("list");
				if (jsonArray == null) {
					Log.e(TAG, "Error building getFriends response: missing list");
					mListener.onError(411, "Error building getFriends response: missing list");
					return;
				}
				int numFriends = jsonArray.length();

				ArrayList<Friend> listItems = new ArrayList<Friend>(numFriends);
				// One malformed entry aborts the whole response with an error; friends already
				// parsed are discarded, not delivered.
				for (int i = 0; i < numFriends; ++i) {
					try {
						Friend friend = createFriendFromJSON(jsonArray.getJSONObject(i));
						// createFriendFromJSON returns null for an entry without a zid; such
						// entries are skipped here, so the result can be shorter than the server
						// list.
						if (friend != null) {
							listItems.add(friend);
						}
					} catch (JSONException e) {
						Log.e(TAG, "Error building getFriends response", e);
						mListener.onError(411, "Error building getFriends response" + e.getMessage());
						return;
					}
				}
				// A listener exception is caught and only logged, so the DAPI layer never sees a
				// failure from client code; the parse-failure calls to onError above are not
				// guarded this way.
				try {
					mListener.onRequestComplete(listItems);
				} catch (Exception e) {
					Log.e(TAG, "Error notifying listener of getFriend response", e);
				}
			} else {
				String msg = content != null ? content.getMsg() : null;
				Log.e(TAG, "DAPI getFriends request failed: " + msg);
				mListener.onError(411, "DAPI getFriends request failed: " + msg);
			}
		}

		@Override
		public void onError(int errorCode, String errorMessage, DAPIResponse content) {
			Log.d(TAG, "onError, errorCode: " + errorCode + ", errorMessage: " + errorMessage + ", content: " + content);
			try {
				// The DAPI error code is replaced with 411 and only the message is passed on.
				mListener.onError(411, errorMessage);
			} catch (Exception e) {
				Log.e(TAG, "Error notifying listener of getFriend response", e);
			}

		}
	}

	/*
	 * DAPI Method Names
	 */
	public static final String GET_APP_USING_SN_FRIENDS = "externalSn.getAppUsingFriendList";
	public static final String GET_NON_APP_USING_SN_FRIENDS = "externalSn.getNonAppUsingFriendList";
	public static final String GET_SN_FRIENDS = "externalSn.getFriendList";
	public static final String GET_SN_USER_INFO = "externalSn.getUserInfoList";

	public static final String FIELD_APP_USER = "appUser";
	public static final String FIELD_FIRST_NAME = "firstName";
	public static final String FIELD_LAST_NAME = "lastName";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_LOCALE = "locale";
	public static final String FIELD_SEX = "sex";
	public static final String FIELD_PIC = "pic";
	public static final String FIELD_PICSQUARE = "picSquare";
	public static final String FIELD_EMAIL = "email";
	public static final String FIELD_ZID = "zid";
	public static final String FIELD_SNUID = "snUid";
	public static final String FIELD_LAST_LOGIN = "lastLogin";
	public static final String FIELD_DOB = "dob";
	private static final String TAG = "ExternalSn";

	public final static String API_URL = "https://api.example/";
	private final static String PARAM_ZID = "zid";
	private final static String PARAM_ZIDS = "zids";
	private final static String PARAM_SNID = "snId";
	private final static String PARAM_FIELDS = "fields";
	private final static String PARAM_LIMIT = "limit";
	private final static String PARAM_OFFSET = "offset";

	private static ExternalSn mExternalSn = null;

	private final Context mContext;

	/**
	 * ConnectionManager is initialised here, so it must be ready before any request method on this
	 * class runs.
	 */
	private ExternalSn(Context context) {
		mContext = context;
		ConnectionManager.INSTANCE.init(mContext);
	}

	/**
	 * Lazily creates the single shared instance; the first caller's Context is kept for the life
	 * of the process and later Context arguments are ignored.
	 */
	public static synchronized ExternalSn getSharedInstance(Context context) {
		if (mExternalSn == null) {
			mExternalSn = new ExternalSn(context);
		}
		return mExternalSn;
	}

	/***
	 * Requests user info for a list of ZIDs and constructs Friend objects from them
	 * @param snid Identifier for the social network of the current user
	 * @param zids ZIDs of the users whose info is requested
	 * @param fields Fields (name, locale, gender, etc) that we want for each user
	 * @param listener Listener for getting results for this or errors if any
	 */
	public void getUserInfoList(SNID snid, String[] zids, String[] fields, SocialResponseListener<ArrayList<Friend>> listener) {
		JSONArray jZids = new JSONArray(Arrays.asList(zids));
		JSONArray jFields = new JSONArray(Arrays.asList(fields));
		getUserInfoList(snid, jZids, jFields, listener);
	}

	/***
	 * Requests user info for a list of ZIDs and constructs Friend objects from them
	 * @param snid Identifier for the social network of the current user
	 * @param jZids JSONArray of the ZIDs of the users whose info is requested
	 * @param jFields JSONArray of the Fields (name, locale, gender, etc) that we want for each user
	 * @param listener Listener for getting results for this or errors if any
	 */
	public void getUserInfoList(final SNID snid, JSONArray jZids, JSONArray jFields, final SocialResponseListener<ArrayList<Friend>> listener) {
		// The listener check throws before anything else, because every later failure is reported
		// through the listener.
		if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the users' info");
		}

		// Empty or null zids and fields throw synchronously instead of reaching the listener,
		// unlike the session check below.
		if (jZids == null || jZids.length() == 0) {
			throw new InvalidParameterException("Need valid zids to get users' info.");
		}

		if (jFields == null || jFields.length() == 0) {
			throw new InvalidParameterException("Need the fields that define the information needed about the users");
		}

		// Failures from here on, including a missing session and JSON errors while building
		// parameters, are caught below and reported as error 429.
		try {
			JSONObject parameters = new JSONObject();

			parameters.put(PARAM_SNID, snid.toString());
			parameters.put(PARAM_ZIDS, jZids);
			parameters.put(PARAM_FIELDS, jFields);

			UserSession session = UserSessionManager.getInstance(mContext).getSession(snid);

			if (session != null) {
				DAPIRequest dapiRequest = new DAPIRequest(API_URL, GET_SN_USER_INFO, parameters.toString(), session.mAppId, snid, session.getDapiToken(),
						session.getDapiUser(), new ResponseListener<DAPIResponse>() {
							@Override
							public void onSuccess(int responseCode, Header[] headers, DAPIResponse content) {
								if (content != null && content.isSuccess()) {
									JSONObject jsonObj = null;

									Log.d(TAG, "onsuccessgetuserInfo, responseCode: " + responseCode);
									Log.d(TAG, "onsuccessgetuserInfo, content: " + content);

									try {
										jsonObj = new JSONObject(content.getData());
									} catch (JSONException e) {
										Log.e(TAG, "Failed to parse JSON data", e);
										listener.onError(418, "Failed to parse JSON data" + e.getMessage());
										return;
									}

									ArrayList<Friend> listItems = new ArrayList<Friend>();
									// The response data is an object keyed by user, not an array;
									// every value must itself be an object, or the whole reply
									// fails with error 418.
									Iterator<String> keys = jsonObj.keys();
									while(keys.hasNext()) {
										String key = keys.next();
										try {
											JSONObject json = jsonObj.getJSONObject(key);
											Friend friend = createFriendFromJSON(json);
											// Unlike the friend-list path, a null Friend is not
											// filtered here, so the result list can hold null
											// entries.
											listItems.add(friend);
										} catch (JSONException e) {
											Log.e(TAG, "Error building getFriends response", e);
											listener.onError(418, "Error building getUserInfo response" + e.getMessage());
											return;
										}
									}
									try {
										listener.onRequestComplete(listItems);
									} catch (Exception e) {
										Log.e(TAG, "Error notifying listener of getUserInfo response", e);
									}
								} else {
									String msg = content != null ? content.getMsg() : null;
									Log.e(TAG, "DAPI getUserInfo request failed: " + msg);
									listener.onError(418, "DAPI getUserInfo request failed: " + msg);
								}
							}

							@Override
							public void onError(int errorCode, String errorMessage, DAPIResponse content) {
								Log.d(TAG, "onErrorgetmapping, errorCode: " + errorCode + ", errorMessage: " + errorMessage + ", content: " + content);
								try {
									// The DAPI error code is replaced with 418, so callers can
									// only tell the source request from the code.
									listener.onError(418, errorMessage);
								} catch (Exception e) {
									Log.e(TAG, "Error notifying listener of getUserInfo response", e);
								}
							}
						});
				ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);

			} else {
				// Thrown only to reach the catch below, which turns it into a 429 callback.
				throw new IllegalArgumentException("Invalid user session based on snid: " + snid);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			listener.onError(429, "Error creating/making dapi request " + e.getMessage());
		}
	}

	/***
	 * Walks through the friend list and constructs Friend objects from them
	 * @param snid Identifier for the social network of the current user
	 * @param fields Fields that should be returned for each friend
	 * @param limit Maximum number of friends to return (0 for no limit)
	 * @param offset Where to start in the friend list, only sent when a limit is given
	 * @param listener Listener for getting results for this or errors if any
	 */
	private void getFriendList(SNID snid, String[] fields, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener) {
		JSONArray jFields = new JSONArray(Arrays.asList(fields));
		getFriends(GET_SN_FRIENDS, snid, jFields, limit, offset, listener);
	}

	/***
	 * Walks through the friend list and constructs Friend objects from them
	 * @param snid Identifier for the social network of the current user
	 * @param jFields Fields that should be returned for each friend (JSON array)
	 * @param limit Maximum number of friends to return (0 for no limit)
	 * @param offset Where to start in the friend list, only sent when a limit is given
	 * @param listener Listener for getting results for this or errors if any
	 */
	public void getFriendList(SNID snid, JSONArray jFields, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener) {
		getFriends(GET_SN_FRIENDS, snid, jFields, limit, offset, listener);
	}

	/***
	 * Walks through the friend list and constructs Friend objects from them
	 * @param snid Identifier for the social network of the current user
	 * @param unused Unused
	 * @param jFields Fields that should be returned for each friend (JSON array)
	 * @param limit Maximum number of friends to return, as a string (null for no limit)
	 * @param offset Where to start in the friend list, as a string (null for 0)
	 * @param listener Listener for getting results for this or errors if any
	 */
	public void getFriendList(SNID snid, String unused, JSONArray jFields, String limit, String offset, SocialResponseListener<ArrayList<Friend>> listener) {
		// Integer.parseInt throws NumberFormatException on a non-numeric string; it is not caught
		// here and reaches the caller directly.
		int limitVal = limit != null ? Integer.parseInt(limit) : 0;
		int offsetVal = offset != null ? Integer.parseInt(offset) : 0;
		getFriends(GET_SN_FRIENDS, snid, jFields, limitVal, offsetVal, listener);
	}

	/***
	 * Walks through the friend list and constructs Friend objects for friends that have the game installed
	 * @param snid SNID for the game/user.
	 * @param fields Fields that should be returned for each friend
	 * @param limit How many to get
	 * @param offset Where to start
	 * @param listener Listener to handle errors or results.
	 */
	private void getAppUsingFriendList(SNID snid, String[] fields, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener) {
		JSONArray jFields = new JSONArray(Arrays.asList(fields));
		getFriends(GET_APP_USING_SN_FRIENDS, snid, jFields, limit, offset, listener);
	}

	/***
	 * Walks through the friend list and constructs Friend objects for friends that have the game installed
	 * @param snid SNID for the game/user.
	 * @param jFields Fields that should be returned for each friend
	 * @param limit Maximum number of friends to return (0 for no limit)
	 * @param offset Where to start in the friend list, only sent when a limit is given
	 * @param listener Listener for getting results for this or errors if any
	 */
	public void getAppUsingFriendList(SNID snid, JSONArray jFields, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener) {
		getFriends(GET_APP_USING_SN_FRIENDS, snid, jFields, limit, offset, listener);
	}

	/***
	 * Walks through the friend list and constructs Friend objects for friends that have the game installed
	 * @param snid SNID for the game/user.
	 * @param unused Unused
	 * @param jFields JSONArray of the fields that should be returned for each friend
	 * @param limit Maximum number of friends to return, as a string (null for no limit)
	 * @param offset Where to start in the friend list, as a string (null for 0)
	 * @param listener Listener for getting results for this or errors if any
	 */
	public void getAppUsingFriendList(SNID snid, String unused, JSONArray jFields, String limit, String offset, SocialResponseListener<ArrayList<Friend>> listener) {
		// A null string means no limit or a zero offset; a non-numeric string throws to the
		// caller.
		int limitVal = limit != null ? Integer.parseInt(limit) : 0;
		int offsetVal = offset != null ? Integer.parseInt(offset) : 0;

		getFriends(GET_APP_USING_SN_FRIENDS, snid, jFields, limitVal, offsetVal, listener);
	}

	/***
	 * Walks through the friend list and constructs Friend objects for friends that do not have the game installed
	 * @param snid SNID for the game/user.
	 * @param fields Fields that should be returned for each friend
	 * @param limit Maximum number of friends to return (0 for no limit)
	 * @param offset Where to start in the friend list, only sent when a limit is given
	 * @param listener Listener for getting results for this or errors if any
	 */
	private void getNonAppUsingFriendList(SNID snid, String[] fields, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener) {
		JSONArray jFields = new JSONArray(Arrays.asList(fields));
		getFriends(GET_NON_APP_USING_SN_FRIENDS, snid, jFields, limit, offset, listener);
	}

	/***
	 * Walks through the friend list and constructs Friend objects for friends that do not have the game installed
	 * @param snid SNID for the game/user.
	 * @param jFields Fields that should be returned for each friend
	 * @param limit Maximum number of friends to return (0 for no limit)
	 * @param offset Where to start in the friend list, only sent when a limit is given
	 * @param listener Listener for getting results for this or errors if any
	 * @return always true
	 */
	public boolean getNonAppUsingFriendList(SNID snid, JSONArray jFields, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener) {
		getFriends(GET_NON_APP_USING_SN_FRIENDS, snid, jFields, limit, offset, listener);
		// The request is asynchronous, so true only means the call returned and says nothing about
		// whether it succeeded.
		return true;
	}

	/***
	 * Walks through the friend list and constructs Friend objects for friends that do not have the game installed
	 * @param snid SNID for the game/user.
	 * @param unused Unused
	 * @param jFields Fields that should be returned for each friend
	 * @param limit Maximum number of friends to return, as a string (null for no limit)
	 * @param offset Where to start in the friend list, as a string (null for 0)
	 * @param listener Listener for getting results for this or errors if any
	 * @return always true
	 */
	public boolean getNonAppUsingFriendList(SNID snid, String unused, JSONArray jFields, String limit, String offset, SocialResponseListener<ArrayList<Friend>> listener) {
		// A null string means no limit or a zero offset; a non-numeric string throws to the
		// caller.
		int limitVal = limit != null ? Integer.parseInt(limit) : 0;
		int offsetVal = offset != null ? Integer.parseInt(offset) : 0;

		getFriends(GET_NON_APP_USING_SN_FRIENDS, snid, jFields, limitVal, offsetVal, listener);
		return true;
	}

	/***
	 * Walks through a friend list and constructs Friend objects from them
	 * @param method friend list method to call
	 * @param snid Identifier for the social network of the current user
	 * @param jFields Fields that should be returned for each friend
	 * @param limit Maximum number of friends to return (0 for no limit)
	 * @param offset Where to start in the friend list, only sent when a limit is given
	 * @param listener Listener for getting results for this or errors if any
	 */
	private void getFriends(String method, SNID snid, JSONArray jFields, int limit, int offset, SocialResponseListener<ArrayList<Friend>> listener) {
		// This throws instead of calling back, because there is no listener to report to.
		if (listener == null) {
			throw new InvalidParameterException("Need a listener to callback with the appUsing friends' info");
		}

		// This reports an error but does not return, so the request is still built and sent; the
		// listener can then get this error followed by a second result or error.
		if ((jFields == null) || (jFields.length() == 0)) {
			listener.onError(429, "Need the fields that define the information needed about the appUsingFriends");
		}

		try {
			UserSession session = UserSessionManager.getInstance(mContext).getSession(snid);
			if (session != null) {
				// Make the request using a DAPI call
				JSONObject parameters = new JSONObject();
				parameters.put(PARAM_SNID, snid.toString());
				parameters.put(PARAM_ZID, session.mZid);
				parameters.put(PARAM_FIELDS, jFields);
				// Limit and offset are sent only together, and only when limit is non-zero; with
				// limit 0 any offset is dropped and the full list is requested.
				if (limit != 0) {
					parameters.put(PARAM_LIMIT, limit);
					parameters.put(PARAM_OFFSET, offset);
				}

				DAPIRequest dapiRequest = new DAPIRequest(API_URL, method, parameters.toString(), session.mAppId, snid, session.getDapiToken(), session.getDapiUser(),
						new FriendListResponseListener(listener));
				ConnectionManager.INSTANCE.executeRequest(dapiRequest, null);
			} else {
				// Thrown only to reach the catch below, which reports it with code 411.
				throw new IllegalArgumentException("Invalid user session based on snid: " + snid);
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not complete getFriends request: ", e);
			listener.onError(411, "Could not complete getFriends request: " + e.getMessage());
		}
	}

	/**
	 * Builds one Friend from a server JSON object; returns null instead of throwing when the
	 * object has no "zid" string, so callers must allow for null.
	 */
	final Friend createFriendFromJSON(JSONObject jo) {
		Friend friend = null;
		try {
			// The snUid is used without everything up to the first ':'
			friend = new Friend(jo.getString(FIELD_ZID), jo.optString(FIELD_SNUID).substring((jo.optString(FIELD_SNUID).indexOf(":") + 1)), jo.optString(FIELD_NAME), jo);
		} catch (JSONException e) {
			Log.e(TAG, "Friend format read failure", e);
		}

		return friend;
	}

	/**
	 * Forwards results and errors to native code through the two stored pointer values, which are
	 * passed back unchanged on every call.
	 */
	static class ExternalSnJNIListener<T> implements SocialResponseListener<T> {
		private long mCallbackFunctionPointer = 0;
		private long mCallbackContextPointer = 0;

		private ExternalSnJNIListener() {
		}

		@Override
		public void onRequestComplete(T response) {
			if (response != null) {
				String serializedFriendList = null;
				if (response instanceof ArrayList<?>) {
					// Lists are serialized with JSONArray before crossing to native code; any
					// other non-null response type reaches native code as null data.
					serializedFriendList = (new JSONArray((ArrayList<Friend>) response)).toString();
				}
				// Error code 0 with a null message marks success on the native side, even when the
				// data is null.
				notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, serializedFriendList, 0, null);
			} else {
				notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, null, 0, null);
			}
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, null, errorCode, errorMessage);
		}

		native public void notifyOnComplete(long callbackFunctionPointer, long callbackContextPointer, String data, int errorCode, String errorMessage);
	}
}
