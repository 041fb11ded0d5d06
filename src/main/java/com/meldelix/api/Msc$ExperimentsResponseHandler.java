/*
 * Converts a DAPI experiments reply into a list of Msc$MscExperiment objects and hands it to the
 * wrapped listener. On success, each key of the response's data object becomes one experiment,
 * paired with that key's string value. A null or unsuccessful response, or a JSONException while
 * reading values, is reported through the listener's onError with the code given at construction.
 * Transport failures arrive through onError and are forwarded in the same way.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SafeSocialResponseListener;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a DAPI experiments response into a list of experiments for the listener.
 */
class Msc$ExperimentsResponseHandler implements ResponseListener<DAPIResponse> {
    /**
     * Passed into every experiment built in onSuccess and not otherwise used here.
     */
    final Msc mMsc;
    private final SocialUtil.SocialResponseListener<List<Msc$MscExperiment>> mListener;
    private final int mErrorCode;

    /**
     * The listener is wrapped in SocialUtil.SafeSocialResponseListener before use;
     * socialGraphServerError is the code reported for failures here.
     */
    public Msc$ExperimentsResponseHandler(Msc msc, SocialUtil.SocialResponseListener<List<Msc$MscExperiment>> listener, int socialGraphServerError) {
        mErrorCode = socialGraphServerError;
        mListener = new SocialUtil.SafeSocialResponseListener<>(listener);
        mMsc = msc;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, DAPIResponse dapiResponse) {

        // A null response and a response whose isSuccess is false both fall through to the same
        // error report in the else branch.
        if(dapiResponse != null && dapiResponse.isSuccess()) {
            Log.d(Msc.TAG, "onsuccess, responseCode: " + statusCode);
            Log.d(Msc.TAG, "onsuccess, content: " + dapiResponse);

            try {
                JSONObject dataJSONObject = dapiResponse.getDataJSONObject();
                List<Msc$MscExperiment> experiments = new ArrayList<Msc$MscExperiment>();
                // A missing data object is not an error: the listener still gets
                // onRequestComplete, with an empty list.
                if (dataJSONObject != null) {

                    Iterator iter = dataJSONObject.keys();

                    while(iter.hasNext()) {
                        String key = (String)iter.next();
                        // If this throws, the loop is abandoned and no partial list reaches the
                        // listener; only the error callback runs.
                        String value = dataJSONObject.getString(key);

                        Msc$MscExperiment experiment = new Msc$MscExperiment(mMsc, key, value);
                        experiments.add(experiment);
                    }
                }
                mListener.onRequestComplete(experiments);

            } catch (JSONException e) {
                Log.e(Msc.TAG, "Missing data element from DAPI response");
                mListener.onError(mErrorCode, "Friends request failed");
            }

        } else {
            Log.e(Msc.TAG, "DAPI Experiments  call request failed: " + (dapiResponse != null ? dapiResponse.getMsg() : null));
            mListener.onError(mErrorCode, "Experiments call failed - content null or result is failure");
        }
    }

    @Override
    public void onError(int errorCode, String message, DAPIResponse dapiResponse) {
        Log.e(Msc.TAG, "Error Connecting to DAPI in Social Graph");
        // Any exception thrown while notifying the listener is logged here and not rethrown to the
        // caller.
        try {
            // 600 is passed through, every other code is reported as this handler's code
            if (errorCode == 600) {
                mListener.onError(errorCode, message);
            } else {
                mListener.onError(mErrorCode, message);
            }
        } catch (Exception e) {
            Log.e(Msc.TAG, "Error notifying listener of getFriend response", e);
        }
    }
}
