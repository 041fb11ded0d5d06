package com.meldelix.sdk.msc.api;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for calls that post one or more JSON call objects in a single form-encoded request and wrap
 * the JSON reply in an MscTaskResult.
 */
public abstract class MscBaseApiCall {

  static final protected String LOG_TAG = "BaseApiCall";

  /** The api version constant */
  protected final static String API_VERSION  = "1.2";

  /** The API request calls constant */
  protected final static String PARAM_CALLS = "calls";

  // Connection socket timeout - 30 seconds
  protected final static int SOCKET_TIMEOUT = 30000;
	
  // Connection request timeout - 10 seconds
  protected final static int CONNECTION_TIMEOUT = 10000;
	
  protected MscSession mSession;

  /**
   * Checked only at the start of executeCalls and before listeners are notified, so cancelling
   * mid-request does not abort the HTTP exchange.
   */
  protected boolean mIsCancelled = false;

  /**
   * Returns a task result wrapping a Meldelix error and the json response for debugging
   * 
   * @param error The meldelix error
   * @param json The API response
   * @return MscTaskResult
   */
  protected MscTaskResult<JSONObject> handleError(MscMeldelixError error, JSONObject json) {

    final MscTaskResult<JSONObject> result = new MscTaskResult<JSONObject>(json, error);
    MscMeldelixLogger.log(Log.ERROR, LOG_TAG, "Error occurred while executing API call: " + error);

    return result;
  }

  /**
   * Retrieve an individual response from a batch call response
   * @param batchResponse The response returned by all requests in the batch
   * @param position The position of the individual call
   * @return JSONObject
   */
  protected static JSONObject getCallResponse(final JSONObject batchResponse, int position) {

    JSONObject individualResponse = null;
    if ( batchResponse != null ) {
      try {
        // The cast assumes each entry in "calls" is a JSON object; any other entry type would
        // throw ClassCastException, which is not caught here.
        individualResponse = (JSONObject) batchResponse.getJSONArray(PARAM_CALLS).get(position);
      }
      catch (JSONException e) {
        MscMeldelixLogger.log(Log.ERROR, LOG_TAG, "JSON exception fishing individual call response from Meldelix API result: " + e.toString());
      }
    }

    return individualResponse;
  }

  public void cancel() {
    this.mIsCancelled = true;
  }

  protected boolean isCancelled() {
    return this.mIsCancelled;
  }

  /**
   * Return the user session corresponding to this API call.
   * @return The user session to which this request corresponds
   */
  public MscSession getUserSession() {
    return this.mSession;
  }

  /**
   * Posts all calls in one request and returns one result for the whole batch. The position of
   * each call in the list is the index its reply is read back from.
   */
  protected MscTaskResult<JSONObject> executeCalls(List<JSONObject> calls) {

    MscTaskResult<JSONObject> result = null;
    if ( this.mIsCancelled == false ) {
      // build the JSON params object
      JSONObject params = new JSONObject();
      try {
        params.put(PARAM_CALLS, new JSONArray(calls));
        // A session is assumed to hold a non-null API token. With no session, "token" is stored as
        // a JSON null, which removes the key, so the payload then carries no token.
        params.put("token", ((this.mSession != null) ? this.mSession.getApiToken().getToken() : null));
      }
      catch (JSONException e) {
        String errorMessage = "JSON exception adding params to Meldelix API request: " + e.toString();
        return handleError(new MscMeldelixError(MscMeldelixError.Domain.INTERNAL, 1, errorMessage), null);
      }

      HttpPost httpRequest = new HttpPost(MscMeldelixApplicationImpl.INSTANCE.getMeldelixURL());

      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("version", API_VERSION));
      nameValuePairs.add(new BasicNameValuePair("payload", params.toString()));
      // log only the calls, the payload also carries the session token
      MscMeldelixLogger.log(Log.INFO, LOG_TAG, String.valueOf(params.optJSONArray(PARAM_CALLS)));

      try {
        httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
      }
      catch (UnsupportedEncodingException e) {
        String errorMessage = "Encoding exception on request: " + e.toString();
        return handleError(new MscMeldelixError(MscMeldelixError.Domain.INTERNAL, 1, errorMessage), null);
      }

      httpRequest.addHeader("x-zyngasdk-version", "1.7");
      httpRequest.addHeader("x-zyngasdk-platform", "Android");
      httpRequest.addHeader("x-zyngasdk-platformver", Build.VERSION.RELEASE);

      HttpParams httpParameters = new BasicHttpParams();
      HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
      // The default content charset only; the form entity above encodes and declares UTF-8
      // itself.
      HttpProtocolParams.setContentCharset(httpParameters, "ISO-8859-1");
      // Expect-continue is turned off so the body is sent at once, without waiting for a 100
      // response.
      HttpProtocolParams.setUseExpectContinue(httpParameters, false);
      HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
      HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);

