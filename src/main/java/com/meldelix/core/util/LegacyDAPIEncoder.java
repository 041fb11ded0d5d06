/*
 * Builds the text sent to the version 1.1 service: JSON payload strings, SHA1 hex signatures of
 * colon-joined fields, batch bodies and complete GET URLs. encodePayload and encodeSignature
 * produce the two parts separately for callers that send them their own way. encode builds both
 * itself and assembles them into one URL with p, s and v parameters. All methods are static and
 * keep no state, and the private constructor stops instantiation.
 */
package com.meldelix.core.util;

import android.text.TextUtils;

import com.meldelix.core.dapi.LegacyDAPIRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds version 1.1 requests by string concatenation: only "al" and "us" go through
 * JSONObject.quote, so the other fields must not contain quotes or backslashes.
 */
public class LegacyDAPIEncoder {

	/**
	 * Only DAPI_BASE_SSL_URL is used by the short encode overload; a caller that wants the other
	 * base must pass it to the long overload.
	 */
	public static final String DAPI_BASE_URL = "http://api.dapi-service.example/";
	public static final String DAPI_BASE_SSL_URL = "https://api.dapi-service.example/";
	public static final String DAPI_VERSION = "1.1";
	public static final String DAPI_BATCH_CALL = "batch.multiCall";
	
	private LegacyDAPIEncoder() {}
	
