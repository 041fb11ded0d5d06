/*
 * Turns the outcome of a DAPI request into a Boolean for a social listener. A successful response
 * has its data read as a boolean and passed to onRequestComplete. A null or failed response, or a
 * transport error, is reported through onError with the error code given at construction.
 * Exceptions thrown by the listener are caught, logged and answered with one more onError call
 * carrying a generic message.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;

class Friends$BooleanResponseHandler implements ResponseListener<DAPIResponse> {

    final Friends mFriends;

    private final SocialUtil.SocialResponseListener<Boolean> mListener;

    /**
     * Code passed to every onError call from this handler, whatever the HTTP status was.
     */
    private final int mErrorCode;

    public Friends$BooleanResponseHandler(Friends friends, SocialUtil.SocialResponseListener listener,
                                  int errorCode) {
        this.mFriends = friends;
        this.mErrorCode = errorCode;
        this.mListener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, DAPIResponse content) {
        if (content!=null && content.isSuccess()) {
            Log.d(Friends.TAG, "onsuccess, responseCode: " + statusCode);
            Log.d(Friends.TAG, "onsuccess, content: " + content);
            // Defaults to false, so a data element that cannot be read as a boolean is still
            // delivered as false rather than as an error; only a log line marks the difference.
            boolean result = false;
            try {
                result = content.getDataBoolean();
            } catch (Exception e) {
                Log.e(Friends.TAG, "Failed to retrieve result");
            }
            // If the listener throws while taking the result, it is then sent an error as well, so
            // it can see both a completion and an error for one response.
            try {
                mListener.onRequestComplete(Boolean.valueOf(result));
            } catch (Exception e) {
                Log.e(Friends.TAG, "Error notifying listener of getFriend response", e);
                mListener.onError(mErrorCode, "Friends request failed");
            }
        } else {
            // Covers both a null response and one whose isSuccess is false; the server message is
            // logged only when the response exists.
            Log.e(Friends.TAG, "DAPI Friends  call request failed: " + (content == null ? null : content.getMsg()));
            mListener.onError(mErrorCode, "Friends request failed");
        }
    }

    @Override
    public void onError(int statusCode, String message, DAPIResponse content) {
        // content may be null on a transport failure; the message is the transport message with the
        // server message appended when there is one.
        Log.e(Friends.TAG, "Error Connecting to DAPI in Social Graph" + statusCode + message + (content == null ? null : content.getMsg()));
        try {
            // The two texts are joined with no separator, so a transport message "timeout" and a
            // server message "expired" arrive as "timeoutexpired".
            mListener.onError(mErrorCode, message + (content == null ? "" : content.getMsg()));
        } catch (Exception e) {
            Log.e(Friends.TAG, "Error notifying listener of the response", e);
            mListener.onError(mErrorCode, "Friends request failed");
        }
    }
}
