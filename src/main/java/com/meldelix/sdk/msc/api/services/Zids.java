package com.meldelix.sdk.msc.api.services;

import android.util.Log;
import android.util.SparseArray;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscResponseParser;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zids converts user ids between social networks.
 *
 */

public class Zids extends UserService {

	private static final String LOG_TAG = "Zids";

	private Zids() {
		// Static methods, private constructor
	}

	/**
	 * Execute the Zids.map service
	 *
	 * @param callerSnid The caller social network id
	 * @param uids The caller ids
	 * @return Map of each caller id to its ids per social network, with the call's error
	 */
	protected static MscTaskResult<Map<String, SparseArray<String>>> map(final int callerSnid, final List<String> uids) {
		// Builds the request with a null session, so zids.map goes out without the current user
		// session even when one exists.
		MscApiCall request = Zids.getZidMapTask("zids.map", callerSnid, uids);
		MscTaskResult<JSONObject> task = request.execute();
		// Parsing runs even when the call failed; getMappedResponses then returns an empty map, so
		// callers must check the error rather than the map alone.
		Map<String, SparseArray<String>> ret = Zids.getMappedResponses(uids, task, "zids.map");
		return new MscTaskResult<Map<String, SparseArray<String>>>(ret, task.getError());
	}

	/**
	 * Execute the Zids.map service
	 *
	 * @param callerSnid The caller social network id
	 * @param uids The caller ids
	 * @param listener response listener
	 */
	public static void map(final int callerSnid,
	                       final List<String> uids,
	                       final MscResponseListener<Map<String, SparseArray<String>>> listener) {
		MscApiCall request = Zids.getZidMapTask("zids.map", callerSnid, uids);
		request.execute(new MscResponseListener<JSONObject>() {
			@Override
			public void onSuccess(final MscTaskResult<JSONObject> response) {
				// An empty map here means either an error in the response or a parse failure; a
				// parse failure is only logged, so the error can be null while the map is empty.
				Map<String, SparseArray<String>> ret = Zids.getMappedResponses(uids, response, "zids.map");
				MscTaskResult<Map<String, SparseArray<String>>> taskResult =
					new MscTaskResult<Map<String, SparseArray<String>>>(ret, response.getError());
				listener.onSuccess(taskResult);
			}

			@Override
			public void onError(final MscMeldelixError meldelixError) {
				listener.onError(meldelixError);
			}
		});
	}

	/**
	 * Execute the Zids.map service
	 *
	 * @param callerSnid The caller social network id
	 * @param uids The caller ids
	 * @param listener response listener
	 */
	public static void map(final int callerSnid,
	                       final JSONArray uids,
	                       final MscResponseListener<List<Friend>> listener) {
		// Entries that cannot be read as strings are logged and dropped, so userIds may be shorter
		// than the input array and the request carries only the readable ids.
		final List<String> userIds = new ArrayList<String>(uids.length());
		for (int i = 0; i < uids.length(); i++) {
			try {
				userIds.add(uids.getString(i));
			} catch (JSONException e) {
				Log.e(LOG_TAG, "Exception while building user id list: " + e.toString());
			}
		}
		MscApiCall request = Zids.getZidMapTask("zids.map", callerSnid, userIds);
		request.execute(new MscResponseListener<JSONObject>() {
			@Override
			public void onSuccess(final MscTaskResult<JSONObject> response) {
				// The list is built from the keys of the response data, not from userIds, so its
				// order and length follow the server reply.
				List<Friend> ret = Zids.getListResponses(userIds, response, "zids.map");
				MscTaskResult<List<Friend>> taskResult =
					new MscTaskResult<List<Friend>>(ret, response.getError());
				listener.onSuccess(taskResult);
			}

			@Override
			public void onError(final MscMeldelixError meldelixError) {
				listener.onError(meldelixError);
			}
		});
	}

