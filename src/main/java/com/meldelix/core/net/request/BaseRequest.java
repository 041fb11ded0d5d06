package com.meldelix.core.net.request;

import android.net.Uri;

import com.meldelix.core.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Generic http request motherclass.
 */
public abstract class BaseRequest<Response> implements Serializable {
    private static final long serialVersionUID = -4396740160093087524L;
    private static final String LOG_TAG = "BaseRequest";
    
    /**
     * Sits above the range of standard HTTP status codes, so it cannot clash with a real server
     * status.
     */
    public static final int SC_INTERNAL_CLIENT_ERROR = 600; // Non-std SC to be used to denote client errors

    public enum Type {
        GET,
        PUT,
        POST,
    }
    
    public enum Priority {
        VeryLow,
        Low,
        Normal,
        High,
        VeryHigh,
    }
 
    
    /**
     * Constructors set this again: false for the three-argument form, true for the form with a
     * listener.
     */
    private boolean mIsImmediate = true;
    protected String mUrl;
    private HttpResponse mResponse = null;
    private String mErrorMessage;
    /**
     * 0 means no error; hasErrors depends on that.
     */
    private int mErrorCode = 0;
    private Priority mPriority = Priority.Normal;
    private boolean mIsCancelled = false;
    private Type mRequestType = null;
    private Map<String, String> mHeaders = new HashMap<String, String>();
    /**
     * A params map passed in is kept by reference, not copied.
     */
    private Map<String, String> mParams = new HashMap<String, String>();
    private ResponseListener<Response> mListener; 
    private byte[] mHttpEntityBytes = null;
    private boolean mIsWifiOnly = false;
    private long mTrackingId = -1;
    /**
     * Set and read by native code; the name must not change.
     */
    protected long mRequestPointer = 0; // need to keep this field in sync with ZNetRequest.h/cpp

    /*
     * non-public usage only
     */
    public BaseRequest(String url, Type requestType, Map<String, String> params) {
        mUrl = url;
        this.mRequestType = requestType;
        
        mIsImmediate = false;
        mListener = null;

        if (params != null) {
            mParams = params;
        }
    }
    
    /**
     * Main constructor for GET, PUT or POST handling.
     * @param url http request
     * @param requestType GET, PUT or POST
     * @param params request parameters, appended as query parameters for GET
     * @param listener the listener notified of the result
     */
    public BaseRequest(String url, Type requestType, Map<String, String> params, ResponseListener<Response> listener) {
        mUrl = url;
        this.mRequestType = requestType;
        
        mIsImmediate = true;
        mListener = listener;

        if (params != null) {
            mParams = params;
        }
    }

    /**
     * get parameters as map
     * @return the map instance
     */
    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * set client identifier for this request
     * this is for tracking
     * @param id identifier
     */
    public void setTrackingId(long id) {
        mTrackingId = id;
    }

    /**
     * get tracking/client id for this request
     * @return id
     */
    public long getTrackingId() {
        return mTrackingId;
    }

    /**
     * If you want this request to only be dispatched if WiFi
     * connection is available, enable this flag
     */
    public void enableWifiOnly() {
        mIsWifiOnly = true;
    }

    /**
     * disable wifi check
     */
    public void disableWifiOnly() {
        mIsWifiOnly = false;
    }

    /**
     * is wifi only enabled for this request?
     * @return boolean
     */
    public boolean isWifiOnly() {
        return mIsWifiOnly;
    }

    /**
     * is the current request cancelled?
     * 
     * @return boolean
     */
    public boolean isCancelled() {
        return mIsCancelled;
    }
    
    /**
     * Sets the priority of this Request
     * This should be used to determin how this request is placed in the dispatch
     * queue.
     * 
     * @param priority Priority to set for this request in queue.
     */
    public void setPriority(Priority priority) {
        mPriority = priority;
    }
    
    /**
     * Gets the priority set for this Request.
     *
     * @return Priority for request
     */
    public Priority getPriority() {
        return mPriority;
    }
    
    /**
     * Add a header to this object
     * @param key of the header
     * @param value of the header
     */
    public void addHeader(String key, String value) {
        // Null keys or values are dropped here because the header map is later copied into the
        // HTTP request one entry at a time.
        if(key != null && value != null) {
        	mHeaders.put(key, value);
        } else {
            Log.w(LOG_TAG, "header name or value is null, ignored...");
        }
    }
    
    /**
     * Get a header associated with this request
     * @param key the key in the header map we want to gather
     * @return String the value of the specified key, null if not found
     */
    public String getHeaderValue(String key) {
    	return mHeaders.get(key);
    }
    
    /**
     * Remove a header with the specified key from the header map
     * @param key header to remove
     */
    public void removeHeaderValue(String key) {
    	mHeaders.remove(key);
    }

