/*
 * Builds the parameter objects for the tracking API methods and sends them. Each logging method
 * pairs a construct method with a sender. The construct method fills clientId and zid from the
 * current user session, adds its own fields to a JSONObject and wraps the result in an MscApiCall;
 * it returns null if a JSON put fails. The sender, callBooleanMethod or callIntegerMethod,
 * executes the call with a listener that parses the response and logs the outcome. A session must
 * exist before any of these calls, because getUserSession throws otherwise. install also records
 * success in the shared preferences, so that later calls skip it.
 */
package com.meldelix.sdk.msc.api.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Track extends UserService {
	private static final String LOG_TAG = "Track";
	
	/**
	 * Remote method names passed to MscApiCall; callBooleanMethod and callIntegerMethod also use
	 * them in log messages.
	 */
	protected final static String API_METHOD_ASSOCIATE   = "track.logAssociate";
	protected final static String API_METHOD_COUNT       = "track.logCount";
	private final static String API_METHOD_INSTALL       = "track.logInstall";
	protected final static String API_METHOD_NUM_FRIENDS = "track.logNumFriends";
	protected final static String API_METHOD_VISIT       = "track.logVisit";
	protected final static String API_METHOD_SOCIAL      = "track.logSocial";

	/**
	 * JSON keys written into the request parameters.
	 */
	private final static String CLIENT_ID_NAME        = "clientId";
	private final static String ZID_NAME              = "zid";
	private final static String KINGDOM_NAME          = "kingdom";
	private final static String PHYLUM_NAME           = "phylum";
	private final static String CLASS_NAME            = "class";
	private final static String FAMILY_NAME           = "family";
	private final static String GENUS_NAME            = "genus";
	private final static String ATTRIBUTE_NAME        = "attribute";
 	private final static String COUNTER_NAME          = "counter";
 	private final static String METRIC_NAME           = "metric";
 	private final static String NUM_FRIENDS_NAME      = "numFriends";
	private final static String VALUE1_NAME           = "value1";
	private final static	String ACTION_NAME          = "action";
	private final static	String TARGET_ZID_LIST_NAME = "targetZidList";

	/**
	 * Only the presence of this key in the preferences is checked; its stored value is never read.
	 */
	private final static String MELDELIX_INSTALL_KEY = "meldelix_track_install_key";

	/**
	 * Values are sent through toString, which for an enum constant is its name, so num_neighbor
	 * goes out as the string "num_neighbor" under the metric key.
	 */
	public enum FriendMetric {
		num_neighbor,
		num_sn_friends,
		num_friends_with_app,
		num_non_friend_neighbors
	}

	/**
	 * The private constructor leaves only the static members for use.
	 */
	private Track() {}
	
	/**
	 * The install call goes out only while MELDELIX_INSTALL_KEY is absent from the preferences;
	 * synchronized keeps two threads in this class from both checking the key at once.
	 */
	protected synchronized static void install(String particleAttribute) {
		callBooleanMethod(constructInstall(particleAttribute), API_METHOD_INSTALL, MELDELIX_INSTALL_KEY);
	}

	/**
	 * getUserSession runs outside the try, so a missing session throws IllegalStateException to
	 * the caller rather than returning null. particleAttribute is sent under the "channel" key.
	 */
	protected static MscApiCall constructInstall(String particleAttribute) {
		MscApiCall call = null;
		JSONObject params = new JSONObject();
		MscSession userSession = getUserSession();
		try {
			params.put(CLIENT_ID_NAME, Integer.toString(Meldelix.INSTANCE.getClientId()));
			params.put(ZID_NAME, userSession.getZid());
			params.put("channel", particleAttribute);
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception constructing Meldelix API call for track.install: " + e.toString());
			return call;
		}
		call = new MscApiCall(API_METHOD_INSTALL, params, userSession);
		return call;
   }

	protected static void associatePhoneDetails() {
		callBooleanMethod(constructAssociatePhoneDetails(), API_METHOD_ASSOCIATE, null);
	}
	
	protected static MscApiCall constructAssociatePhoneDetails() {
		MscApiCall call = null;
		JSONObject params = new JSONObject();
		MscSession userSession = getUserSession();
		try {
			// getActiveNetworkInfo returns null when there is no active network; the resulting
			// NullPointerException is caught below, and no call is built.
			String networkType = ((ConnectivityManager) MscMeldelixApplicationImpl.INSTANCE.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getTypeName();
			String mno = ((TelephonyManager) MscMeldelixApplicationImpl.INSTANCE.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();

			params.put(CLIENT_ID_NAME, Integer.toString(Meldelix.INSTANCE.getClientId()));
			params.put(ZID_NAME, userSession.getZid());
			params.put(ATTRIBUTE_NAME, "phone_details");
			params.put(VALUE1_NAME, "");
			// Mapping used here: kingdom is the network type name, phylum the operator name, class
			// the OS release, family the manufacturer and genus the model.
			insertKingdomHierarchy(params,
					networkType,
					mno,
					android.os.Build.VERSION.RELEASE,
					android.os.Build.MANUFACTURER,
					android.os.Build.MODEL);
		} catch(NullPointerException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "NullPointer exception constructing Meldelix API call for track.associatePhoneDetails (check connectivity): " + e.toString());
			return call;
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception constructing Meldelix API call for track.associatePhoneDetails: " + e.toString());
			return call;
		}
		call = new MscApiCall(API_METHOD_ASSOCIATE, params, userSession);
		return call;
	}

	protected static void associateScreenDetails() {
		callBooleanMethod(constructAssociateScreenDetails(), API_METHOD_ASSOCIATE, null);
	}

	protected static MscApiCall constructAssociateScreenDetails() {
		MscApiCall call = null;
		JSONObject params = new JSONObject();
		MscSession userSession = getUserSession();
		try {
			DisplayMetrics metrics = MscMeldelixApplicationImpl.INSTANCE.getContext().getResources().getDisplayMetrics();
			int densityDpi = metrics.densityDpi;
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			// screenLayout is the raw Configuration bit field; it is sent as its decimal value,
			// not decoded.
			int layoutSize = MscMeldelixApplicationImpl.INSTANCE.getContext().getResources().getConfiguration().screenLayout;

			params.put(CLIENT_ID_NAME, Integer.toString(Meldelix.INSTANCE.getClientId()));
			params.put(ZID_NAME, userSession.getZid());
			params.put(ATTRIBUTE_NAME, "screen_details");
			params.put(VALUE1_NAME, "");
			// Kingdom and genus are null, so those keys are omitted; for a 1080 by 1920 screen,
			// class becomes "1080x1920" and family holds the density in dpi.
			insertKingdomHierarchy(params,
					null,
					String.valueOf(layoutSize),
					(width + "x" + height),
					String.valueOf(densityDpi),
					null);
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception constructing Meldelix API call for track.associateScreenDetails: " + e.toString());
			return call;
		}
		call = new MscApiCall(API_METHOD_ASSOCIATE, params, userSession);
		return call;
	}

	protected static void visit() {
		callBooleanMethod(constructVisit(), API_METHOD_VISIT, null);
	}
	
	protected static MscApiCall constructVisit() {
		MscApiCall call = null;
		JSONObject params = new JSONObject();
		MscSession userSession = getUserSession();
		try {
			params.put(CLIENT_ID_NAME, Integer.toString(Meldelix.INSTANCE.getClientId()));
			params.put(ZID_NAME, userSession.getZid());
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception constructing Meldelix API call for track.visit: " + e.toString());
			return call;
		}
		call = new MscApiCall(API_METHOD_VISIT, params, userSession);
		return call;
	}
	
	public static void logCount(String counterName, JSONObject optionalParams) {
		callBooleanMethod(constructCount(counterName, optionalParams), API_METHOD_COUNT, null);
	}
	
	/**
	 * When optionalParams is given, that same object is filled and sent, so the caller's object
	 * gains or overwrites clientId, zid and counter.
	 */
	protected static MscApiCall constructCount(String counterName, JSONObject optionalParams) {
		MscApiCall call = null;
		MscSession userSession = getUserSession();
		
		JSONObject params;
		if (optionalParams == null) {
			params = new JSONObject();
		} else {
			params = optionalParams;
		}
		
		try {
			params.put(CLIENT_ID_NAME, Integer.toString(Meldelix.INSTANCE.getClientId()));
			params.put(ZID_NAME, userSession.getZid());
			params.put(COUNTER_NAME, counterName);
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception constructing Meldelix API call for track.count: " + e.toString());
			return call;
		}
		
		call = new MscApiCall(API_METHOD_COUNT, params, userSession);
		return call;
	}
	
	public static void logNumFriends(int numFriends, FriendMetric metric, JSONObject optionalParams) {
		callBooleanMethod(constructNumFriends(numFriends, metric, optionalParams), API_METHOD_NUM_FRIENDS, null);
	}
	
	/**
	 * Like constructCount, this writes into the caller's optionalParams; numFriends is stored as a
	 * JSON number, while metric is stored as the enum name.
	 */
	protected static MscApiCall constructNumFriends(int numFriends, FriendMetric metric, JSONObject optionalParams) {
		MscApiCall call = null;
		MscSession userSession = getUserSession();
		
		JSONObject params;
		if (optionalParams == null) {
			params = new JSONObject();
		} else {
			params = optionalParams;
		}
		
		try {
			params.put(CLIENT_ID_NAME, Integer.toString(Meldelix.INSTANCE.getClientId()));
			params.put(ZID_NAME, userSession.getZid());
			params.put(NUM_FRIENDS_NAME, numFriends);
			params.put(METRIC_NAME, metric.toString());
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception constructing Meldelix API call for track.numFriends: " + e.toString());
			return call;
		}
		
		call = new MscApiCall(API_METHOD_NUM_FRIENDS, params, userSession);
		return call;
	}

	public static void logAssociate(String attrName, String attrValue, JSONObject optionalParams) {
		callBooleanMethod(constructAssociate(attrName, attrValue, optionalParams), API_METHOD_ASSOCIATE, null);
	}
	
	private static MscApiCall constructAssociate(String attrName, String attrValue, JSONObject optionalParams) {
		MscApiCall call = null;
		MscSession userSession = getUserSession();
		
		JSONObject params;
		if (optionalParams == null) {
			params = new JSONObject();
		} else {
			params = optionalParams;
		}
		
		try {
			params.put(CLIENT_ID_NAME, Integer.toString(Meldelix.INSTANCE.getClientId()));
			// isNull is true for a missing key and for JSON null, so a zid supplied in
			// optionalParams is kept, and the attribute can be associated with that zid instead of
			// the session user. The other builders always overwrite zid.
			if (params.isNull(ZID_NAME)) {
				params.put(ZID_NAME, userSession.getZid());
			}
			params.put(ATTRIBUTE_NAME, attrName);
			params.put(VALUE1_NAME, attrValue);
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception constructing Meldelix API call for track.associate: " + e.toString());
			return call;
		}
		
		call = new MscApiCall(API_METHOD_ASSOCIATE, params, userSession);
		return call;
	}
	
	/**
	 * The response is parsed as an integer rather than a boolean, and no preference key is
	 * involved.
	 */
	public static void logSocial(String action, List<String> zids, JSONObject optionalParams) {
		callIntegerMethod(constructLogSocial(action, zids, optionalParams), API_METHOD_SOCIAL);
	}

	private static MscApiCall constructLogSocial(String action, List<String> zids, JSONObject optionalParams) {
		MscApiCall call = null;
		MscSession userSession = getUserSession();
		
		JSONObject params;
		if (optionalParams == null) {
			params = new JSONObject();
		} else {
			params = optionalParams;
		}
		
		try {
			params.put(CLIENT_ID_NAME, Integer.toString(Meldelix.INSTANCE.getClientId()));
			params.put(ZID_NAME, userSession.getZid());
			params.put(ACTION_NAME, action);
			params.put(TARGET_ZID_LIST_NAME, new JSONArray(zids));
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception constructing Meldelix API call for track.logSocial: " + e.toString());
			return call;
		}
		
		call = new MscApiCall(API_METHOD_SOCIAL, params, userSession);
		return call;
	}
	
	/**
	 * A null argument leaves its key out of params entirely instead of writing JSON null. A null
	 * params makes the method do nothing.
	 */
	private static void insertKingdomHierarchy(JSONObject params,
								String kingdom,
								String phylum,
								String classEntry,
								String family,
								String genus) throws JSONException {
		if (params != null) {
			if (kingdom != null)      { params.put(KINGDOM_NAME, kingdom);    }
			if (phylum != null)       { params.put(PHYLUM_NAME, phylum);      }
			if (classEntry != null)   { params.put(CLASS_NAME, classEntry);   }
			if (family != null)       { params.put(FAMILY_NAME, family);      }
			if (genus != null)        { params.put(GENUS_NAME, genus);        }
		}
	}
	
	// With a preference key the call is skipped once it has succeeded and the key has been stored.
	private static void callBooleanMethod(MscApiCall call, final String methodName, final String optionalPreferenceKey) {
		// The preferences object is captured here so the response listener can write the key
		// later, on success.
		final SharedPreferences meldelixPreferences = Meldelix.INSTANCE.getMeldelixPreferences();
		
		// The call executes when a key is given and is not yet stored, or when no key is given and
		// call is non-null. Any other case, including a null call with no key, goes to the
		// "already been completed" log.
		if ((optionalPreferenceKey != null && (!meldelixPreferences.contains(optionalPreferenceKey))) ||
			(optionalPreferenceKey == null && call != null)) {
			MscResponseListener<JSONObject> responseListener = new MscResponseListener<JSONObject>() {
		
				@Override
				public void onSuccess(MscTaskResult<JSONObject> json) {
					// Success needs a true parsed result and no parse error. Otherwise the raw
					// response and error are logged and the key is not stored, so a later install
					// call tries again.
					MscTaskResult<Boolean> result = new BooleanResponseParser(false).getResult(LOG_TAG, methodName, json);
					
					if ((!result.getResult().booleanValue()) || (result.getError() != null)) {
						Meldelix.log(Log.ERROR, LOG_TAG, "Unable to complete " + methodName + ": " + String.valueOf(json.getResult()) + ", " + String.valueOf(json.getError()));
						return;
					}

					// Storing the key only here, after a confirmed true response, is what lets
					// failed or errored installs be retried.
					if (optionalPreferenceKey != null) {
						SharedPreferences.Editor editor = meldelixPreferences.edit();
						editor.putBoolean(optionalPreferenceKey, true);
						// commit writes to storage synchronously, so the key is in place before
						// the success message is logged.
						editor.commit();
					}

					Meldelix.log(Log.INFO, LOG_TAG, methodName + " successful");
				}

				@Override
				public void onError(MscMeldelixError error) {
					// Transport or server errors only log; with no key stored, a keyed call will
					// be attempted again next time.
					Meldelix.log(Log.ERROR, LOG_TAG, "Unable to complete " + methodName + ": " + error.toString());
				}
			};
	
			call.execute(responseListener);
		} else {
			Meldelix.log(Log.INFO, LOG_TAG, "Call to " + methodName + " has already been completed");
		}
	}
	
	/**
	 * Unlike callBooleanMethod, there is no null check on call and nothing is persisted.
	 */
	private static void callIntegerMethod(MscApiCall call, final String methodName) {
		MscResponseListener<JSONObject> responseListener = new MscResponseListener<JSONObject>() {
	
			@Override
			public void onSuccess(MscTaskResult<JSONObject> json) {
				// The response is parsed only when logging is enabled, because the parsed result
				// is used only to pick a log message.
				if (Meldelix.isLoggingEnabled()) {
					MscTaskResult<Integer> result = new IntegerResponseParser(-1).getResult(LOG_TAG, methodName, json);
					if (result.getError() == null) {
						Meldelix.log(Log.INFO, LOG_TAG, methodName + " successful. Result=" + String.valueOf(json.getResult()));
					} else {
							Meldelix.log(Log.ERROR, LOG_TAG, "Unable to complete " + methodName + ": " + String.valueOf(json.getResult()) + ", " + String.valueOf(json.getError()));
					}
				}
			}
	
			@Override
			public void onError(MscMeldelixError error) {
				Meldelix.log(Log.ERROR, LOG_TAG, "Unable to complete " + methodName + ": " + error.toString());

			}
		};
	
		call.execute(responseListener);
	}
}
