/*
 * Builds an HTTP POST for one URL and sends it through the owning HttpRemoteService's client,
 * passing the outcome to an HttpRemoteServiceRequestListener. The constructor copies the service's
 * common headers onto the request and attaches the given body. Errors while building the request
 * are logged rather than thrown. execute then sorts the reply by status code into the listener's
 * success or error callback.
 */
package com.meldelix.sdk.economy.remoteservice;

import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class HttpRemoteService$HttpPostRequest {
    final HttpRemoteService httpRemoteService;
	private HttpRemoteService$HttpRemoteServiceRequestListener mListener;
	private HttpPost mHttpPost;
	
	public HttpRemoteService$HttpPostRequest(HttpRemoteService httpRemoteService, String url, Map data, HttpEntity entity, HttpRemoteService$HttpRemoteServiceRequestListener listener) {
		this.httpRemoteService = httpRemoteService;
		mListener = listener;

		try {
			mHttpPost = new HttpPost(url);

			// add the common headers
			for(Map.Entry<String, String> entry: httpRemoteService.getCommonHeaders().entrySet()) {
				mHttpPost.addHeader(entry.getKey(), entry.getValue());
			}
			mHttpPost.setEntity(entity);	
		} catch(Exception ex) {
			// The data map is used only here, to describe the failed request in the log.
			EconomyLog.e(HttpRemoteService.LOG_TAG, "HTTP POST REQUEST CONSTRUCT ERROR with URL: " + url + "with data: " + data.toString());
		}
	}
	
	/**
	 * Only 2xx status codes reach onSuccess; other codes and a null response go to onError, while
	 * exceptions thrown before a response arrives are logged and then reported to onError.
	 */
	public void execute() {
		HttpResponse response = null;
		try {
			response = httpRemoteService.getZNetClient().execute(mHttpPost);

				 if(response == null) {
					 mListener.onError(-1, "Null response", null); 
				 } else {
					 HttpEntity responseEntity = response.getEntity();
					 
					 // The status code and headers are read up front so each listener callback
					 // gets them directly.
					 int statusCode = response.getStatusLine().getStatusCode();
					 Header[] responseHeaders = response.getAllHeaders();
					 
					 // Only codes from 200 to 299 count as success: for example, 204 reaches
					 // onSuccess, while 301 or 404 reach onError with the status line text as the
					 // message.
					 if (response != null && (response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 300)) {
					     mListener.onError(statusCode, response.getStatusLine().toString(), responseEntity);
					 } else {
					     mListener.onSuccess(statusCode, responseHeaders, responseEntity);
					 }
				 }
		} catch(Exception ex) {
			EconomyLog.e(HttpRemoteService.LOG_TAG, "HTTP POST EXECUTE WITH ERROR: " + ex);
			// Once a response has been received, a later exception (including one thrown inside a
			// listener callback) is only logged, so the listener is not called a second time.
			if (response == null) {
				mListener.onError(-1, ex.toString(), null);
			}
		}
	}
}
