package com.meldelix.sdk.zap.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.zap.execution.AsyncExecutionBlock;
import com.meldelix.sdk.zap.execution.CompletionBlock;
import com.meldelix.sdk.zap.execution.ServiceThreadPoolExecutor;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Wraps a single HTTP call: each instance can run only once, and a later execute returns an
 * "AlreadyStarted" response instead of connecting again.
 */
public class SimpleHttpRequest {
    /* Private static members */
    private static final String LOG_TAG = SimpleHttpRequest.class.getSimpleName();
    private static final int DEFAULT_CONNECTION_TIMEOUT = 1000 * 10;
    private static final int DEFAULT_READ_TIMEOUT = 1000 * 30;

    /* Private data members */
    private String mURL;
    private String mMethod;
    private byte[] mBody;
    private String mContentType;
    private int mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    private int mReadTimeout = DEFAULT_READ_TIMEOUT;
    private boolean mIsCancelled = false;
    private boolean mIsStarted = false;

    /* public static methods */

    /**
     * Checks whether the active network of the device is connected.
     * @param context The application context (can be an activity's context)
     * @return Whether the active network is connected or not.
     */
    public static boolean isDataNetworkConnected(final Context context) {

        // Requires a Context that can provide the connectivity service; no active network counts
        // as not connected.
        final ConnectivityManager connectivityManager = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }


    /**
     * The SimpleHttpRequest's constructor.
     * @param url The URL of the HTTP server to connect
     * @param method The HTTP method used to connect to server
     * <ul>
     *   <li>GET - see {@link HttpMethod#GET}</li>
     *   <li>POST - see {@link HttpMethod#POST}</li>
     *   <li>PUT - see {@link HttpMethod#PUT}</li>
     *   <li>DELETE - see {@link HttpMethod#DELETE}</li>
     * </ul>
     * @param body body to use in the HTTP connection if only (e.g. POST, or PUT)
     * @param contentType contents type for body if used, e.g. "application/JSON" or "application/x-www-form-urlencoded"
     */
    public SimpleHttpRequest(String url, String method, byte[] body, String contentType) {
        mURL = url;
        mMethod = method;
        mBody = body;
        mContentType = contentType;
    }

    /**
     * Other constructor for convenience, so you can create a request without body or content type.
     * @param url The URL of the HTTP server to connect
     * @param method The HTTP method used to connect to server.
     */
    public SimpleHttpRequest(String url, String method) {
        this(url, method, null, null);
    }

    /**
     * Fires the SimpleHttpRequest using the shared thread-pool and calls the block after completion.
     * @param completionBlock The code block executed after the server connection has completed.
     */
    public void execute(CompletionBlock<SimpleHttpResponse> completionBlock) {
        execute(ServiceThreadPoolExecutor.getSharedThreadPool(), completionBlock);
    }

    /**
     * Fires the SimpleHttpRequest using one of your own thread-pools and calls the block after
     * completion
     * @param executor The executor, or global thread-pool, to excute code block in the background
     * @param completionBlock The code block executed after the server connection has completed.
     */
    public void execute(Executor executor, CompletionBlock<SimpleHttpResponse> completionBlock) {
        // The completion block receives whatever executeSynchronously returns, including the
        // cancelled and error responses.
        executor.execute(new AsyncExecutionBlock<SimpleHttpResponse>(completionBlock) {
            @Override
            protected SimpleHttpResponse execute() {
                return executeSynchronously();
            }
        });
    }

    /**
     * Marks this SimpleHttpRequest as cancelled. A running request checks this flag between its
     * steps and returns a cancelled response.
     */
    public synchronized void cancel() {
        mIsCancelled = true;
    }

    /**
     * Indiciates if this task was cancelled or not
     * @return True if this task has been cancelled, otherwise false.
     */
    public boolean isCancelled() {
        return mIsCancelled;
    }

    /**
     * Getter for the body of this SimpleHttpRequest
     * @return This SimpleHttpRequest's body
     */
    public byte[] getBody() {
        return mBody;
    }

    /**
     * Setter for the body of this SimpleHttpRequest
     * @param body This SimpleHttpRequest's body
     * @param contentType This SimpleHttpRequest's contentType
     */
    public void setBody(byte[] body, String contentType) {
        mBody = body;
        mContentType = contentType;
    }

    /**
     * Getter for the contentType of this SimpleHttpRequest
     * @return This SimpleHttpRequest's contentType
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * Getter for the method of this SimpleHttpRequest
     * @return This SimpleHttpRequest's method
     */
    public String getMethod() {
        return mMethod;
    }

    /**
     * Setter for the method of this SimpleHttpRequest
     * @param method This SimpleHttpRequest's method
     */
    public void setMethod(String method) {
        mMethod = method;
    }

    /**
     * Getter for the URL of this SimpleHttpRequest
     * @return This SimpleHttpRequest's URL
     */
    public String getURL() {
        return mURL;
    }

