package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;

/**
 * Turns a DAPI response into a true-or-error callback for assign and remove calls. Errors are
 * reported with the fixed code passed in, except client errors (600), which keep their status.
 */
class PlayerIdBooleanResponseHandler implements ResponseListener<DAPIResponse> {
    final PlayerId owner;
    final MeldelixAccount account;
    private final SocialUtil.SocialResponseListener<Boolean> mListener;
    private final int mErrorCode;

    public PlayerIdBooleanResponseHandler(PlayerId owner, SocialUtil.SocialResponseListener<Boolean> listener, int errorCode) {
        this.owner = owner;
        this.account = null;
        this.mListener = listener;
        this.mErrorCode = errorCode;
    }

    public PlayerIdBooleanResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener<Boolean> listener, int errorCode) {
        this.owner = null;
        this.account = account;
        this.mListener = listener;
        this.mErrorCode = errorCode;
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse content) {
        // A transport success whose DAPI body is missing or not successful counts as a failure.
        // A null body is reported as "Call failed, content is null".
        if (content == null || !content.isSuccess()) {
            String error = content != null ? content.getDapiCallError() : "Call failed, content is null";
            Log.e(PlayerId.TAG, "DAPI request failed: " + error);
            this.mListener.onError(this.mErrorCode, error);
            return;
        }
        Log.d(PlayerId.TAG, "onsuccess, responseCode: " + responseCode);
        Log.d(PlayerId.TAG, "onsuccess, content: " + content);
        try {
            // Notify client of success
            this.mListener.onRequestComplete(true);
        } catch (Exception e) {
            // If the listener throws from onRequestComplete, the same listener gets onError
            // afterwards, so it may see both callbacks for one request.
            Log.e(PlayerId.TAG, "Error notifying onRequestComplete listener", e);
            this.mListener.onError(this.mErrorCode, "Error notifying onRequestComplete listener");
        }
    }

    @Override
    public void onError(int statusCode, String error, DAPIResponse content) {
        Log.e(PlayerId.TAG, "DAPI Error " + statusCode + error);
        try {
            // Status 600 (client error) is passed on as is; other statuses become mErrorCode.
            this.mListener.onError(statusCode == 600 ? statusCode : this.mErrorCode, error);
        } catch (Exception e) {
            Log.e(PlayerId.TAG, "Error notifying onError listener", e);
            // Retries onError on the same listener after it threw. If that throws again, the
            // exception escapes this method.
            this.mListener.onError(this.mErrorCode, "Error notifying onError listener");
        }
    }
}
