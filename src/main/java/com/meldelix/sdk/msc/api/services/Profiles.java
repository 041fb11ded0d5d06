package com.meldelix.sdk.msc.api.services;

import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscResponseParser;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.util.MSCUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profiles extends UserService {

	private static final String LOG_TAG = "Profiles";

	private static final String METHOD_FLAG_PROFILE = "profile.flag";
	private static final String METHOD_GET_PROFILE = "profile.get";
	private static final String METHOD_SET_PROFILE = "profile.set";

	// JSON field names
	private static final String SNID_NAME = "snid";
	private static final String DATA_NAME = "data";
	private static final String USER_NAME = "username";
	private static final String ZID_NAME = "zid";
	private static final String ZIDS_NAME = "zids";
	private static final String FIELDS_NAME = "fields";
	private static final String FIRST_NAME = "firstName";
	private static final String LAST_NAME = "lastName";
	private static final String PRIVACY_NAME = "privacy";
	private static final String LAST_UPDATE_NAME = "lastUpdate";
	private static final String IMAGE_NAME = "image";
	private static final String LOCATION_NAME = "location";
	private static final String GENDER_NAME = "gender";
	private static final String IMAGE_LOCK_NAME = "imageLock";
	private static final String TEXT_LOCK_NAME = "textLock";
	private static final String BIRTHDAY_NAME = "birthday";
	private static final String PHONE_NAME = "phone";
	private static final String IMAGE_ID_NAME = "imageId";

	/**
	 * Default field list for getAllFields and getAllFieldNames. Adding a name here only has an
	 * effect if parseProfilesResponse also copies that key into the Profile.
	 */
	private static final String[] ALL_FIELDS = {FIRST_NAME,
		LAST_NAME,
		PRIVACY_NAME,
		LAST_UPDATE_NAME, 
		IMAGE_NAME,
		IMAGE_ID_NAME,
		LOCATION_NAME,
		GENDER_NAME,
		BIRTHDAY_NAME,
		IMAGE_LOCK_NAME,
		TEXT_LOCK_NAME,
		USER_NAME,
		PHONE_NAME
	};

	/**
	 * Flag a user.
	 * 
	 * The listener will receive the parsed MscTaskResult of the call.
	 * 
	 * @param network   The payload network
	 * @param zid       The ZID of the user to flag
	 * @param reasons   The flag reasons, sent as the call data (may be null)
	 * @param listener  The client's response handler which will be invoked with the response 
	 * @return the executed MscApiCall, or null if it could not be assembled
	 */
	public static MscApiCall flag(MscSession.SNID network, String zid, JSONArray reasons,
			final MscResponseListener<Boolean> listener) {
            // A null call means assembling the arguments threw JSONException. In that case the
            // listener is never invoked and the caller gets null back.
            MscApiCall apiCall = constructFlag(network, zid, reasons);
            
            if (apiCall != null) {
	        	apiCall.execute(new MscResponseListener<JSONObject>() {
					
					public void onSuccess(MscTaskResult<JSONObject> response) {
						
						//parse the result and deliver to the user
						MscTaskResult<Boolean> result = (new BooleanResponseParser(false)).getResult(LOG_TAG, METHOD_FLAG_PROFILE, response);
	        			listener.onSuccess(result);
	        		}
	
					public void onError(MscMeldelixError error) {
						listener.onError(error);
					}
	            });
            }
            
            return apiCall;
	}
	
	/**
	 * A helper for a common use case: get the given fields for a single ZID on the given network
	 * 
	 * @param network  The payload network
	 * @param zid      The ZID of the user
	 * @param fields   The profile fields to get
	 * @param listener The client's response handler
	 */
	public static void get(MscSession.SNID network, String zid, JSONArray fields, final MscResponseListener<List<Profile>> listener) {
		// The single ZID is wrapped in a one-element array because the service only accepts a
		// "zids" list.
		JSONArray zids = new JSONArray();
		zids.put(zid);
		get(network, zids, fields, listener);
	}

	/**
	 * The zids array built here is unused. The call goes through the single-ZID get overload,
	 * which wraps the ZID itself.
	 */
	public static void getAllFields(MscSession.SNID network, String zid, final MscResponseListener<List<Profile>> listener) {
		JSONArray zids = new JSONArray();
		zids.put(zid);
		get(network, zid, Profiles.getAllFieldNames(), listener);
	}

	/**
	 * Builds a fresh JSONArray on each call, so callers may modify the result without touching
	 * ALL_FIELDS.
	 */
	public static JSONArray getAllFieldNames() {
		return getJSONArray(ALL_FIELDS);
	}

	public static void getAllFields(MscSession.SNID network, JSONArray zids, final MscResponseListener<List<Profile>> listener) {
		get(network, zids, getJSONArray(ALL_FIELDS), listener);
	}
  
	/**
	 * Get the fields for multiple users on a given user's network. 
	 * 
	 * @param network  The payload network
	 * @param zids     The ZIDs of the users to get the profile info for
	 * @param fields   The profile fields to get
	 * @param listener  The client's response handler which will be invoked with the response 
	 * @return the executed MscApiCall, or null if it could not be assembled
	 */
	public static MscApiCall get(MscSession.SNID network, JSONArray zids, JSONArray fields,
			final MscResponseListener<List<Profile>> listener) {
		MscApiCall apiCall = constructGet(network, zids, fields);
        
		if (apiCall != null) {
			apiCall.execute(new MscResponseListener<JSONObject>() {
				
				public void onSuccess(MscTaskResult<JSONObject> response) {
					
					// A null result is turned into a no-response error, so parseProfilesResponse
					// never sees null.
					if (response != null) {
						List<Profile> profiles = parseProfilesResponse(response);
						// The response error travels alongside the parsed list. If there was an
						// error, the list is empty but onSuccess is still called.
						MscTaskResult<List<Profile>> taskResult = new MscTaskResult<List<Profile>>(profiles, response.getError());
						listener.onSuccess(taskResult);
					}
					else { 
                	    MscMeldelixError error = MSCUtils.getNoResponseMeldelixError(METHOD_GET_PROFILE);
                	    listener.onError(error);
                	}
        		}

				public void onError(MscMeldelixError error) {
					listener.onError(error);
				}
            });
        }
        
        return apiCall;
	}

	/**
	 * Set a user's privacy setting. 
	 * 
	 * The listener will receive a MscTaskResult object containing true for success and an error upon failure.
	 * 
	 * @param network  The payload network
	 * @param zid      The ZID of the user to set the profile fields for
	 * @param privacy  The privacy setting to store
	 * @param listener  The client's response handler which will be invoked with the response 
	 * @return the executed MscApiCall, or null if it could not be assembled
	 */
	public static MscApiCall setPrivacy(MscSession.SNID network, 
			String zid, 
			UserPrivacy privacy,
			final MscResponseListener<Boolean> listener) {
	        
		MscApiCall apiCall = constructSetProfilePrivacyFields(network, zid, privacy);
		if (apiCall != null) {
	        	apiCall.execute(new MscResponseListener<JSONObject>() {
					
					public void onSuccess(MscTaskResult<JSONObject> response) {
						//parse the result and deliver to the user
						MscTaskResult<Boolean> result = (new BooleanResponseParser(false)).getResult(LOG_TAG, METHOD_SET_PROFILE, response);
						// The parsed result goes to onSuccess only when it has no error. Otherwise
						// the listener gets onError, unlike flag.
						if (result.getError() == null) {
							listener.onSuccess(result);
						} else {
							listener.onError(result.getError());
						}
	        		}
	
					public void onError(MscMeldelixError error) {
						listener.onError(error);
					}
	            });
        	}
	        
	        return apiCall;
	}

	/**
	 * Set a single user's profile fields. 
	 * 
	 * The listener will receive a MscTaskResult object containing true for success and an error upon failure.
	 * 
	 * @param network  The payload network
	 * @param zid      The ZID of the user to set the profile fields for
	 * @param fields   The fields (name value pairs) for this ZID.
	 * @param listener  The client's API response handler, which will be invoked with the response
	 * @return the executed MscApiCall, or null if it could not be assembled
	 */
	public static MscApiCall set(MscSession.SNID network, String zid, JSONObject fields,
			final MscResponseListener<Boolean> listener) {
        
        	MscApiCall apiCall = constructSetProfileFields(network, zid, fields);
		if (apiCall != null) {
	        	apiCall.execute(new MscResponseListener<JSONObject>() {
					
					public void onSuccess(MscTaskResult<JSONObject> response) {
						//parse the result and deliver to the user
						MscTaskResult<Boolean> result = (new BooleanResponseParser(false)).getResult(LOG_TAG, METHOD_SET_PROFILE, response);
						if (result.getError() == null) {
							listener.onSuccess(result);
						} 
						else {
							listener.onError(result.getError());
						}
	        		}
	
					public void onError(MscMeldelixError error) {
						listener.onError(error);
					}
	            });
        	}
        
		return apiCall;
	}

    /**
     * Returns an empty list, never null, when there is an error, no data object, or a
     * JSONException. On an exception partway through, the profiles parsed before it are kept.
     */
    static List<Profile> parseProfilesResponse(MscTaskResult<JSONObject> response) {
    	List<Profile> profiles = new ArrayList<Profile>();
    	try {
    		JSONObject result = MscResponseParser.verifyResult(response, LOG_TAG, METHOD_GET_PROFILE);
    		if (response.getError() == null) {
    			// getJSONObject throws if "data" is missing or not an object, so that case lands
    			// in the catch and not in the null check below.
    			JSONObject dataObject = result.getJSONObject(DATA_NAME);
	    		if (dataObject != null) {
	    			// Each key of "data" is a ZID mapping to that user's profile object. For
	    			// example, {"data":{"123":{"firstName":"A"}}} yields one Profile with zid
	    			// "123".
	    			Iterator<String> keys = dataObject.keys();
	    			while (keys.hasNext()) {
	    				Profile profile = new Profile();

	    				// set the ZID for each new user
	    				String zid = keys.next();
	    				profile.setZid(zid);
	
	    				// Like "data" above, a non-object value here throws and ends parsing of
	    				// all remaining users.
	    				JSONObject profileObject = dataObject.getJSONObject(zid);
	    				if (profileObject != null) {
	    					if (profileObject.has(FIRST_NAME)) {
	    						profile.setFirstName(profileObject.getString(FIRST_NAME));
	    					}
	    					if (profileObject.has(LAST_NAME)) {
	    						profile.setLastName(profileObject.getString(LAST_NAME));
	    					}
	    					if (profileObject.has(USER_NAME)) {
	    						profile.setUserName(profileObject.getString(USER_NAME));
	    					}
	    					if (profileObject.has(PHONE_NAME)) {
    							profile.setPhone(profileObject.getString(PHONE_NAME));
    						}
	    					if (profileObject.has(BIRTHDAY_NAME)) {
    							profile.setBirthday(profileObject.getString(BIRTHDAY_NAME));
    						}
	    					if (profileObject.has(GENDER_NAME)) {
    							profile.setGender(profileObject.getString(GENDER_NAME));
    						}					
	    					if (profileObject.has(IMAGE_ID_NAME)) {
	    						profile.setImageId(profileObject.getString(IMAGE_ID_NAME));
	    					}
	    					if (profileObject.has(IMAGE_LOCK_NAME)) {
	    						profile.setImageLock(profileObject.getString(IMAGE_LOCK_NAME));
	    					}
	    					if (profileObject.has(IMAGE_NAME)) {
    							profile.setImage(profileObject.getString(IMAGE_NAME));
    						}
	    					// The imageId key is read a second time here. Both reads set the same
	    					// value.
	    					if (profileObject.has(IMAGE_ID_NAME)) {
    							profile.setImageId(profileObject.getString(IMAGE_ID_NAME));
    						}
	    					if (profileObject.has(LAST_UPDATE_NAME)) {
								profile.setLastUpdate(profileObject.getString(LAST_UPDATE_NAME));
							}
	    					if (profileObject.has(LOCATION_NAME)) {
								profile.setLocation(profileObject.getString(LOCATION_NAME));
							}
	    					if (profileObject.has(TEXT_LOCK_NAME)) {
								profile.setTextLock(profileObject.getString(TEXT_LOCK_NAME));
							}
	    					if (profileObject.has(PRIVACY_NAME)) {
								// The cast throws ClassCastException, not JSONException, if
								// "privacy" is not an object. That exception escapes this method.
								profile.setPrivacy(new UserPrivacy((JSONObject) profileObject.opt(PRIVACY_NAME)));
							}
	
	    					profiles.add(profile);
	    				}
	    			}
    		    }
    		}
	    	} catch (JSONException e) {
	    		Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception iterating response for get: " + e.toString());
		}
		return profiles;
    }

    private static MscApiCall constructGet(MscSession.SNID network, 
    		JSONArray zids,
    		JSONArray fields) {
  
    	// Throws IllegalStateException before any call is built if there is no WithFriends
    	// session. That exception propagates to the public caller.
    	MscSession wfSession = getWfUserSession();
	    JSONObject args = new JSONObject();
		MscApiCall apiCall = null;
		try {
		    // Construct the client params 
		    args.put(ZIDS_NAME, zids);
		    // A null network throws NullPointerException here. It is not caught as a
		    // JSONException.
		    args.put(SNID_NAME, network.toString());
		    if (fields != null) {
		    	args.put(FIELDS_NAME, fields);
		    }
		    apiCall = new MscApiCall(METHOD_GET_PROFILE, args, wfSession);
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG,
				"JSON exception assembling '" + METHOD_GET_PROFILE + "' call: " + e.toString());
	    }
	    return apiCall;
    }

	/**
	 * The parameter is a single ZID string, even though it is sent under the "zids" key. The
	 * network argument is not included in the args.
	 */
	private static MscApiCall constructFlag(MscSession.SNID network, 
		String zids,
		JSONArray reasons) {

    	MscSession wfSession = getWfUserSession();
	    JSONObject args = new JSONObject();
		MscApiCall apiCall = null;
		try {
		    // Construct the client params 
		    args.put(ZIDS_NAME, zids);
		    if (reasons != null) {
		    	args.put(DATA_NAME, reasons);
		    }

		    apiCall = new MscApiCall(METHOD_FLAG_PROFILE, args, wfSession);
		} catch (JSONException e) {
			Meldelix.log(Log.ERROR, LOG_TAG,
				"JSON exception assembling '" + METHOD_FLAG_PROFILE + "' call: " + e.toString());
	    }
	    return apiCall;
    }

    private static MscApiCall constructSetProfileFields(MscSession.SNID network, 
        String zid,
        JSONObject fields) {
  
    	MscSession wfSession = getWfUserSession();
	    JSONObject params = new JSONObject();
	    MscApiCall apiCall = null;
		try {
		    // Construct the client params 
			if (zid != null && zid.length() > 0) {
				params.put(ZID_NAME, zid);
			}
		    params.put(SNID_NAME, network.toString());
		    params.put(FIELDS_NAME, fields);
		    apiCall = new MscApiCall(METHOD_SET_PROFILE, params, wfSession);
		} catch (JSONException e) {
		     Meldelix.log(Log.ERROR, LOG_TAG,
				"JSON exception assembling '" + METHOD_SET_PROFILE + "' call: " + e.toString());
		}
		return apiCall;
    } 
    
    private static MscApiCall constructSetProfilePrivacyFields(MscSession.SNID network, 
		String zid,
		UserPrivacy privacy) {
  
    	MscSession wfSession = getWfUserSession();
	    JSONObject params = new JSONObject();
	    
		// The fields object is built as text and reparsed, so privacy.getValue() must render as a
		// valid JSON value. Anything else throws JSONException, and null is returned.
		StringBuffer fields =new StringBuffer();
		fields.append("{")
			.append(PRIVACY_NAME).append(":").append(privacy.getValue())
			.append("}");
	    
	    JSONObject value = new JSONObject();
	    MscApiCall apiCall = null;
		try {
	    		value = new JSONObject(fields.toString());
    		    params.put(SNID_NAME, network.toString());
    		    params.put(ZID_NAME, zid);
    		    params.put(FIELDS_NAME, value);
    		    apiCall = new MscApiCall(METHOD_SET_PROFILE, params, wfSession);
		} catch (JSONException e) {
		    Meldelix.log(Log.ERROR, LOG_TAG,
				"JSON exception assembling '" + METHOD_SET_PROFILE + "' call: " + e.toString());
		}
		return apiCall;
    } 

    private static MscSession getWfUserSession() {
    	// 104 is the WithFriends network session id
    	MscSession wfSession = MscMeldelixApplicationImpl.INSTANCE.getSessionManager().getSession(104);
		// The session for id 104 must exist and also report itself as WithFriends, or every
		// Profiles call fails.
		if (wfSession == null || !wfSession.isWithFriendsNetwork()) {
			throw new IllegalStateException("Unable to complete Meldelix 'account' operation, current user MscSession is not on the WithFriends network");
		}
		return wfSession;
    }
    
    /**
     * Returns null, not an empty array, for a zero-length input. A null fields array makes
     * constructGet omit the "fields" key.
     */
    public static JSONArray getJSONArray(String[] stringArray) {
    	JSONArray fieldArray = null;
    	if (stringArray.length > 0) {
    		fieldArray = new JSONArray();
    		for (int i=0; i<stringArray.length; i++) {
    			fieldArray.put(stringArray[i]);
    		}
    	}	
		return fieldArray;
    }
}
