/*
 * Sends a batch of call objects to the API in one HTTP POST and turns the outcome into a
 * TaskResult holding the response envelope and an error. executeCalls builds a payload with the
 * calls array and, when the session has one, its API token, form-encodes it with the API version,
 * and posts it to the configured override URL or the default. Non-2xx statuses, transport failures
 * and unreadable bodies become errors with no result; an error object in the body keeps the body,
 * adds an API-domain error, and for auth error types invalidates the session and broadcasts
 * SESSION_EXPIRED.
 */
package com.meldelix.sdk.economy.core;

import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiCall {

	protected static final String LOG_TAG = "BaseApiCall";
	protected static final String API_VERSION = "1.2";
	private static final String ORIGINAL_HTTP_API_URL = "https://api.meldelix.com/";
	/**
	 * Timeouts are in milliseconds: 10 s to connect and 30 s waiting for data on the socket.
	 */
	protected static final int CONNECTION_TIMEOUT = 10000;
	protected static final int SOCKET_TIMEOUT = 30000;

	/**
	 * Checked only once, at the start of executeCalls; setting it while a request is in flight
	 * does not stop that request.
	 */
	protected boolean mIsCancelled;
	protected Session mSession;

	protected BaseApiCall() {
		mIsCancelled = false;
	}

	/**
	 * The result, when present, is the whole parsed response envelope; on every failure path
	 * except an error object in the body, the result is null and only the error is set.
	 */
	protected TaskResult<JSONObject> executeCalls(List<JSONObject> calls) {
		TaskResult<JSONObject> result = null;

		if (!mIsCancelled) {
			// Assemble base payload for Meldelix API with calls & session token
			JSONObject payload = new JSONObject();
			try {
				payload.put("calls", new JSONArray(calls));

				// The token is a JSONObject or a String depending on the ApiToken's form; with no
				// session or no token the payload simply has no token key.
				Object token = null;
				if (mSession != null) {
					ApiToken apiToken = mSession.getApiToken();
					if (apiToken != null) {
						token = apiToken.getToken();
					}
				}

				if (token != null) {
					payload.put("token", token);
				}
			} catch (JSONException jsonException) {
				String desc = "JSON exception adding params to Meldelix API request: "
						+ jsonException.toString();
				MeldelixError error = new MeldelixError(MeldelixError.Domain.INTERNAL,
						1, desc);
				return handleError(error, null);
			}

			// Execute call
			String requestUrl = EconomyConfiguration.sharedConfiguration().getOverrideApiUrl();
			// A null override falls back to the built-in URL.
			if (requestUrl == null) {
				requestUrl = ORIGINAL_HTTP_API_URL;
			}
			
			HttpPost request = new HttpPost(requestUrl);
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			// The server receives two form fields, version and payload, the latter holding the
			// JSON text of the calls array plus the token.
			requestParams.add(new BasicNameValuePair("version", API_VERSION));
			requestParams
					.add(new BasicNameValuePair("payload", payload.toString()));
			EconomyLog.d(LOG_TAG, "PAYLOAD PARAMS" + new JSONArray(calls).toString());

			UrlEncodedFormEntity entity;
			try {
				entity = new UrlEncodedFormEntity(requestParams, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				String desc = "Encoding exception on request: " + e.toString();
				MeldelixError exception = new MeldelixError(MeldelixError.Domain.INTERNAL,
						1, desc);
				return handleError(exception, null);
			}

			request.setEntity(entity);

			HttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams
					.setContentCharset(httpParams, HTTP.DEFAULT_CONTENT_CHARSET);
			// Expect-continue is off, so the body goes out with the headers instead of waiting for
			// a 100 Continue reply.
			HttpProtocolParams.setUseExpectContinue(httpParams, false);
			HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpParams,
					CONNECTION_TIMEOUT);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// A new client and connection manager are built per call; none are shared, and the
			// manager is shut down once the call completes.
			ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);

			HttpClient httpClient = new DefaultHttpClient(connectionManager,
					httpParams);
			try {
				HttpResponse response = httpClient.execute(request);

				// Any status outside 200-299, for example 404, becomes an HTTP-domain error whose
				// code is that status and whose message is the status line; the body is not read.
				if (response != null
						&& (response.getStatusLine().getStatusCode() < 200 || response
								.getStatusLine().getStatusCode() >= 300)) {
					result = handleError(
							new MeldelixError(MeldelixError.Domain.HTTP, response
									.getStatusLine().getStatusCode(), response
									.getStatusLine().toString()), null);
				} else {
					try {
						JSONObject jsonResponse = new JSONObject(
								EntityUtils.toString(response.getEntity()));

						// build the response object to contain the response and
						// errors (if any)
						if (jsonResponse.has("error")) {
							JSONObject errorObj = jsonResponse
									.getJSONObject("error");
							String code = errorObj.getString("type");
							String message = errorObj.getString("message");
							result = new TaskResult<JSONObject>(jsonResponse,
									new MeldelixError(MeldelixError.Domain.API, 1,
											code + ":" + message));

							// Only these two error types, compared without regard to case,
							// invalidate the session; other API errors leave it valid.
							if (code.equalsIgnoreCase("core.authException")
									|| code.equalsIgnoreCase("auth.sessionExpired")) {

								if (mSession != null) {
									mSession.setIsValid(false);

									// send out a session expired event
									Events.INSTANCE.sendNotification(
											Events.EventType.SESSION_EXPIRED,
											mSession);
								}
							}
						} else {
							result = new TaskResult<JSONObject>(jsonResponse,
									null);
						}

						if ((mSession != null) && (mSession.isValid())
								&& (mSession.getSnid() == Session.SOCIAL_NETWORK_ID_FACEBOOK)
								&& (jsonResponse.has("token"))) {
							String refreshedDapiToken = jsonResponse.getString("token");
							mSession.getApiToken().setDapiToken(
									refreshedDapiToken);
							EconomyLog.i(LOG_TAG, "Replaced social network auth "
													+ "(verbose) token");
						}

						EconomyLog.d(LOG_TAG, result.toString());
					} catch (Exception exception) {
						// Any failure while reading or parsing the body, including an error object
						// without type or message, becomes an internal error with no result.
						result = handleError(
								new MeldelixError(MeldelixError.Domain.INTERNAL, 1,
										"Response error: "
												+ exception.toString()), null);
					}
				}
			} catch (ClientProtocolException clientProtocolException) {
				result = handleError(
						new MeldelixError(MeldelixError.Domain.HTTP, 1,
								"Client protocol response error: "
										+ clientProtocolException.toString()),
						null);
			} catch (IOException ioException) {
				result = handleError(
						new MeldelixError(MeldelixError.Domain.HTTP, 1,
								"IO response error: " + ioException.toString()),
						null);
			} finally {
				// The per-call connection manager is shut down on every outcome, releasing its
				// connections.
				connectionManager.shutdown();
			}
		} else {
			// A cancelled call never touches the network and reports a PLUGIN-domain error
			// instead.
			result = handleError(new MeldelixError(MeldelixError.Domain.PLUGIN, 1,
					"The request was cancelled before it could be run"), null);
		}

		return result;
	}

	/**
	 * Logs the error and wraps it; every caller passes null, so the result carries no data.
	 */
	private TaskResult<JSONObject> handleError(MeldelixError error,
			JSONObject response) {
		TaskResult<JSONObject> result = new TaskResult<JSONObject>(response,
				error);

		EconomyLog.e(LOG_TAG, String.valueOf(error));

		return result;
	}

	/**
	 * Returns the call answer at the given index of the envelope's calls array, or null when the
	 * envelope is null or the array or index is missing; for a one-call batch the index is 0.
	 */
	protected static JSONObject getCallResponse(JSONObject jsonResponseEnvelope,
			int position) {
		JSONObject jsonReponse = null;
		try {
			if (jsonResponseEnvelope != null) {
				jsonReponse = (JSONObject) jsonResponseEnvelope.getJSONArray(
						"calls").get(position);
			}
		} catch (JSONException e) {
			EconomyLog
					.e(LOG_TAG,
							"JSON exception fishing individual call response from Meldelix API result: "
									+ e.toString());
		}
		return jsonReponse;
	}

	/**
	 * Requests that the ApiCall exit as soon as possible
	 */
	public void cancel() {
		mIsCancelled = true;
	}

	protected boolean isCancelled() {
		return mIsCancelled;
	}

	public Session getUserSession() {
		return mSession;
	}
}
