package com.meldelix.core.dapi;

import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.DAPIEncoder;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * DAPIRequest includes common DAPI request code
 * DAPIRequest sends its call as a POST to the server
 * 
 */
public class DAPIRequest extends BaseRequest<DAPIResponse>{
	/** Log tag */
	private static final String LOG_TAG = DAPIRequest.class.getSimpleName();
	/** For serialization */
	private static final long serialVersionUID = 7440075128231387002L;
	
	/** DAPI parameters */
	protected static final String SN_ID = "sn";
	protected static final String SESSION = "session";
	protected static final String USER = "user";
	protected static final String SECRET = "secret";
	protected static final String APP_ID = "ai";
	private static final String METHOD_NAME = "a";
	private static final String METHOD_PARAMS = "al";
	
	private static final boolean TRACE_ENABLED = false;
	
	/** Media type and path for multipart request */
	public String mMediaType;
	public String mMediaPath;
	
	/** DAPI REQUEST type */
	protected DAPIType mType;
	
	/** Kind of encoding applied to a DAPI request */
	public enum DAPIType {
		BLANK_SIGNATURE,
		APP_AUTH,
		USER_AUTH,
		MULTIPART,
	}
	
	/** 
	 * Constructor for raw dapi request
	 * @param pUrl Server URL
	 */
	DAPIRequest(String pUrl) {
		// Leaves the parameter map and mType unset, so onPreExecute skips encoding and no body is
		// attached unless a subclass or caller supplies one.
		super(pUrl, Type.POST, null);
	}
	
	/**
	 * Super member constructor, performs a blank signature request.
	 * Post Params: SN_ID, APP_ID, METHOD_NAME, METHOD_PARAMS
	 * @param pUrl
	 * @param pMethodName
	 * @param pMethodParams
	 * @param pApiKey
	 * @param pListener
	 */
	public DAPIRequest(String pUrl, String pMethodName, String pMethodParams, 
			String pApiKey, ResponseListener<DAPIResponse> pListener) {
		this(pUrl, pMethodName, pMethodParams, pApiKey, null, null, pListener);
	}
	
	/**
	 * Super member constructor, performs app auth when a secret is given, otherwise a blank signature.
	 * Post Params: SN_ID, APP_ID, METHOD_NAME, METHOD_PARAMS
	 * @param pUrl
	 * @param pMethodName
	 * @param pMethodParams
	 * @param pApiKey
	 * @param pSnId
	 * @param pSecret
	 */
	public DAPIRequest(String pUrl, String pMethodName, String pMethodParams, 
			String pApiKey, SNID pSnId, String pSecret) {
		this(pUrl, pMethodName, pMethodParams, pApiKey, pSnId, pSecret, (ResponseListener<DAPIResponse>) null);
	}
	
	/**
	 * Super member constructor, performs app auth when a secret is given, otherwise a blank signature.
	 * Post Params: SN_ID, APP_ID, METHOD_NAME, METHOD_PARAMS
	 * @param pUrl
	 * @param pMethodName
	 * @param pMethodParams
	 * @param pApiKey
	 * @param pSnId
	 * @param pSecret
	 * @param pListener
	 */
	public DAPIRequest(String pUrl, String pMethodName, String pMethodParams, 
			String pApiKey, SNID pSnId, String pSecret, ResponseListener<DAPIResponse> pListener) {
		super(pUrl, Type.POST, null);
		// Listener and generic params must go in before SECRET so the map already holds APP_ID and
		// SN_ID when APP_AUTH encoding reads them.
		putGenericParams(pListener, pMethodName, pMethodParams, pApiKey, pSnId);
		// A null secret picks BLANK_SIGNATURE, so passing null here silently drops app auth rather
		// than failing.
		if (pSecret != null) {
			getParams().put(SECRET, pSecret);
			mType = DAPIType.APP_AUTH;
		}
		else {
			mType = DAPIType.BLANK_SIGNATURE;
		}
	}

	
	/**
	 * Parametrized member constructor, performs user auth.
	 * Post Params: SN_ID, APP_ID, METHOD_NAME, METHOD_PARAMS
	 * @param pUrl
	 * @param pMethodName
	 * @param pMethodParams
	 * @param pApiKey
	 * @param pSnId
	 * @param pSession
	 * @param pUser
	 */
	public DAPIRequest(String pUrl, String pMethodName, String pMethodParams, 
			String pApiKey, SNID pSnId, String pSession, String pUser) {
		this(pUrl, pMethodName, pMethodParams, pApiKey, pSnId, pSession, pUser, null);
	}