      final SchemeRegistry schemeRegistry = new SchemeRegistry();  
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
      schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

      // A new connection manager and client are built on every call, so no connections are shared
      // between calls; the manager is shut down once the call completes.
      final ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);         
      final DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, httpParameters);

      try {
        HttpResponse httpResponse = httpClient.execute(httpRequest);

        // Any status outside 200..299 becomes an HTTP-domain error whose code is the status and
        // whose body is not read; e.g. 503 gives code 503.
        if(httpResponse != null &&
            (httpResponse.getStatusLine().getStatusCode()<200 || httpResponse.getStatusLine().getStatusCode()>=300) ) {
          return handleError(new MscMeldelixError(MscMeldelixError.Domain.HTTP, httpResponse.getStatusLine().getStatusCode(), httpResponse.getStatusLine().toString()), null);
        }

        try {
          // This catch also takes non-JSON bodies and a missing "error.type" or "error.message",
          // and turns them into an INTERNAL error.
          final JSONObject jsonResponse = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
        
          // are we back with an error?
          if ( jsonResponse.has("error") ) {
            JSONObject innerError = jsonResponse.getJSONObject("error");
            String errorType = innerError.getString("type");
            String errorMessage = innerError.getString("message");
        
            result = new MscTaskResult<JSONObject>(jsonResponse, new MscMeldelixError(
              MscMeldelixError.Domain.API, 1, errorType + ":" + errorMessage));
        
            // If we have a session, and the session is expired or no longer valid, invalidate it and send out an event.
            if ( (errorType.equalsIgnoreCase("core.authException") || errorType.equalsIgnoreCase("auth.sessionExpired")) && 
                this.mSession != null ) {
              this.mSession.setIsValid(false);
              MscEvents.INSTANCE.sendNotification(MscEvents.MscEventType.SESSION_EXPIRED, this.mSession);
            }
          }
          else {
            result = new MscTaskResult<JSONObject>(jsonResponse, null);
          }
        
          // If this is a valid session on social network 1, update the session with the auth token
          // returned in the response
          if ( this.mSession != null && this.mSession.isValid() && this.mSession.getSnid() == 1 ) {
            if ( jsonResponse.has("token") ) {
              String updatedToken = jsonResponse.getString("token");
              this.mSession.getApiToken().setDapiToken(updatedToken);
              MscMeldelixLogger.log(Log.INFO, LOG_TAG, "Replaced social network auth (verbose) token");
            }
          }
        
          MscMeldelixLogger.log(Log.INFO, LOG_TAG, result.toString());
        }
        catch (Exception e) {
          String errorMessage = "Response error: " + e.toString();
          result = handleError(new MscMeldelixError(MscMeldelixError.Domain.INTERNAL, 1, errorMessage), null);
        }
        
      }
      catch (ClientProtocolException e) {
        String errorMessage = "Client protocol response error: " + e.toString();
        result = handleError(new MscMeldelixError(MscMeldelixError.Domain.HTTP, 1, errorMessage), null);
      }
      catch (IOException e) {
        String errorMessage = "IO response error: " + e.toString();
        result = handleError(new MscMeldelixError(MscMeldelixError.Domain.HTTP, 1, errorMessage), null);
      }
      finally {
        connectionManager.shutdown();
      }
    }
    else {
      // the call was cancelled before the task started
      result = handleError(new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 1, "The request was cancelled before it could be run"), null);
    }

    return result;
  }
}
