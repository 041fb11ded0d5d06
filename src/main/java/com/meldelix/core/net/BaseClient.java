/*
 * Base for network clients that share the process-wide ConnectionManager. The constructor
 * initializes that manager with the application context and subscribes the client as an Observer.
 * From then on each manager notification runs update, which calls flush to have the manager
 * execute this client's queued requests under the client's queue limit and Wi-Fi-only flag.
 * Requests enter through addRequestToQueue, which passes this client along with the request.
 * Headers, base URL and these settings are kept per instance.
 */
package com.meldelix.core.net;

import android.content.Context;

import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class BaseClient implements ClientDispatchHandler, Observer {

    private final static String LOG_TAG = "BaseClient";
	/**
	 * Default limit of 10 that flush passes to executeRequestQueue; setQueueSize replaces it for
	 * this instance only.
	 */
	private int MAX_QUEUE_SIZE = 10;

	private ConnectionManager mConnectionManager = ConnectionManager.INSTANCE;

	private String mBaseUrl;
	private String mClientName;
	private boolean mIsWifiOnly = false;

	private Map<String, String> mHeaders = new HashMap<>();


	public BaseClient(Context context) {
		/*
		 * Constructor supplies a context for setting up the ConnectionManager
		 * inner workings, and forces client to register itself with
		 * ConnectionManager as Observer.
		 */
		if (context == null) {
			// Checked before getApplicationContext, which would otherwise throw
			// NullPointerException on a null context.
			throw new IllegalArgumentException(
					"Context required for ZNet client");
		}

		// Runs on every client construction, so each new client calls init on the shared manager
		// again with the application context.
		this.mConnectionManager.init(context.getApplicationContext());
		this.mConnectionManager.addObserver(this);

		// The client name is the class name
		this.mClientName = (this.getClass().getName());
		Log.i(LOG_TAG, "New client created, name: " + mClientName);
	}

	// -------------------------------------------------------------------

	/**
	 * Adds a key-value pair to the internal client-level headers
	 *
	 * @param name
	 * @param val
	 */
	public void addHeader(String name, String val) {
		if(name != null && val != null) {
			// A repeated name replaces the earlier value; null names or values are dropped with a
			// warning instead.
			this.mHeaders.put(name, val);
		} else {
			Log.w(LOG_TAG, "header name or value is null, ignored...");
		}
	}

	/**
	 * Retrieves a stored header value by it's key-name
	 *
	 * @param name
	 * @return the header value, or null if none
	 */
	public String getHeaderValue(String name) {
		return this.mHeaders.get(name);
	}

	/**
	 * Gets the keys contained in the mHeaders Map
	 *
	 * @return the header names
	 */
	public Object[] getHeaderKeys() {
		// Returns a new array of the current names, so later addHeader calls do not change it.
		return this.mHeaders.keySet().toArray();
	}

	/**
	 * Gets the header count
	 *
	 * @return the number of headers
	 */
	public int getHeaderCount() {
		return this.mHeaders.size();
	}

	// -------------------------------------------------------------------

	public void setBaseUrl(String baseUrl) {
		this.mBaseUrl = baseUrl;
	}

	public String getBaseUrl() {
		return this.mBaseUrl;
	}

	// -------------------------------------------------------------------

	/**
	 * Tells the client to enable its Wifi-only behavior when processing network
	 * requests.
	 */
	public void enableWifiOnly() {
		this.mIsWifiOnly = true;
	}

	/**
	 * Turns off the Wifi-only behavior of the client.
	 */
	public void disableWifiOnly() {
		this.mIsWifiOnly = false;
	}

	/**
	 * Replies with true if the client is currently configured to execute
	 * requests only over Wifi connections.
	 *
	 * @return whether Wifi-only behavior is enabled
	 */
	public boolean isWifiOnly() {
		return this.mIsWifiOnly;
	}

	// -------------------------------------------------------------------

	/**
	 * @return the max allowed request queue size
	 */
	public synchronized int getQueueSize() {
		return this.MAX_QUEUE_SIZE;
	}

	/**
	 * Hands a network request to the ConnectionManager for execution.
	 *
	 * @param request
	 */
	public void addRequestToQueue(BaseRequest<?> request) {
		this.mConnectionManager.executeRequest(request, this);
	}

	/**
	 * Set a new max queue length
	 *
	 * @param size
	 */
	public synchronized void setQueueSize(int size) {
		this.MAX_QUEUE_SIZE = size;
	}

	/**
	 * @return the number of requests queued for this client
	 */
	public int getRequestCount() {
		// Counts are looked up by the fully qualified class name, so two instances of the same
		// subclass ask for the same count.
		return this.mConnectionManager.getRequestCount(this.mClientName);
	}

	// -------------------------------------------------------------------

	/**
	 * Called when the ConnectionManager notifies its observers; flushes the
	 * queued requests.
	 *
	 * @param observable
	 * @param data
	 */
	@Override
	public synchronized void update(Observable observable, Object data) {
		// Notifications from any other Observable are ignored, and the data argument is never
		// used.
		if (observable instanceof ConnectionManager) {
			this.flush();
			Log.i(LOG_TAG, "responding to observable update");
		}
	}

	/**
	 * Has the ConnectionManager execute the queued requests based on the
	 * client configuration.
	 */
	public void flush() {
		// The limit and Wi-Fi flag are read at call time, so changes apply from the next flush,
		// and the current time in milliseconds goes along with them.
		this.mConnectionManager.executeRequestQueue(this, this.MAX_QUEUE_SIZE, this.mIsWifiOnly, System.currentTimeMillis());
	}
	
}
