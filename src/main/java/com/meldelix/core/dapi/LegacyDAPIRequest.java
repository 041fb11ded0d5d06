/*
 * Carries one DAPI method call as a POST. The constructors store the method, its arguments, a
 * sequence id, the app id, the social network id and either a secret or a session and user in the
 * base params map, and they fix the encoding type. onPreExecute reads those params back, gets a
 * payload and signature from LegacyDAPIEncoder, and attaches them as a url-encoded form or as a
 * multipart entity with the media file. onPostExecute parses the reply into a LegacyDAPIResponse
 * for the listener. enableMultiPart, the media setters and any param changes must all happen
 * before onPreExecute.
 */
package com.meldelix.core.dapi;

import android.text.TextUtils;

import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.LegacyDAPIEncoder;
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

/**
 * LegacyDAPIRequest includes common DAPI request code
 * LegacyDAPIRequest sends its call as a POST to the server
 * 
 *
 */
public class LegacyDAPIRequest extends BaseRequest<LegacyDAPIResponse>{
	/** Log tag */
	private static final String LOG_TAG = "LegacyDAPIRequest";
	/** For serialization */
	private static final long serialVersionUID = 7440075128231387002L;
	
	/** DAPI parameters */
	public static final String SN_ID = "sn";
	/**
	 * LegacyDAPIClient.preQueueDispatch reads "sn", "user" and "session" by literal string, so
	 * these values must stay in step with the strings used there.
	 */
	public static final String SESSION = "session";
	public static final String USER = "user";
	/**
	 * Unlike SN_ID, SESSION and USER, these keys are private and not visible to callers.
	 */
	private static final String SECRET = "secret";
	/**
	 * All of these keys are read back by name in performEncoding, so each value must be in the
	 * params map before onPreExecute runs.
	 */
	private static final String APP_ID = "ai";
	private static final String METHOD_NAME = "a";
	private static final String METHOD_PARAMS = "al";
	/**
	 * Each request carries a per-process sequence number taken from requestCounter, used in both
	 * payload and signature.
	 */
	private static final String COMMAND_ID = "id";
	
	private static final boolean TRACE_ENABLED = false;
	
	/** Media type and path for multipart request */
	public String mMediaType;
	public String mMediaPath;
	
	/** Request type */
	private DAPIType mType;
	
	/** Request ID */
	private static int mCounter = 0;
	
