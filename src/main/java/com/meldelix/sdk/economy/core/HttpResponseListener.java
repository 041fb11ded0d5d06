package com.meldelix.sdk.economy.core;

import java.io.Serializable;

import org.apache.http.Header;

/**
 * Serializable so listeners can be stored with a serialized request. onSuccess handles a
 * successful response; onError receives the status code, a message and any body.
 */
public interface HttpResponseListener<Response> extends Serializable {
	/**
	 * Handles a succesful HTTP response from a request
	 * 
	 * @param statusCode
	 *            The HTTP status code
	 * @param headers
	 *            A set of headers relating to the response
	 * @param response
	 *            The contents of the response, if present
	 */
	public void onSuccess(int statusCode, Header[] headers, Response response);

	/**
	 * Handles an error within the HTTP response
	 * 
	 * @param statusCode
	 *            The HTTP status code
	 * @param message
	 *            A message associated with the error
	 * @param error
	 *            The error that ocurred
	 */
	public void onError(int statusCode, String message, Response error);
}