	/**
	 * Parametrized member constructor, performs user auth.
	 * Post Params: SN_ID, APP_ID, METHOD_NAME, METHOD_PARAMS
	 * @param pUrl
	 * @param pMethodName
	 * @param pMethodParams
	 * @param pApiKey
	 * @param pSnId
	 * @param pSession
	 * @param pUser
	 * @param pListener
	 */
	public DAPIRequest(String pUrl, String pMethodName, String pMethodParams, 
			String pApiKey, SNID pSnId, String pSession, String pUser, ResponseListener<DAPIResponse> pListener) {
		super(pUrl, Type.POST, null);
		putGenericParams(pListener, pMethodName, pMethodParams, pApiKey, pSnId);
		// Session and user are stored even when null; encodePayload for USER_AUTH then passes a
		// null session to the encoder.
		getParams().put(SESSION, pSession);
		getParams().put(USER, pUser);
		mType = DAPIType.USER_AUTH;
	}
	
	/**
	 * Set media path to read from for multipart DAPI Request
	 * @param pMediaPath
	 */
	public void setMediaPath(String pMediaPath) {
		mMediaPath = pMediaPath;
	}
	
	/**
	 * Set media type for multipart DAPI Request
	 * @param pMediaType
	 */
	public void setMediaType(String pMediaType) {
		mMediaType = pMediaType;
	}
	
	/**
	 * Method to mark request as multipart
	 */
	public void enableMultiPart() {
		mType = DAPIType.MULTIPART;
	}
	
	/**
	 * Helper method to pass generic request parameters
	 * @param pListener
	 * @param pMethodName
	 * @param pMethodParams
	 * @param pApiKey
	 * @param pSnId
	 */
	private void putGenericParams(ResponseListener<DAPIResponse> pListener, String pMethodName, String pMethodParams, 
			String pApiKey, SNID pSnId){
		if (pListener != null) {
			// Only requests built with a listener are marked immediate; the others carry no
			// listener, so onPostExecute reports nothing for them.
			setIsImmediate(true);
			setListener(pListener);
		}
		getParams().put(METHOD_NAME, pMethodName);
		getParams().put(METHOD_PARAMS, pMethodParams);		
		getParams().put(APP_ID, pApiKey);		
		// SN_ID is optional here; when absent, APP_AUTH encoding receives null for it.
		if(pSnId != null){
			getParams().put(SN_ID, pSnId.toString());
		}
	}
	
	/**
	 * Get method name 
	 * @return
	 */
	public String getMethod() {
		return getParams().get(METHOD_NAME);
	}
	
	/**
	 * Get method parameters
	 * @return
	 */
	public String getArgs() {
		return getParams().get(METHOD_PARAMS);
	}
	
	/**
	 * Get type of request encoding for DAPI
	 * @return
	 */
	public DAPIType getDapiType() {
		return mType;
	}
	
	/**
	 * Get request URL
	 * @return
	 */
	public String getUrl() {
		return mUrl;
	}
	
	@Override
	public void onPreExecute(HttpRequestBase pRequest) {
		// First step is correct encoding of post method, method params, signature, etc
	    if (mType != null) {
			// We need to perform encoding now, for THIS POST call
	    	Log.i(LOG_TAG, "Performing DAPI encoding, for type: " + mType.name());
	    	String payload = encodePayload();
	    	// enableMultiPart overwrites the auth type, so a multipart request always encodes with
	    	// the session, the same way USER_AUTH does.
	    	if (mType == DAPIType.MULTIPART) {
	    		assignMultipartRequestBody(pRequest, payload, mMediaPath, mMediaType);
	    	}
	    	else {
	    		assignRequestBody(pRequest, payload);
	    	}
		}
	}

