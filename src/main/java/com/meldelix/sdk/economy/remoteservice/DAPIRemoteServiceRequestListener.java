package com.meldelix.sdk.economy.remoteservice;

import com.meldelix.sdk.economy.core.ResponseListener;
import com.meldelix.sdk.economy.core.TaskResult;
import com.meldelix.sdk.economy.core.MeldelixError;
import com.meldelix.sdk.economy.util.EconomyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestListener to handle DapiRemoteService requests.
 *
 */
class DAPIRemoteServiceRequestListener implements ResponseListener<JSONObject> {
    /** Serialization ID. */
    private static final long serialVersionUID = -898697335109843437L;

    /** Remote Service for the class. */
    final DapiRemoteService remoteService;

    /** Method call to make. */
    private String mMethod;

    /** Listener that should be notified on success or failure. */
    private RemoteRequestListener mListener;

    /** String key to use for the profiler. */
    private String mProfilerKey;

    public DAPIRemoteServiceRequestListener(final DapiRemoteService remoteService, final String method,
                                            final RemoteRequestListener listener, final int identifier) {
        this.remoteService = remoteService;
        this.mMethod = method;
        this.mListener = listener;
        // The key joins method and identifier, so concurrent calls to the same method get separate
        // profiles, e.g. "DapiRemoteService.callDapi_Buy_7".
        this.mProfilerKey = "DapiRemoteService.callDapi_" + method + "_" + identifier;
    }

    @Override
    public void onComplete(final TaskResult<JSONObject> result) {
        JSONObject response = result.getResult();
        MeldelixError completionError = result.getError();

        // Once the service is stopped the result is dropped: no profiling and no listener callback
        // on any path.
        if (!remoteService.isRemoteServiceStopped()) {
            // A transport error is always reported as 500, whatever the task error held; the raw
            // response, possibly null, is passed along.
            if (completionError != null) {
                // Log the DAPI call failed and report a generic server error to the caller
                remoteService.mProfiler.checkpoint(mProfilerKey,
                        "DAPI call failed with error: " + 500);
                remoteService.mProfiler.stopProfileAndPrint(mProfilerKey, false);

                if (mListener != null) {
                    mListener.onError(500,
                            "Request failed with error code (" + 500 + ")", response);
                }
            } else if (response == null) {
                // Log the DAPI call failed, in this case without an error
                String errorDescription = "Internal Server Error" + " - " + "Unknown error";
                // A null result without an error is also reported as 500, and the listener gets no
                // response body.
                remoteService.mProfiler.checkpoint(mProfilerKey, "DAPI call finished with error: " + errorDescription);
                remoteService.mProfiler.stopProfileAndPrint(mProfilerKey, false);

                // Send an error back to the caller
                EconomyLog.e(DapiRemoteService.LOG_TAG, "DAPI Error Occurred: " + mMethod + ": "
                                                      + 500 + " --- "
                                                      + errorDescription + " --- " + "null response");
                if (mListener != null) {
                    mListener.onError(500, errorDescription, null);
                }
            } else {
                try {
                    // A payload with an "error" key is a server-side failure even though the call
                    // itself completed.
                    if (response.has("error")) {
                        // Check if there are errors on this API call
                        String message = response.getJSONObject("error").getString("message");
                        String errorStr = response.getJSONObject("error").getString("type");
                        int errorCode = -1;
                        try {
                            // The error type is expected to be numeric; a non-numeric type such as
                            // "auth" yields -1.
                            errorCode = Integer.parseInt(errorStr);
                        } catch (NumberFormatException e) {
                            // Set error code as invalid
                            errorCode = -1;
                        }

                        // Displays the error message
                        EconomyLog.i(DapiRemoteService.LOG_TAG, message);
                        remoteService.mProfiler.checkpoint(mProfilerKey, "DAPI call failed with error: " + errorCode);
                        remoteService.mProfiler.stopProfileAndPrint(mProfilerKey, false);

                        // Pass back the error to the caller
                        if (mListener != null) {
                            mListener.onError(errorCode, "Request failed with error code (" + errorCode + ")", response);
                        }
                    } else {
                        // Check if there is data that needs to be deserialized
                        Object dataObject = response.get("data");
                        // Only a string "data" field is parsed; a nested object or any other type
                        // leaves json null and falls to the quiet branch.
                        JSONObject json = null;
                        if (dataObject instanceof String) {
                            json = new JSONObject((String) dataObject);
                        }

                        // If the response was a JSONObject, do some additional processing
                        if (json instanceof JSONObject) {
                            // Store any new cachedSessionToken or zid
                            if ((json != null) && json.has("gwfCachedSessionToken")) {
                                // The gwf-prefixed keys are read first, so when both forms are
                                // present the plain "cachedSessionToken" and "zid" values win.
                                try {
                                    remoteService.mCachedSessionToken = json.getString("gwfCachedSessionToken");
                                } catch (JSONException e) {
                                    // This should not happen
                                    throw new RuntimeException(e);
                                }
                            }
                            if ((json != null) && json.has("gwfZid")) {
                                try {
                                    remoteService.mZid = json.getString("gwfZid");
                                } catch (JSONException e) {
                                    // This should not happen
                                    throw new RuntimeException(e);
                                }
                            }
                            if ((json != null) && json.has("cachedSessionToken")) {
                                try {
                                    remoteService.mCachedSessionToken = json.getString("cachedSessionToken");
                                } catch (JSONException e) {
                                    // This should not happen
                                    throw new RuntimeException(e);
                                }
                            }
                            if ((json != null) && json.has("zid")) {
                                try {
                                    remoteService.mZid = json.getString("zid");
                                } catch (JSONException e) {
                                    // This should not happen
                                    throw new RuntimeException(e);
                                }
                            }

                            // Success is profiled only after the token and zid are stored, so the
                            // listener sees the updated session state.
                            remoteService.mProfiler.checkpoint(mProfilerKey, "Finished DAPI call");
                            remoteService.mProfiler.stopProfileAndPrint(mProfilerKey, true);
                            if (mListener != null) {
                                mListener.onSuccess(json);
                            }
                        } else {
                            // If this is a tracking call, stop the profile as unsuccessful.
                            if (mMethod.startsWith("Track")) {
                                remoteService.mProfiler.stopProfileAndPrint(mProfilerKey, false);
                            }

                            // Not doing anything, failed quietly
                        }
                    }
                } catch (JSONException e) {
                    // Log the failure and report a generic server error to the caller
                    EconomyLog.w(DapiRemoteService.LOG_TAG, "Unable to parse response from DAPI request");
                    remoteService.mProfiler.checkpoint(mProfilerKey, "DAPI call failed with error: " + 500);
                    remoteService.mProfiler.stopProfileAndPrint(mProfilerKey, false);
                    if (mListener != null) {
                        mListener.onError(500, "Request failed with error code (" + 500 + ")", response);
                    }
                }
            }
        }
        // Else do nothing since the remote service has been stopped
    }
}
