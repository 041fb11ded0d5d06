/*
 * Builds and runs one blocking HTTP GET for HttpRemoteService. The constructors create the
 * HttpGet, optionally with query parameters appended to the URL, and stamp it with the service's
 * common headers. Callers may add more headers with addHeader and then call execute. execute sends
 * the request through the service's shared client on the calling thread and reports the result to
 * the listener: a 2xx status goes to onSuccess, and any other status or an I/O failure goes to
 * onError.
 */
package com.meldelix.sdk.economy.remoteservice;

import android.net.Uri;

import com.meldelix.sdk.economy.util.EconomyLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class HttpGetRequest {
	final HttpRemoteService service;

	private HttpGet mHttpGet;
	private HttpRemoteService$HttpRemoteServiceRequestListener mListener;

	public void addHeader(String header, String value) {
		mHttpGet.addHeader(header, value);
	}

	public HttpGetRequest(HttpRemoteService service, String url, final Map headers,
			HttpRemoteService$HttpRemoteServiceRequestListener listener) {
		this.service = service;
		constructHttpGetRequest(url, headers, null, listener);
	}

	public HttpGetRequest(HttpRemoteService service, String url, final Map headers,
			final Map params, HttpRemoteService$HttpRemoteServiceRequestListener listener) {
		this.service = service;
		constructHttpGetRequest(url, headers, params, listener);
	}

	/**
	 * The header values put on the request come from service.getCommonHeaders(), read when the
	 * request is built, so a header that addHeader adds later sits next to them.
	 */
	private void constructHttpGetRequest(String url, final Map<String, String> headers, final Map<String, String> params, HttpRemoteService$HttpRemoteServiceRequestListener listener) {
		mListener = listener;

		if (params != null) {
			Uri.Builder builder = Uri.parse(url).buildUpon();

			Iterator<String> iterator = params.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// An entry with a null key or a null value is skipped rather than appended. For
				// example, {checkpoint=42} on a base of .../startup gives
				// .../startup?checkpoint=42.
				if (key == null || params.get(key) == null) {
					continue;
				}

				builder.appendQueryParameter(key, params.get(key));
			}

			try {
				mHttpGet = new HttpGet(builder.build().toString());
			} catch (UnsupportedOperationException e) {
				EconomyLog.e(HttpRemoteService.LOG_TAG, "Operation unsupported in constructing GET: " + e.getMessage());
			}
		} else {
			mHttpGet = new HttpGet(url);
		}

		Iterator<?> it = service.getCommonHeaders().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			mHttpGet.addHeader((String) pairs.getKey(), (String) pairs.getValue());
		}
	}

	public void execute() {
		try {
			HttpResponse response = service.getZNetClient().execute(mHttpGet);

			if (response == null && mListener != null) {
				mListener.onError(-1, "Null response", null);

				return;
			}

			HttpEntity entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			Header[] headers = response.getAllHeaders();

			// Any status below 200, or 300 and above, counts as a failure. So 204 goes to
			// onSuccess, while 301 and 404 go to onError with the status line as the message.
			if (response != null
					&& (response.getStatusLine().getStatusCode() < HttpStatus.SC_OK || response
							.getStatusLine().getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES)) {
				if (mListener != null) {
					mListener.onError(statusCode, response.getStatusLine().toString(), entity);
				}
			} else {
				if (mListener != null) {
					mListener.onSuccess(statusCode, headers, entity);
				}
			}
		} catch (IOException e) {
			EconomyLog.e(HttpRemoteService.LOG_TAG,
					"HTTP GET EXECUTE WITH ERROR: " + e);
			if (mListener != null) {
				// -1 stands for a failure that has no HTTP status, the same code used for a null
				// response.
				mListener.onError(-1, e.toString(), null);
			}
		}
	}
}