	/**
	 * Build the map of network identifiers for each original snid/uid supplied
	 *
	 * @param inputUids The user ids passed in as part of the original Zids.map request
	 * @param response contains the response data for the data call
	 * @param method method name
	 * @return The Map of Int with Social Network ids, and the identifier in the social network
	 */
	static Map<String, SparseArray<String>> getMappedResponses(
		final List<String> inputUids,
		final MscTaskResult<JSONObject> response,
		final String method) {
		Map<String, SparseArray<String>> ret = new HashMap<String, SparseArray<String>>();

		try {
			// The result is only read when the response error is null; on error, r is not used and
			// the map stays empty.
			JSONObject r = MscResponseParser.verifyResult(response, LOG_TAG, method);

			if (response.getError() == null) {
				JSONObject data = r.getJSONObject("data");

				// Every requested uid must appear under data; a single missing uid throws
				// JSONException, and the loop stops with only the uids before it in the map.
				for (String uid : inputUids) {
					JSONObject map = data.getJSONObject(uid);
					JSONArray keys = map.names();
					SparseArray<String> mapObj = new SparseArray<String>();
					for (int i = 0; i < keys.length(); i++) {
						String key = keys.getString(i);
						// Network keys must be decimal integers; a key such as "abc" throws
						// NumberFormatException and ends the whole loop, like a missing uid does.
						mapObj.put(Integer.parseInt(key), map.getString(key));
					}

					ret.put(uid, mapObj);
				}
			}
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception iterating response for " + method + ": " + e.toString());
		} catch (NumberFormatException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "Number format exception mapping responses for " + method + ": " + e.toString());
		}
		// Never null; on any parse failure this holds the entries built before the failure.
		return ret;
	}



	/**
	 * Build the list of friends from the network identifiers in the response
	 *
	 * @param inputUids The user ids passed in as part of the original Zids.map request
	 * @param response contains the response data for the data call
	 * @param method method name
	 * @return The List of Friend, each with its Meldelix id and social network id
	 */
	static List<Friend> getListResponses(
		final List<String> inputUids,
		final MscTaskResult<JSONObject> response,
		final String method) {
		List<Friend> ret = new ArrayList<Friend>();

		try {
			JSONObject r = MscResponseParser.verifyResult(response, LOG_TAG, method);

			if (response.getError() == null) {
				JSONObject data = r.getJSONObject("data");

				// Unlike getMappedResponses, inputUids is not used here, and each uid is parsed in
				// its own try, so one bad entry is skipped without losing the rest.
				Iterator<String> uids = data.keys();
				while (uids.hasNext()) {
					try {
						String uid = uids.next();
						JSONObject map = data.getJSONObject(uid);
						String meldelixId = null;
						String socialNetworkId = null;
						Iterator<String> snids = map.keys();
						while (snids.hasNext()) {
							String snidKey = snids.next();
							// Any key other than the Meldelix snid overwrites socialNetworkId, so
							// with several non-Meldelix networks only the last one iterated is kept.
							if (snidKey.equals(MscSession.SNID.Meldelix.toString())) {
								meldelixId = map.getString(snidKey);
							} else {
								socialNetworkId = map.getString(snidKey);
							}
						}
						// A Friend is added even if one or both ids are null, for example when the
						// entry has no Meldelix key.
						ret.add(new Friend(meldelixId, socialNetworkId));
					} catch (JSONException ex) {
						Log.e(LOG_TAG, "Error building getUserMapping response", ex);
					}
				}
			}
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception iterating response for " + method + ": " + e.toString());
		} catch (NumberFormatException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "Number format exception mapping responses for " + method + ": " + e.toString());
		}
		return ret;
	}

	/**
	 * Build the Zids.map API call
	 *
	 * @param method method name
	 * @param callerSnid caller specific Social Network ID
	 * @param uids Array of social network user identifiers to map
	 * @return MscApiCall of map
	 */
	private static MscApiCall getZidMapTask(final String method, final int callerSnid, final List<String> uids) {
		JSONObject params = new JSONObject();
		try {
			// A JSONException here leaves params partly filled, and the call is still built and
			// returned.
			params.put("fromNetwork", callerSnid);

			JSONArray uidsArr = new JSONArray();
			for (String uid : uids) {
				uidsArr.put(uid);
			}
			params.put("uids", uidsArr);
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling Zids.map call: " + e.toString());
		}

		MscApiCall ret = new MscApiCall(method, params, null);
		return ret;
	}
}
