/*
 * Builds the JSON bodies sent to the DAPI service. Each call is an object with the method under
 * "m", optional arguments parsed from a JSON string under "al" and an optional nonce under "n". A
 * payload wraps calls in an array under "c", plus a token under "t". encodeCall and encodeToken
 * build single pieces that can be collected into a JSONArray for the batch overloads of
 * encodePayload, while the other overloads build a one-call payload themselves. Overloads that
 * parse argument or token strings throw JSONException when those strings are not valid JSON.
 */
package com.meldelix.core.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAPIEncoder {
	
	private static final String TAG = DAPIEncoder.class.getSimpleName();

	public static final String DAPI_BASE_URL = "http://api.dapi-service.example/";
	public static final String DAPI_BASE_SSL_URL = "https://api.dapi-service.example/";
	public static final String DAPI_STAGING_BASE_URL = "http://api.staging.dapi-service.example/";
	public static final String DAPI_VERSION = "1.2";
	public static final String DAPI_BATCH_CALL = "batch.multiCall";
	
	/**
	 * Wire keys are one or two letters; NAME and SNID share "n", so a call nonce, a token nonce
	 * and a network name all travel under that key depending on the enclosing object.
	 */
	public static final String CALLS = "c";
	public static final String APPID = "a"; // reused appid
	public static final String NAME = "n"; // reused snid -- network name
	public static final String SNID = "n"; // reused snid -- network name
	public static final String METHOD = "m";
	public static final String ARGS = "al";
	public static final String TOKEN = "t";
	public static final String PAYLOAD = "p";
	public static final String SECRET = "as";
	public static final String VERSION = "v";
	public static final String SESSION = "s";
	public static final String USER_ID = "u";

	private DAPIEncoder() {}	
	
	public static JSONObject encodeCall(String methodName, String jsonEncodedArgs, String callNonce) throws JSONException {
 		JSONObject call = new JSONObject();
		call.put(METHOD, methodName);
		// TextUtils.isEmpty treats null and "" alike, so either leaves "al" out; a non-empty
		// string must parse as a JSON object, not an array.
		if (!TextUtils.isEmpty(jsonEncodedArgs)) {
			call.put(ARGS, new JSONObject(jsonEncodedArgs));
		}
		if (!TextUtils.isEmpty(callNonce)) {
			call.put(NAME, callNonce);
		}
		return call;
	}
	
	/**
	 * Produces {"a": appid, "n": tokenNonce, "as": sig}; the overloads taking appId, snid and
	 * secret pass snid here as tokenNonce.
	 */
	public static JSONObject encodeToken(String appid, String tokenNonce, String sig) throws JSONException {
		JSONObject token = new JSONObject();
		token.put(APPID, appid);
		token.put(NAME, tokenNonce );
		token.put(SECRET, sig);
 		return token;		
	}
	
	/**
	 * Example: ("user.get", "{\"id\":1}", "7") yields a payload whose "c" array holds one call
	 * with "m" "user.get", "al" {"id":1} and "n" "7", and no "t" key.
	 */
	public static String encodePayload(String methodName, String jsonEncodedArgs, String nonce)
	        throws JSONException {
	    JSONObject call = new JSONObject();
	    call.put(METHOD, methodName);
	    if (!TextUtils.isEmpty(jsonEncodedArgs)) {
	        call.put(ARGS, new JSONObject(jsonEncodedArgs));
	    }
	    if (!TextUtils.isEmpty(nonce)) {
	        call.put(NAME, nonce);
	    }

	    JSONObject payload = new JSONObject();
	    JSONArray calls = new JSONArray();
	    calls.put(call);
	    payload.put(CALLS, calls);

	    return payload.toString();
	}
	
	public static String encodePayload(String methodName, String jsonEncodedArgs, String nonce, String jsonEncodedToken)
			throws JSONException {
		
	    JSONObject call = new JSONObject();
	    call.put(METHOD, methodName);
	    if (!TextUtils.isEmpty(jsonEncodedArgs)) {
	        call.put(ARGS, new JSONObject(jsonEncodedArgs));
	    }
	    if (!TextUtils.isEmpty(nonce)) {
	        call.put(NAME, nonce);
	    }

	    JSONObject payload = new JSONObject();
	    JSONArray calls = new JSONArray();
	    calls.put(call);
	    payload.put(CALLS, calls);
	    
        // check if token in a JSON format
        if (jsonEncodedToken.startsWith("{")) {
        	payload.put(TOKEN, new JSONObject(jsonEncodedToken));
        } else {
        	payload.put(TOKEN, jsonEncodedToken);
        }

	    return payload.toString();
	}
	
	public static String encodePayload(String methodName, String jsonEncodedArgs, String nonce, String appId,
			String snid, String secret) throws JSONException {
	    JSONObject call = new JSONObject();
	    call.put(METHOD, methodName);
	    if (!TextUtils.isEmpty(jsonEncodedArgs)) {
	        call.put(ARGS, new JSONObject(jsonEncodedArgs));
	    }
	    if (!TextUtils.isEmpty(nonce)) {
	        call.put(NAME, nonce);
	    }

	    JSONObject payload = new JSONObject();
	    JSONArray calls = new JSONArray();
	    calls.put(call);
	    payload.put(CALLS, calls);
	    payload.put(TOKEN, encodeToken(appId, snid, secret));

	    return payload.toString();
	}

	/**
	 * Puts the caller's calls array in unchanged; the token follows the same brace test as the
	 * four-argument overload and must not be null.
	 */
	public static String encodePayload(String token, JSONArray calls) throws JSONException {
	    JSONObject payload = new JSONObject();
	    payload.put(CALLS, calls);
        // check if token in a JSON format
        if (token.startsWith("{")) {
        	payload.put(TOKEN, new JSONObject(token));
        } else {
        	payload.put(TOKEN, token);
        }
		return payload.toString();
	}
	
	public static String encodePayload(String appId, String snid, String secret, JSONArray jsonCalls) throws JSONException {
	    JSONObject payload = new JSONObject();
	    payload.put(CALLS, jsonCalls);
	    payload.put(TOKEN, encodeToken(appId, snid, secret));
		return payload.toString();
	}		

    /**
     * Produces an object with "a", "n", "u" and "s", where "s" holds a nested object with user_id
     * set to serverID and access_token; uid and serverID are separate values and land in different
     * objects.
     */
    public static String encodeSession(String appId, String snid, String uid, String serverID, String accessToken) throws JSONException {
        JSONObject sessionObj = new JSONObject();
        sessionObj.put("user_id", serverID);
        sessionObj.put("access_token", accessToken);
        
        JSONObject ses_obj = new JSONObject();
        ses_obj.put(APPID, appId);
        ses_obj.put(NAME, snid);
        ses_obj.put(USER_ID, uid);
        ses_obj.put(SESSION, sessionObj);
        
        return ses_obj.toString();
    }
}
