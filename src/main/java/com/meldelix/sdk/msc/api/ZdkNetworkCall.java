/*
 * Sends one API method with its JSON parameters to a remote service through the shared
 * ConnectionManager and reports the outcome into an MscTaskResult and an optional listener.
 * execute wraps the caller's result and listener in a ResponseListener. It then sends a public
 * request when no session is held, or a private one carrying the session's app id, token and zid.
 * The response callbacks read the server's "calls" array or error and write it into the result
 * before notifying the listener.
 */
package com.meldelix.sdk.msc.api;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.sdk.msc.MSCManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of {@link MscApiCall} for ZDK
 *
 */
public class ZdkNetworkCall extends MscApiCall implements MscApiCallAdapter
{

    // api call parameters
    private static final String JSON_KEY_SESSION = "session";
    private static final String JSON_KEY_ACCESS_TOKEN = "access_token";

    public ZdkNetworkCall(String method,
                          JSONObject params,
                          MscSession userSession,
                          boolean isImmediate)
    {
        super(method, params, userSession, isImmediate);
    }

    /**
     * Synchronized on this call object, so concurrent execute calls on one instance build and
     * dispatch their requests one at a time.
     */
    @Override
    public synchronized void execute(final MscTaskResult<JSONObject> result,
                                     final MscResponseListener<JSONObject> listener)
    {
        JSONObject request = constructCall();
        List<JSONObject> calls = new ArrayList<JSONObject>();
        calls.add(request);

        ResponseListener<DAPIResponse> responseListener = new ResponseListener<DAPIResponse>()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, DAPIResponse response)
            {
                try
                {
                    // A null response or a null body ends here with no callback to the listener
                    // and nothing stored in the result.
                    if(response != null && response.getResponse() != null)
                    {
                        JSONArray calls = response.getResponse().getJSONArray("calls");
                        if(calls != null)
                        {
                            // Each entry of "calls" overwrites the same result and fires onSuccess
                            // once. With two entries the listener is called twice, and an empty
                            // array gives no callback.
                            for (int i = 0; i < calls.length(); ++i)
                            {
                                result.setResult((JSONObject) calls.get(i));
                                if(listener != null)
                                {
                                    listener.onSuccess(result);
                                }
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A JSON parse failure is logged and reported to the listener through onError.
                    MscMeldelixLogger.log(6, "BaseApiCall", "Error on JSON response: " + e.toString());
                    result.setError(new MscMeldelixError(MscMeldelixError.Domain.API, statusCode, "Error on JSON response: " + e.getMessage()));
                    if(listener != null)
                    {
                        listener.onError(result.getError());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errMessage, DAPIResponse response)
            {
                result.setError(new MscMeldelixError(MscMeldelixError.Domain.API, errorCode, errMessage));
                // When the server sent a body, it is stored as the result next to the error so the
                // listener can inspect the payload.
                if(response != null)
                {
                    result.setResult(response.getResponse());
                }
                if(listener != null)
                {
                    listener.onError(result.getError());
                }
            }
        };

        // mSession comes from the superclass, and null selects the unauthenticated request, which
        // carries no app id, token or zid.
        if (mSession == null)
        {
            // execute a public api call
            executePublicDAPICall(responseListener);
        }
        else
        {
            try
            {
                // execute the call to the server with the token
                executePrivateDAPICall(mSession, responseListener);
            }
            catch (InvalidParameterException e)
            {
                // Code 600 marks a missing session; here only the result records the error and the
                // listener is not called.
                result.setError(new MscMeldelixError(MscMeldelixError.Domain.API, 600, "User session is null: " + e.getMessage()));
            }
        }
    }

    private void executePrivateDAPICall(MscSession session, ResponseListener<DAPIResponse> response)
    {
        if (session == null)
        {
            throw new InvalidParameterException("User session is null. Not a valid snid: " + MscSession.SNID.MeldelixWFN.getStringValue());
        }
        Object token = session.getApiToken().getToken();
        // A missing token is passed on as null rather than as the text "null".
        String tokenStr = token != null ? token.toString() : null;
        // The snid is always the MeldelixWFN one, whatever snid the passed session holds.
        DAPIRequest req = new DAPIRequest("https://api.service.example/",  mMethod,  mParameters.toString(), session.getAppId(),  convertSNID(MscSession.SNID.MeldelixWFN.getId()), tokenStr, session.getZid(), response);
        req.setIsImmediate(isImmediate());

        // init runs with the SDK context before every request, so the manager has a context before
        // executeRequest uses it.
        ConnectionManager.INSTANCE.init(MSCManager.getContext());
        ConnectionManager.INSTANCE.executeRequest(req, null);
    }

    private void executePublicDAPICall(ResponseListener<DAPIResponse> response){
        DAPIRequest req = new DAPIRequest("https://api.service.example/", mMethod, mParameters.toString(), null, response);

        ConnectionManager.INSTANCE.init(MSCManager.getContext());
        ConnectionManager.INSTANCE.executeRequest(req, null);
    }

    /**
     * Maps a numeric snid to the core SNID type through its decimal string, for example 104
     * becomes "104" and is looked up with SNID.getSNID.
     */
    private SNID convertSNID(int snid) {
        String snidStrVal = Integer.toString(snid);
        SNID snidVal = SNID.getSNID(snidStrVal);
        return snidVal;
    }
}