	@Override
	public void onPostExecute() {
		if (hasListener()) {
			// Transport errors reach the listener with a null response; the body is not read.
			if (hasErrors()) {
				getListener().onError(getErrorCode(), getErrorMessage(), null);
			}
			else {
				String dapiResponse = readResponse();
				try {
					DAPIResponse pResponse = new DAPIResponse(dapiResponse);
					// A parsed response that carries an error field is routed to onError, keeping
					// the parsed response so the listener can inspect it.
					if(pResponse.getError() != null){
						getListener().onError(getErrorCode(), pResponse.getError().toString(), pResponse);
					}
					else {
						// getResponse is assumed non-null here; if it were null, the resulting
						// exception is caught below and turned into onError.
						getListener().onSuccess(getResponse().getStatusLine().getStatusCode(), 
								getResponse().getAllHeaders(), pResponse);
					}
				} catch (Exception e) {
					Log.d(LOG_TAG, "exception: ", e);
					// Any parse or listener failure is reported as an error with a null response.
					getListener().onError(getErrorCode(), e.toString(), null);
				}
			}
		}
	}
	
	/**
	 * Method to read server HTTP response returned by DAPI
	 * @return
	 */
	protected String readResponse() {
		String returnString = null;
		HttpResponse serverResponse = getResponse();
		if(serverResponse != null) {
			HttpEntity entity = serverResponse.getEntity();
			  InputStream stream;
			try {
				// The stream is read with the platform default charset and never closed; each line
				// gets a trailing newline, so "a\r\nb" becomes "a\nb\n".
				stream = entity.getContent();
				  BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				  StringBuilder sb = new StringBuilder();
				  String line = null;
	
				  while ((line = reader.readLine()) != null) {
					    sb.append(line + "\n");
				  }
				  returnString = sb.toString();
				  
			} catch (IOException e) {
				// On a read failure the method returns null, which DAPIResponse then has to handle
				// or throw on.
				e.printStackTrace();
			}
		}
		return returnString;
	}
	
	
	