    /**
     * Setter for the URL of this SimpleHttpRequest
     * @param url This SimpleHttpRequest's URL
     */
    public void setURL(String url) {
        mURL = url;
    }

    /**
     * Get the connection timeout of this SimpleHttpRequest in milliseconds
     * @return The connection timeout in milliseconds for this SimpleHttpRequest
     */
    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    /**
     * Set the connection timeout of this SimpleHttpRequest in milliseconds
     * @param connectionTimeout This SimpleHttpRequest's connection timeout in milliseconds
     */
    public void setConnectionTimeout(int connectionTimeout) {
        // Zero is allowed and means no timeout for HttpURLConnection; only negative values are
        // rejected.
        if(connectionTimeout < 0) {
            throw new IllegalArgumentException("timeoutMillis < 0");
        }

        mConnectionTimeout = connectionTimeout;
    }

    /**
     * Get the read timeout of this SimpleHttpRequest in milliseconds
     * @return The read timeout in milliseconds for this SimpleHttpRequest
     */
    public int getReadTimeout() {
        return mReadTimeout;
    }

    /**
     * Set the read timeout of this SimpleHttpRequest in milliseconds
     * @param readTimeout This SimpleHttpRequest's read timeout in milliseconds
     */
    public void setReadTimeout(int readTimeout) {
        if(readTimeout < 0) {
            throw new IllegalArgumentException("timeoutMillis < 0");
        }

        mReadTimeout = readTimeout;
    }

    /**
     * Cancelled responses carry status -1 and the message "Cancelled", so callers tell them apart
     * by message.
     */
    protected static SimpleHttpResponse createCancelledResponse() {
        return new SimpleHttpResponse("Cancelled");
    }

    /**
     * Runs the request on the calling thread. Failures never throw; they come back as a response
     * with status code -1 and the exception's message.
     */
    public SimpleHttpResponse executeSynchronously() {

        // If this SimpleHttpRequest was already cancelled or already started then return right away
        synchronized (this) {
            if(mIsCancelled) {
                return createCancelledResponse();
            } else if (mIsStarted) {
                return new SimpleHttpResponse("AlreadyStarted");
            }

            mIsStarted = true;
        }

        HttpURLConnection urlConnection = null;
        // Only a non-null body turns on output. An empty array still sends Content-Length 0 and
        // opens the output stream.
        boolean doOutput = (mBody != null);

        try {

            // Create a connection
            URL url = new URL(mURL);
            urlConnection = (HttpURLConnection) url.openConnection();

            // Make sure connection wasn't just cancelled
            if(mIsCancelled) {
                return createCancelledResponse();
            }

            // Set up the connection headers
            urlConnection.setDoOutput(doOutput);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod(mMethod);
            urlConnection.setConnectTimeout(mConnectionTimeout);
            urlConnection.setReadTimeout(mReadTimeout);
            // Asking for gzip requires the response reader to inflate gzip bodies itself, which
            // SimpleHttpResponse does from the Content-Encoding header.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");

            if (doOutput) {
                // Content-Length is the byte count of mBody, so the body has to be encoded before
                // it is set, not a string length.
                urlConnection.setRequestProperty("Content-Length", String.valueOf(mBody.length));

                if (!TextUtils.isEmpty(mContentType)) {
                    urlConnection.setRequestProperty("Content-Type", mContentType);
                }
            }

            // The headers above must be set before connect(); changing request properties after
            // connecting throws.
            urlConnection.connect();

            // Make sure connection wasn't just cancelled
            if(mIsCancelled) {
                return createCancelledResponse();
            }

            // Send over requested input (e.g. POST, or PUT)
            if (doOutput) {
                BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                try {
                    out.write(mBody);
                } finally {
                    try {
                        // A failure while closing is only logged, so a body that was written fully
                        // still goes on to read the response.
                        out.close();
                    } catch (IOException ioe) {
                        Log.w(LOG_TAG, "Exception closing HTTP outputstream to " + mURL, ioe);
                    }
                }
            }


            // Make sure connection wasn't just cancelled
            if(mIsCancelled) {
                return createCancelledResponse();
            }

            // Parse response data
            return SimpleHttpResponse.readResponse(urlConnection);

        } catch (Exception e) {
            // Network sent exception
            Log.w(LOG_TAG, "Exception executing HTTP request to " + mURL, e);
            // Any exception, including a malformed URL or an invalid method, becomes a response
            // here rather than reaching the completion block as an error.
            return new SimpleHttpResponse(e);

        } finally {
            if (urlConnection != null) {
                // Runs on every return path, including the cancelled ones, so the connection is
                // released even when no response was read.
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Enumeration of possible http methods
     */
    public interface HttpMethod {
        public static final String GET = "GET";
        public static final String POST = "POST";
        public static final String PUT = "PUT";
        public static final String DELETE = "DELETE";
    }
}
