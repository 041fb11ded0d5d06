/*
 * Turns raw HTTP outcomes into JSON for a RemoteRequestListener. Both the success and error bodies
 * are parsed by HttpRemoteService.getResponseContent, using the URL given at construction, before
 * being handed on.
 */
package com.meldelix.sdk.economy.remoteservice;

import com.meldelix.sdk.economy.core.HttpResponseListener;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

class HttpRemoteService$HttpRemoteServiceRequestListener implements HttpResponseListener<HttpEntity> {
	private static final long serialVersionUID = 7083640325525700034L;
	final HttpRemoteService httpRemoteService;
	private RemoteRequestListener mListener;
	private String mUrl;
			
	public HttpRemoteService$HttpRemoteServiceRequestListener(HttpRemoteService httpRemoteService, String url, RemoteRequestListener listener) {
		this.httpRemoteService = httpRemoteService;
		mUrl = url;
		mListener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] responseHeaders, HttpEntity responseEntity) {
		JSONObject dataResponse = HttpRemoteService.getResponseContent(mUrl, statusCode, responseEntity);
	
		// A 2xx reply whose body cannot be parsed is reported as error 500, with null as the data.
		if (dataResponse == null) {
			mListener.onError(500, "Request failed to parse", dataResponse);
		} else {
			mListener.onSuccess(dataResponse);
		}		
	}

	@Override
	public void onError(int statusCode, String errorMsg, HttpEntity errorEntity) {
		// Error bodies are parsed too, so any JSON the server sent with the failure reaches the
		// caller; the result may be null.
		JSONObject dataResponse = HttpRemoteService.getResponseContent(mUrl, statusCode, errorEntity);
		
		mListener.onError(statusCode, errorMsg, dataResponse);
	}
}