	/**
	 * A null in any field placed between literal quotes appears as the four letters null inside
	 * them, e.g. a null id gives "id":"null".
	 */
	public static String encodePayload(String action, String jsonEncodedArgs, String id, String appId, String snid, String sessKey, String userId) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"a\":\"").append(action).append("\",");
		// Args are sent as a quoted JSON string, not a nested object; a null value becomes an
		// empty string.
		sb.append("\"al\":").append(JSONObject.quote(jsonEncodedArgs)).append(",");
		sb.append("\"id\":\"").append(id).append("\",");
		sb.append("\"ai\":\"").append(appId).append("\",");
		sb.append("\"sn\":\"").append(snid).append("\",");
		sb.append("\"us\":").append(JSONObject.quote(sessKey)).append(",");
		sb.append("\"u\":\"").append(userId).append("\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Same layout without the trailing us and u fields, for calls made without a session.
	 */
	public static String encodePayload(String action, String jsonEncodedArgs, String id, String appId, String snid) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"a\":\"").append(action).append("\",");
		sb.append("\"al\":").append(JSONObject.quote(jsonEncodedArgs)).append(",");
		sb.append("\"id\":\"").append(id).append("\",");
		sb.append("\"ai\":\"").append(appId).append("\",");
		sb.append("\"sn\":\"").append(snid).append("\"");
		sb.append("}");
		return sb.toString();
	}
	
	public static String encodeSignature(String action, String jsonEncodedArgs, String id, String appId, String snid) {
		// A null aid is skipped by the TextUtils.isEmpty check, so the input holds the five fields
		// plus the version.
		return encodeSignature(action, jsonEncodedArgs, id, appId, snid, null);
	}
	
	/**
	 * Signature input is the fields joined by ":" and ending in the version, e.g.
	 * "act:{}:1:app:net:1.1"; aid is inserted before the version only when non-empty.
	 */
	public static String encodeSignature(String action, String jsonEncodedArgs, String id, String appId, String snid,String aid) {
		StringBuilder sb = new StringBuilder();
		sb.append(action).append(":");
		sb.append(jsonEncodedArgs).append(":");
		sb.append(id).append(":");
		sb.append(appId).append(":");
		sb.append(snid).append(":");
		if(!TextUtils.isEmpty(aid)){
			sb.append(aid).append(":");
		}
		// The version always closes the input, so the signature covers the protocol version as
		// well as the call fields.
		sb.append(DAPI_VERSION);
		
		MessageDigest md = null;
		String hashStr = null;
		try {
			md = MessageDigest.getInstance("SHA1");
			// getBytes() uses the platform default charset, so non-ASCII fields hash differently
			// across charsets.
			md.update(sb.toString().getBytes());
			byte[] mdbytes = md.digest();
			
			StringBuffer hash = new StringBuffer();
	        for (int i = 0; i < mdbytes.length; i++) {
	            // Masking with 0xFF turns a negative byte such as -1 into 255, which toHexString
	            // prints as ff rather than ffffffff.
	            String hex = Integer.toHexString(0xFF & mdbytes[i]);
	            // Pads single-digit bytes, e.g. 0x0a becomes "0a", so the hex string is always 40
	            // characters.
	            if (hex.length() < 2) {
	                hash.append("0");
	            }
	            hash.append(hex);
	        }
			hashStr = hash.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Returns null only when SHA1 is unavailable.
		return hashStr;
	}
	
	/**
	 * Joins each call's text with commas inside {"calls":[...]}; an empty list gives {"calls":[]},
	 * and a null list throws NullPointerException.
	 */
	public static String encodeMultiCall(List<LegacyDAPIRequest> calls) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"calls\":[");
		boolean first = true;
		
		for (LegacyDAPIRequest call : calls) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			// Each request relies on its own toString() to produce valid JSON.
			sb.append(call.toString());
		}
		sb.append("]}");
		return sb.toString();
	}
	
	public static String encodeFacebookSession(String uid, String accessToken) throws JSONException {
		JSONObject sess = new JSONObject();
		sess.put("user_id", uid);
		sess.put("access_token", accessToken);
		// put stores oauth as a JSON boolean, so the output holds true rather than the string
		// "true".
		sess.put("oauth", true);
		return sess.toString();
	}
	
	public static String encodeAnonymousSession(String uId, String aToken) {
		// Only the token is used; uId plays no part in the result.
		return JSONObject.quote(aToken);
	}
	
	/**
	 * Builds a GET URL: the payload goes URL-encoded in "p", then the optional signature "s", then
	 * the version "v".
	 */
	public static String encode(String baseUrl, String action, String jsonArgs, String obj_id, String app_id, String net_id, String session, String uid, String aid) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("?p=");
		StringBuilder p = new StringBuilder();
		p.append("{");
		p.append("\"a\":\"").append(action).append("\",");
		p.append("\"al\":").append(JSONObject.quote(jsonArgs)).append(",");
		p.append("\"id\":\"").append(obj_id).append("\",");
		p.append("\"ai\":\"").append(app_id).append("\",");
		p.append("\"sn\":\"").append(net_id).append("\"");
		// The session and user id are added only when a session exists.
		if (session != null) {
			p.append(",\"us\":").append(JSONObject.quote(session)).append(",");
			p.append("\"u\":\"").append(uid).append("\"");
		}
		p.append("}");
		// Only the payload is URL-encoded; baseUrl is appended as given, and the hex signature and
		// the version need no encoding.
		sb.append(URLEncoder.encode(p.toString(), "UTF-8"));
		
		// A signature is added only for a session or an aid; with both null the URL carries no
		// "s".
		if(session != null || aid != null){
			StringBuilder signature = new StringBuilder();
			signature.append(action).append(":");
			signature.append(jsonArgs).append(":");
			signature.append(obj_id).append(":");
			signature.append(app_id).append(":");
			signature.append(net_id).append(":");
			// Aid enters the signature only when there is no session.
			if(session == null){
				// With no session, an empty aid still adds its colon, giving
				// "act:{}:1:app:net::1.1", whereas encodeSignature would skip it; the two methods
				// can therefore hash the same fields differently.
				signature.append(aid).append(":");
			}
			signature.append(DAPI_VERSION);
			
			MessageDigest md = null;
			String hashStr = null;
			try {
				md = MessageDigest.getInstance("SHA1");
				md.update(signature.toString().getBytes());
				byte[] mdbytes = md.digest();
				
				StringBuffer hash = new StringBuffer();
		        for (int i = 0; i < mdbytes.length; i++) {
		            String hex = Integer.toHexString(0xFF & mdbytes[i]);
		            if (hex.length() < 2) {
		                hash.append("0");
		            }
		            hash.append(hex);
		        }
				hashStr = hash.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		
			// When hashing fails the URL is still returned, just without "s".
			if (hashStr != null) {
				sb.append("&s=").append(hashStr);
			}
		}
		// v is always appended, whether or not a signature was added.
		sb.append("&v=").append(DAPI_VERSION);
		
		return sb.toString();
	}
	
	public static String encode(String action, String jsonArgs, String obj_id, String app_id, String net_id, String session, String uid, String aid) throws UnsupportedEncodingException {
		// Default entry point: the same as the long form with DAPI_BASE_SSL_URL as the base.
		return encode(DAPI_BASE_SSL_URL, action, jsonArgs, obj_id, app_id, net_id, session, uid, aid);
	}
	
}