	/**
	 * Formulate base64 encoded payloads, based on the request type
	 * @return
	 */
	protected String encodePayload() {
		String method = getParams().get(METHOD_NAME);
		String params = getParams().get(METHOD_PARAMS);
		// Stays null if the encoder throws, and callers then only log that the payload is null.
		String payload = null;
		try {
			// Formulate payload according to request type
			switch (mType) {
			case BLANK_SIGNATURE:
				payload = DAPIEncoder.encodePayload(method, params, null);
				Log.i(LOG_TAG, "Method: " + method + " args: " + params + "p: " + payload);
				break;
			case APP_AUTH:
				payload = DAPIEncoder.encodePayload(method, params, null, getParams().get(APP_ID), 
						getParams().get(SN_ID), getParams().get(SECRET));
				Log.i(LOG_TAG, "Method: " + method + " args: " + params + "p: " + payload);
				break;
			case USER_AUTH:	
				payload = DAPIEncoder.encodePayload(method, params, null, 
						getParams().get(SESSION));
				Log.i(LOG_TAG, "Method: " + method + " args: " + params + "p: " + payload);
				break;
			case MULTIPART:
				payload = DAPIEncoder.encodePayload(method, params, null, 
						getParams().get(SESSION));
				Log.i(LOG_TAG, "Method: " + method + " args: " + params + "p: " + payload);
				break;
			// Unreachable while the enum keeps four values; a new DAPIType must get a case here,
			// or its payload stays null.
			default:
				Log.e(LOG_TAG, "Unknown request type");
				break;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error encoding payload in DAPI request: ", e);
		}
		
		return payload;
	}
	
	/**
	 * Return encodedCall.
	 * @return JSONObject
	 */
	/*package*/JSONObject getEncodedCall() {
		String method = getParams().get(METHOD_NAME);
		String params = getParams().get(METHOD_PARAMS);
		JSONObject encodedCall = null;
		try {
			// Encodes only method and params, with no credentials, and returns null on failure.
			encodedCall = DAPIEncoder.encodeCall(method, params, null);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error encoding payload in DAPI request: ", e);
		}
		return encodedCall;
	}
	
	
	/**
	 * Assign DAPI request POST body, with payload
	 * @param pRequest
	 * @param pPayload
	 */
	private void assignRequestBody(HttpRequestBase pRequest, String pPayload) {
		if (pPayload != null) {
			UrlEncodedFormEntity body = encodeBody(pPayload);
			if (body != null) {
				// The cast assumes the base request built a POST, which every constructor requests
				// through Type.POST.
				HttpEntityEnclosingRequestBase post = (HttpEntityEnclosingRequestBase) pRequest;
				post.setEntity(body);
			}
			else {
				Log.e(LOG_TAG, "Encoded body is null, cannot be assigned to DAPI request");
			}
		}
		else {
			Log.e(LOG_TAG, "Payload is null, cannot be assigned to DAPI request");
		}
	}
	
	/**
	 * @param pRequest
	 * @param pPayload
	 * @param pMediaPath
	 * @param pMediaType
	 */
	private void assignMultipartRequestBody(HttpRequestBase pRequest, String pPayload, String pMediaPath, String pMediaType) {
		// A multipart request with no media path gets no body at all, and the log message only
		// mentions the payload.
		if (pPayload != null && pMediaPath != null) {
			SimpleMultipartEntity body = encodeMultipartBody(pPayload, pMediaPath, pMediaType);
			if (body != null) {
				HttpEntityEnclosingRequestBase post = (HttpEntityEnclosingRequestBase) pRequest;
				post.setEntity(body);
			}
			else {
				Log.e(LOG_TAG, "Encoded body is null, cannot be assigned to DAPI request");
			}
		}
		else {
			Log.e(LOG_TAG, "Payload is null, cannot be assigned to DAPI request");
		}
	}
	
	/**
	 * Encode DAPI POST data into proper encoded payloads
	 * @param pPayload
	 * @return
	 */
	private UrlEncodedFormEntity encodeBody(String pPayload) {
		UrlEncodedFormEntity body = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Form version 1.2 is sent, while the multipart body sends 1.1; the two paths are not
		// interchangeable.
		nameValuePairs.add(new BasicNameValuePair("v", "1.2"));		
		nameValuePairs.add(new BasicNameValuePair("p", pPayload));
		try {
			body = new UrlEncodedFormEntity(nameValuePairs);
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "Encoding exception: " + e.toString());
		}
		return body;
	}
	
	/**
	 * Encodes a multi-part entity to be sent to the server with an image.
	 * @param pPayload - String.
	 * @param pImagePath - imagePath.
	 * @param pImageMimeType - mimetype of the image referenced by path.
	 * @return SimpleMultipartEntity with version, payload and image loaded.
	 */
	private SimpleMultipartEntity encodeMultipartBody(String pPayload, String pImagePath, String pImageMimeType) {
		SimpleMultipartEntity body = null;
		try {
			body = new SimpleMultipartEntity();
			// 1. grab the image.
			File file = new File(pImagePath);
			// The stream is not closed if addPart throws, because close is outside any finally
			// block.
			InputStream is = new FileInputStream(file);

			// 2. the file name is used as the part's name
			String imageType = file.getName();
			// 3. Load parts & files & close stream
			body.addPart("v", "1.1");
			body.addPart("p", pPayload);
			body.addPart("image", imageType, is);
			// The file stream is closed right after addPart, so the part must already have copied
			// the bytes by this point.
			is.close();
	        body.closeStream();	
			Log.d(LOG_TAG, "encodeMultipartBody dapi version and media name: 1.1, " + imageType);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Encoding exception: " + e.toString());
			body = null;
		} 
		return body;
	}
}