    /**
     * replace the header map
     */
    protected void setHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
    }
    
    /**
     * Returns the http response, null if none was received
     * @return the response
     */
    protected HttpResponse getResponse() {
         return mResponse;
    }
    
    /**
     * Returns true when an errror has occured for this request
     * @return boolean
     */
    protected boolean hasErrors() {
        // Any nonzero code counts as an error, including 600 for client failures.
        return mErrorCode != 0;
    }

    /**
     * getter
     * @return the error code value
     */
    protected int getErrorCode() {
        return mErrorCode;
    }
    
    /**
     * getter
     * @return the error message
     */
    protected String getErrorMessage() {
        return mErrorMessage;
    }
    
    /**
     * Returns the listener for this request
     * @return null if not found
     */
    public ResponseListener<Response> getListener() {
    	return mListener;
    }
    
    /**
     * Set the response listener for this request
     * @param l the new listener
     */
    public void setListener(ResponseListener<Response> l) {
        mListener = l;
    }
    
    /**
     * Returns if this request has a listener for a response to be posted for
     * exectution.
     * @return bool to indicate if this request has a listener for a response to be posted.
     */
    protected boolean hasListener() {
        return mListener != null;
    }
    
    public void setBody(byte[] bodyArray) {
        mHttpEntityBytes = bodyArray;
    }
    
    public byte[] getBody() {
        return mHttpEntityBytes;
    }
    
    /**
     * Called before posting a request to the server. Override this
     * if some tasks need to be done before posting.
     * DO NOT post a request to the server in this method!
     * 
     * @param requestBase This is the base request object that is about to posted
     */
    public void onPreExecute(HttpRequestBase requestBase) {
        // doesn't need to be abstract, but can
        // be used if something needs to be done before
        // before a request is sent to the server.
    }
    
    /**
     * Executes the request via HttpClient.execute
     * @param client Client to execute on
     */
    public void execute(HttpClient client) {
        HttpUriRequest requestBase = null;

        if (mUrl != null) {
            try {
                // Only GET puts params in the query string; PUT and POST ignore mParams and send
                // only the body bytes.
                if (mRequestType == Type.GET) {
                    if (mParams != null) {
                        Uri.Builder builder = Uri.parse(mUrl).buildUpon();
                        for (String key: mParams.keySet()) {
                            // Entries with a null key or value are skipped, not sent as empty.
                            if (key != null && mParams.get(key) != null) {
                                builder.appendQueryParameter(key, mParams.get(key));
                            }
                        }
                        try {
                            requestBase = new HttpGet(builder.build().toString());
                        } catch (UnsupportedOperationException e) {
                            Log.e(LOG_TAG, "Operation unsupported in constructing GET: " + e.getMessage());
                            requestBase = null;
                        }
                    } else {
                        requestBase = new HttpGet(mUrl);
                    }
                } else if (mRequestType == Type.PUT) {
                    requestBase = new HttpPut(mUrl); 
                } else if (mRequestType == Type.POST) {
                    requestBase = new HttpPost(mUrl);
                }
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        } else {
        	Log.e(LOG_TAG, "Interface URL is invalid, request is null");
        }
		
        if(client != null && requestBase != null) {
        	for (String key: mHeaders.keySet()) {
            	if (key != null && mHeaders.get(key) != null) {
                	requestBase.addHeader(key, mHeaders.get(key));
            	}
            }
        	
        	// The cast is safe because only HttpPut and HttpPost are built for these types.
        	if((mRequestType == Type.POST || mRequestType == Type.PUT) && mHttpEntityBytes != null) {
                ((HttpEntityEnclosingRequestBase)requestBase).setEntity(new ByteArrayEntity(mHttpEntityBytes));
            }

        	this.onPreExecute((HttpRequestBase) requestBase);
        	
        	try {
				mResponse = client.execute(requestBase);
				// Any status outside 200–299 counts as an error, but an error code already set,
				// for example by onPreExecute, is not overwritten.
				if (mResponse != null 
				    && (mResponse.getStatusLine().getStatusCode() < HttpStatus.SC_OK 
				        || mResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES)
				    && mErrorCode == 0) {
					this.setError(mResponse.getStatusLine().getStatusCode(), mResponse.getStatusLine().toString());
					Log.e(LOG_TAG, mResponse.getStatusLine().toString());
				}
			} catch (ClientProtocolException e) {
				this.setError(SC_INTERNAL_CLIENT_ERROR, e.getMessage());
				Log.e(LOG_TAG, e.getMessage());
			} catch (IOException e) {
				this.setError(SC_INTERNAL_CLIENT_ERROR, e.getMessage());
				Log.e(LOG_TAG, e.getMessage());
			}
        } else {
            this.setError(SC_INTERNAL_CLIENT_ERROR, "Client and/or request object invalid");
            Log.e(LOG_TAG, "Client and/or request object invalid");
        }
    }
    
    /**
     * Explicitly request that this request be cancelled.
     */
    public void cancel() {
        // Only sets a flag; a request that is already running keeps running. The listener gets the
        // current error state, often code 0 and a null message, and a null response.
        mIsCancelled = true;
        if (mListener != null) {
            mListener.onError(mErrorCode, mErrorMessage, null);
        }
    }
   
    
    /**
     * Called after execution of the request.
     * Override this method to handle processing of the server response as
     * under the condition of error, the response is going to be null
     */
    public abstract void onPostExecute();

    /**
     * Does this request execute as immediately as possible. 
     * @return boolean to indicate if this request should not be queued, and attempted as immediately as possible.
     */
    public boolean isImmediate() {
        return this.mIsImmediate;
    }
    
    /**
     * allow the is-immediate flag to be externally set
     * @param flag the boolean
     */
    public void setIsImmediate(boolean flag) {
        mIsImmediate = flag;
    }

    /**
     * set the error state for this request
     * @param errorCode
     * @param errorMessage
     */
    public void setError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }
}