	/** Kind of encoding applied to a DAPI request */
	public enum DAPIType {
		/**
		 * The secret constructor picks BLANK_SIGNATURE or APP_AUTH and the session/user
		 * constructor picks USER_AUTH; MULTIPART is set only by enableMultiPart, which overrides
		 * either choice.
		 */
		BLANK_SIGNATURE,
		APP_AUTH,
		USER_AUTH,
		MULTIPART,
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
	public LegacyDAPIRequest(String pUrl, String pMethodName, String pMethodParams, 
			String pApiKey, SNID pSnId, String pSecret) {
		// The cast is needed because a bare null would match both seven-argument constructors; it
		// selects the secret/listener one.
		this(pUrl, pMethodName, pMethodParams, pApiKey, pSnId, pSecret, (ResponseListener<LegacyDAPIResponse>) null);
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
	public LegacyDAPIRequest(String pUrl, String pMethodName, String pMethodParams, 
			String pApiKey, SNID pSnId, String pSecret, ResponseListener<LegacyDAPIResponse> pListener) {
		super(pUrl, Type.POST, null);
		// requestCounter runs once per construction, so the id is fixed before any encoding and
		// stays the same for payload and signature.
		putGenericParams(pListener, pMethodName, pMethodParams, requestCounter(), pApiKey, pSnId);
		// The secret is kept in the params map beside the call fields, and performEncoding reads
		// it from there to sign the request.
		if (pSecret != null) {
			getParams().put(SECRET, pSecret);
			mType = DAPIType.APP_AUTH;
		}
		else {
			// An explicit null is stored so that performEncoding's secret lookup returns null and
			// falls back to a blank signature.
			getParams().put(SECRET, null);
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
	public LegacyDAPIRequest(String pUrl, String pMethodName, String pMethodParams, 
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
	public LegacyDAPIRequest(String pUrl, String pMethodName, String pMethodParams, 
			String pApiKey, SNID pSnId, String pSession, String pUser, ResponseListener<LegacyDAPIResponse> pListener) {
		super(pUrl, Type.POST, null);
		putGenericParams(pListener, pMethodName, pMethodParams, requestCounter(), pApiKey, pSnId);
		// Keeping the token in the params map lets LegacyDAPIClient.preQueueDispatch replace it
		// with the current session's token before onPreExecute encodes it.
		getParams().put(SESSION, pSession);
		getParams().put(USER, pUser);
		mType = DAPIType.USER_AUTH;
	}
	
	/**
	 * Set media path to read from for multipart DAPI Request
	 * @param pMediaPath
	 */
	public void setMediaPath(String pMediaPath) {
		// Read only when the type is MULTIPART; a null path at that point leaves the POST without
		// a body.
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
		// The MULTIPART branch encodes the user-auth payload, so on a request built by the secret
		// constructor SESSION and USER are missing and the payload comes out empty.
		mType = DAPIType.MULTIPART;
	}
	
	/**
	 * Helper method to pass generic request parameters
	 * @param pListener
	 * @param pMethodName
	 * @param pMethodParams
	 * @param pCommandId
	 * @param pApiKey
	 * @param pSnId
	 */
	private void putGenericParams(ResponseListener<LegacyDAPIResponse> pListener, String pMethodName, 
			String pMethodParams, String pCommandId, String pApiKey, SNID pSnId){
		// Only a listener makes the request immediate; requests built without one stay
		// non-immediate, which is how the LegacyDAPIClient.queue calls are made.
		if (pListener != null) {
			setIsImmediate(true);
			setListener(pListener);
		}
		getParams().put(METHOD_NAME, pMethodName);
		getParams().put(METHOD_PARAMS, pMethodParams);
		getParams().put(COMMAND_ID, pCommandId);		
		getParams().put(APP_ID, pApiKey);		
		// pSnId must be non-null here, or construction throws NullPointerException; this differs
		// from DAPIRequest, where it is optional.
		getParams().put(SN_ID, pSnId.toString());		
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
	
	@Override
	public void onPreExecute(HttpRequestBase pRequest) {
		// First step is correct encoding of post method, method params, signature, etc
	    String payload = null;
	    String sig = null;
	    if (mType != null) {
			switch (mType) {
			// BLANK_SIGNATURE and APP_AUTH share the same app-auth payload and differ only in the
			// signature they send.
			case BLANK_SIGNATURE:
				payload = performEncoding(false, true); // create app-auth payload
				// An empty signature makes encodeBody omit the "s" field entirely.
				sig = ""; // blank signature
				break;
			case APP_AUTH:
				payload = performEncoding(false, true); // create app-auth payload
				sig = performEncoding(false, false); // app-auth signature
				break;
			case USER_AUTH:
				payload = performEncoding(true, true); // create full payload
				sig = performEncoding(true, false); // create full signature
				break;
			case MULTIPART:
				// The signature is computed for multipart but never sent, because
				// assignMultipartRequestBody takes only the payload.
				payload = performEncoding(true, true); // create multi-part payload
				sig = performEncoding(true, false); // create multi-part signature
				break;
			default:
				break;
			}
	    	// Assign the encoded body to THIS POST call
			if (mType == DAPIType.MULTIPART) {
	    		assignMultipartRequestBody(pRequest, payload, mMediaPath, mMediaType);
	    	}
	    	else {
	    		assignRequestBody(pRequest, payload, sig);
	    	}
		}
	}

	@Override
	public void onPostExecute() {
		// Without a listener the reply body is never read or parsed.
		if (hasListener()) {
			if (hasErrors()) {
				getListener().onError(getErrorCode(), getErrorMessage(), null);
			}
			else {
				String dapiResponse = readResponse();
				// onSuccess runs inside this try, so an exception thrown by the listener itself
				// also ends in onError, with e.toString() as the message.
				try {
					LegacyDAPIResponse pResponse = new LegacyDAPIResponse(dapiResponse);
					// Unlike DAPIRequest, a server-side error in the parsed response still goes to
					// onSuccess; the listener must check it.
					getListener().onSuccess(getResponse().getStatusLine().getStatusCode(), 
							getResponse().getAllHeaders(), pResponse);
				} catch (Exception e) {
					getListener().onError(getErrorCode(), e.toString(), null);
				}
			}
		}
	}
	
	/**
	 * Method to read server HTTP response returned by DAPI
	 * @return
	 */
	private String readResponse() {
		String returnString = null;
		// With no response this returns null, and the JSONObject parse in onPostExecute then
		// throws and is reported through onError.
		HttpResponse serverResponse = getResponse();
		if(serverResponse != null) {
			HttpEntity entity = serverResponse.getEntity();
			  InputStream stream;
			try {
				stream = entity.getContent();
				  BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				  StringBuilder sb = new StringBuilder();
				  String line = null;
	
				  // The response is decoded with the default charset and the stream is never
				  // closed; each line is rejoined with a newline.
				  while ((line = reader.readLine()) != null) {
					    sb.append(line + "\n");
				  }
				  returnString = sb.toString();
				  
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return returnString;
	}
	
	/**
	 * Formulate request payload or signature.
	 * Missing credentials or an encoding error fall back to a blank encoding.
	 * @return
	 */
	private String performEncoding(boolean pIsUserAuth, boolean pIsPayload) {
		// Every field is read from the params map at call time, so anything changed after
		// construction, such as a refreshed session token, is what gets encoded.
		String method = getParams().get(METHOD_NAME);
		String args = getParams().get(METHOD_PARAMS);
		String cmdId = getParams().get(COMMAND_ID);
		String ai = getParams().get(APP_ID);
		String sn = getParams().get(SN_ID);
		try {
			// Example: APP_AUTH calls this with (false,true) and then (false,false), giving
			// payload encodePayload(method, args, id, ai, sn) and signature encodeSignature on the
			// same fields plus the secret; USER_AUTH and MULTIPART call it with (true,true) and
			// (true,false).
			if (pIsUserAuth) {
				if (pIsPayload) {
					String session = getParams().get(SESSION);
					String user = getParams().get(USER);
					// A user-auth payload needs both session and user; if either is missing, it
					// falls through to the blank "" result below.
					if (session != null && user != null) {
						return LegacyDAPIEncoder.encodePayload(method, args, cmdId, ai, sn, session, user);
					}
				}
				else {
					// The user-auth signature uses no secret or session, only the call fields.
					return LegacyDAPIEncoder.encodeSignature(method, args, cmdId, ai, sn);
				}	
			}
			else {
				if (pIsPayload) {
					return LegacyDAPIEncoder.encodePayload(method, args, cmdId, ai, sn);
				}
				else {
					String secret = getParams().get(SECRET);
					// A missing secret yields an empty signature, which turns an APP_AUTH request
					// into an unsigned one.
					if (secret != null) {
						return LegacyDAPIEncoder.encodeSignature(method, args, cmdId, ai, sn, secret);
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error encoding payload or signature in DAPI request: " + e.toString());
		}
	
		Log.i(LOG_TAG, "Performing blank DAPI encoding, isUserAuth: " + pIsUserAuth + ", isPayload: " + pIsPayload);
		// Always returns non-null, so the null checks in assignRequestBody never trip for payloads
		// built here; an empty payload is still sent.
		return "";
	}
	
	/**
	 * Assign the request body, using the provided payload and signature
	 * @param pRequest
	 * @param pPayload
	 * @param pSignature
	 */
	private void assignRequestBody(HttpRequestBase pRequest, String pPayload, String pSignature) {
		if (pPayload != null && pSignature != null) {
			// encode request body and assign
			Log.d(LOG_TAG, " payload: " + pPayload);
			Log.d(LOG_TAG, "signature: " + pSignature);
			// encodeBody returns null only when the form entity cannot be built.
			UrlEncodedFormEntity body = encodeBody(pPayload, pSignature);
			if (body != null) {
				// The cast needs pRequest to be an entity-enclosing request; every constructor
				// asks the base request for Type.POST.
				HttpEntityEnclosingRequestBase post = (HttpEntityEnclosingRequestBase) pRequest;
				post.setEntity(body);
			}
			else {
				Log.e(LOG_TAG, "Encoded body is null, cannot be assigned to DAPI request");
			}
		}
		else {
			Log.e(LOG_TAG, "Payload and/or signature is null, cannot be assigned to DAPI request");
		}
	}
	
	/**
	 * @param pRequest
	 * @param pPayload
	 * @param pMediaPath
	 * @param pMediaType
	 */
	private void assignMultipartRequestBody(HttpRequestBase pRequest, String pPayload, String pMediaPath, String pMediaType) {
		// A null media path leaves the POST with no entity; the request is not cancelled or marked
		// as failed here.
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
			Log.e(LOG_TAG, "Payload and/or signature is null, cannot be assigned to DAPI request");
		}
	}
	
	/**
	 * Encode DAPI POST data into proper encoded payloads
	 * @param pPayload
	 * @param pSignature
	 * @return
	 */
	private UrlEncodedFormEntity encodeBody(String pPayload, String pSignature) {
		UrlEncodedFormEntity body = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("v", "1.1"));		
		// Example: payload P with signature S gives the form v=1.1&p=P&s=S, while payload P with
		// an empty signature gives v=1.1&p=P.
		nameValuePairs.add(new BasicNameValuePair("p", pPayload));
		Log.d(LOG_TAG, nameValuePairs.toString());
		// the signature is only sent when it is not empty
		if (!TextUtils.isEmpty(pSignature)) {
			nameValuePairs.add(new BasicNameValuePair("s", pSignature));			
		}
		try {
			// UrlEncodedFormEntity percent-encodes names and values, so characters such as & or =
			// in the payload or signature do not split fields.
			body = new UrlEncodedFormEntity(nameValuePairs);
			Log.d(LOG_TAG, "body: " + body);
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
			// A missing or unreadable file throws FileNotFoundException, which is an IOException,
			// so this method returns null and the caller logs and attaches no body.
			InputStream is = new FileInputStream(file);

			// 2. the file name is used as the part's name
			String imageType = file.getName();
			// 3. Load parts & files & close stream
			body.addPart("v", "1.1");
			body.addPart("p", pPayload);
			// The part name is the file name; the MIME type argument is ignored.
			body.addPart("image", imageType, is);
			// addPart has already copied every byte of the file into memory, so the stream can be
			// closed before the entity is sent.
			is.close();
	        body.closeStream();	
			Log.d(LOG_TAG, "encodeMultipartBody dapi version and media name: 1.1, " + imageType);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Encoding exception: " + e.toString());
			body = null;
		} 
		return body;
	}
	
	protected static String requestCounter() {
		// Pre-increment makes the first id "1"; after Integer.MAX_VALUE it wraps to negative
		// values.
		return Integer.toString(++mCounter);
	}

}
