package com.meldelix.api;

import static com.meldelix.api.Neighbors.TAG;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;

/**
 * Response Listener for the Android social graph
 */
class Neighbors$BooleanResponseHandler implements ResponseListener<DAPIResponse> {
    /**
     * Listener to get called once a response from server is available by the response listeners
     */
    private final SocialUtil.SocialResponseListener<Boolean> mListener;

    /**
     * Error code to be passed to the calling function
     */
    private final int mErrorCode;
    final Neighbors neighbors;

    /**
     * Default constructor
     *
     * @param listener Listener to get called once a response from server is ready
     * @param errorCode error code to be passed to the caller if any error happens.
     */
    public Neighbors$BooleanResponseHandler(final Neighbors neighbors, final SocialUtil.SocialResponseListener listener, final int errorCode) {
        this.neighbors = neighbors;
        mListener = listener;
        mErrorCode = errorCode;
    }

    /**
     * A successful response whose boolean cannot be read still completes with false, so callers
     * cannot tell "not neighbors" from an unreadable result.
     */
    @Override
    public void onSuccess(int i, Header[] headers, DAPIResponse dapiResponse) {
        if (dapiResponse != null && dapiResponse.isSuccess()) {
            Log.d(TAG, "onsuccess, responseCode: " + i);
            Log.d(TAG, "onsuccess, content: " + dapiResponse);

            boolean arrNeighbors = false;
            try {
                arrNeighbors= dapiResponse.getDataBoolean();
            } catch (Exception e) {
                Log.e(TAG, "Failed to retrieve result");
            }

            // If the listener throws on completion it is then sent onError, so one request may
            // reach both callbacks.
            try {
                mListener.onRequestComplete(arrNeighbors);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of getFriend response", e);
                mListener.onError(mErrorCode, "Neighbors request failed");
            }
        } else {
            Log.e(TAG, "DAPI Neighbors  call request failed: " + (dapiResponse != null ? dapiResponse.getMsg() : null));
            mListener.onError(mErrorCode, "Neighbors request failed");
        }
    }

    /**
     * A null dapiResponse contributes no server message; the listener is still told of the error.
     */
    @Override
    public void onError(int i, String s, DAPIResponse dapiResponse) {
        final String msg = dapiResponse != null ? dapiResponse.getMsg() : "";
        Log.e(TAG, "Error Connecting to DAPI in Social Graph" + i + s + msg);
        try {
            // The server message is appended straight onto s with no separator.
            mListener.onError(mErrorCode, s + msg);
        } catch (Exception e) {
            Log.e(TAG, "Error notifying listener of the response", e);
            mListener.onError(mErrorCode, "Neighbors request failed");
        }
    }
}
