/*
 * Pings a fixed list of tracking URLs in the background. The constructors copy the given URL or
 * list into their own list. requestUrls then submits one task to the shared
 * ServiceThreadPoolExecutor pool, which opens each URL in list order, reads and discards the
 * response, and logs the outcome through AdLog.
 */
package com.meldelix.sdk.mobileads.util;

import android.os.Build;

import com.meldelix.sdk.zap.execution.ServiceThreadPoolExecutor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TrackingUrlList {

	final List<String> mUrls;
	final String mLogTag;

	public TrackingUrlList(String url, String logTag) {
		mUrls = new ArrayList<String>(1);
		mUrls.add(url);
		mLogTag = logTag;
	}

	public TrackingUrlList(List<String> urls, String logTag) {
		mUrls = new ArrayList<String>(urls);
		mLogTag = logTag;
	}

	/**
	 * Make HTTP requests to all the URLS
	 * This is done asynchronously.
	 */
	public void requestUrls() {
		disableConnectionReuseIfNecessary();
		
		// A single task handles all URLs one after another; a failure on one is logged and the
		// loop moves on to the next.
		ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection urlConnection = null;
				InputStream is = null;
				for (String urlString : mUrls) {
					try {
						urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
						// Timeouts are stored in seconds and converted to milliseconds here: 10 s
						// connect becomes 10000 ms, and 5 s read becomes 5000 ms.
						urlConnection.setConnectTimeout(ZMobileAdsConstants.DEFAULT_TRACKING_URL_CONNECT_TIMEOUT_SECONDS * 1000); 
						urlConnection.setReadTimeout(ZMobileAdsConstants.DEFAULT_TRACKING_URL_READ_TIMEOUT_SECONDS * 1000);
						urlConnection.connect();

						// Drain the response stream.
						is = new BufferedInputStream(urlConnection.getInputStream());
						byte[] tmpData = new byte[8192];
						while (is.read(tmpData) != -1) {
							is.read(tmpData);
						}

						if (AdLog.isEnabled()) {
							// After connecting, getURL reflects any redirect that was followed, so
							// the log shows the final target when it differs from the requested
							// URL.
							String redirectedURL = urlConnection.getURL().toString();
							AdLog.v(mLogTag, "Pinged tracking URL " 
									+ urlString + (redirectedURL.equals(urlString) ? "" : " --> " + redirectedURL));
						}
					} catch (Exception e) {
						if (AdLog.isEnabled()) {
							AdLog.e(mLogTag, String.format("Could not ping tracking URL %s: %s", urlString, e.getMessage()));
						}
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException ignored) {}
						}
						
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				}
			}
		});
	}

	// Turns off HTTP keep-alive on API levels below 8.
	private static void disableConnectionReuseIfNecessary() {
		// The setting is a process-wide system property, so it affects every connection in the
		// app, not just tracking pings.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
}
