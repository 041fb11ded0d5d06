package com.meldelix.core.dapi;

import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.DAPIEncoder;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Batched DAPI request
 */
public class BatchedDAPIRequest extends DAPIRequest {

  private static final String TAG = BatchedDAPIRequest.class.getSimpleName();
  private static final long serialVersionUID = 73748531731703561L;

  private List<DAPIRequest> mRequests;

  /**
   * Construct a batched DAPI request given an app secret (app auth)
   *
   * @param apiBaseUrl - Base url
   * @param appId - App ID
   * @param snid - Social Network ID
   * @param secret - Secret (app auth)
   * @param listener
   */
  public BatchedDAPIRequest(String apiBaseUrl, String appId, SNID snid, String secret,
      ResponseListener<DAPIResponse> listener) {
    // The delegated constructor must run first so getParams exists before the auth params are
    // stored.
    this(apiBaseUrl, listener);

    getParams().put("secret", secret);
    getParams().put("ai", appId);
    getParams().put("sn", snid.toString());

    mType = DAPIType.APP_AUTH;
  }

  /**
   * Construct a Batched DAPI request given a user auth token (user auth)
   *
   * @param apiBaseUrl - Base url
   * @param appId - App ID
   * @param snid - Social Network ID
   * @param session - Acess token (user auth)
   * @param user - User ID/Sng ID
   * @param listener
   */
  public BatchedDAPIRequest(String apiBaseUrl, String appId, SNID snid, String session,
      String user, ResponseListener<DAPIResponse> listener) {
    this(apiBaseUrl, listener);

    getParams().put("session", session);
    getParams().put("user", user);
    getParams().put("ai", appId);
    getParams().put("sn", snid.toString());

    mType = DAPIType.USER_AUTH;
  }

  /**
   * Construct a batched DAPI request
   *
   * @param apiBaseUrl API base domain
   * @param listener Listener to be notified of results
   */
  private BatchedDAPIRequest(String apiBaseUrl, ResponseListener<DAPIResponse> listener) {
    super(apiBaseUrl);

    if (listener != null) {
      setListener(listener);
    }
  }

  /**
   * Adda  request to the list of batched requests / calls
   *
   * @param request
   */
  public void addRequest(DAPIRequest request) {
    // The list is created lazily, so a batch with nothing added keeps mRequests null.
    if (mRequests == null) {
      mRequests = new ArrayList<DAPIRequest>();
    }

    mRequests.add(request);
  }

  @Override
  protected String encodePayload() {
    Log.d(TAG, "encoding payload in batched mode");
    String data = null;

    JSONArray callsArray;
    try {
      if (mRequests != null) {

        callsArray = new JSONArray();
        for (DAPIRequest currentRequest : mRequests) {
          // Each child contributes only its encoded call, so the children's own auth params are
          // ignored and the batch's auth applies to all of them.
          callsArray.put(currentRequest.getEncodedCall());
        }

        // Only USER_AUTH and APP_AUTH produce a payload; any other mType leaves data null, as does
        // a batch with no added requests.
        switch (mType) {
          case USER_AUTH:
            // User auth signs the whole batch with the session token alone; ai and sn are sent as
            // params but not passed to the encoder here.
            data = DAPIEncoder.encodePayload(getParams().get("session"), callsArray);
            break;
          case APP_AUTH:
            data =
                DAPIEncoder.encodePayload(getParams().get("ai"), getParams().get("sn"),
                    getParams().get("secret"), callsArray);
            break;
          default:
            Log.e(TAG, "Unsupported request type");
            data = null;
            break;
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "Error encoding batched dapi payload", e);
    }

    return data;
  }

  @Override
  public void onPostExecute() {
    String batchedResponse;
    DAPIResponse dapiResponse = null;
    JSONArray calls = null;

    // Remove requests from db
    // ... whether the batch succeeds or not, there is no reason to persist the requests in db,
    // the consumer will be notified of success / failure no matter what
    for (DAPIRequest r : mRequests) {
      ConnectionManager.INSTANCE.dropRequestFromDB(r.getTrackingId());
    }

    if (hasListener() || mRequests != null) {
      if (hasErrors()) {
        // DAPI level failure in response
        if (hasListener()) {
          getListener().onError(getErrorCode(), getErrorMessage(), null);
        }
        Log.v(TAG, "response error " + getErrorMessage());
      } else {
        batchedResponse = readResponse();
        Log.v(TAG, "batched response=" + batchedResponse);

        // pre-process a response
        try {
          // If parsing throws, calls stays null and the listener is notified twice: once here and
          // again from the no-calls branch below.
          dapiResponse = new DAPIResponse(batchedResponse);
          if (dapiResponse.isSuccess()) {
            calls = dapiResponse.getCalls();
          } else {
            Log.d(TAG, "response had an error and no calls");
            if (hasListener() && dapiResponse.getError() != null
                && dapiResponse.getError().has("message")) {
              getListener().onError(getErrorCode(), dapiResponse.getError().getString("message"),
                  dapiResponse);
            } else if (hasListener()) {
              getListener().onError(getErrorCode(), "", dapiResponse);
            }
            return;
          }
        } catch (Exception e) {
          Log.d(TAG, "exception in response format: ", e);
          if (hasListener()) {
            getListener().onError(getErrorCode(), e.toString(), null);
          }
        }

        if (calls != null) {
          try {
            int callCount = calls.length();

            // loop through call responses and notify listeners
            JSONObject response = dapiResponse.getResponse();
            // Each call response is delivered as its own onSuccess, to the listener of the request
            // that made the call (calls are answered in the order they were sent).
            for (int i = 0; i < callCount; i++) {
              ResponseListener<DAPIResponse> listener = mRequests.get(i).getListener();
              try {
                DAPIResponse singleResponse = null;
                // Grab a single call from the batch
                JSONObject response_call = calls.getJSONObject(i);

                // put the single call into it's own call array
                JSONArray callArray = new JSONArray();
                if (response_call != null) {
                  callArray.put(response_call);
                }

                // create a response object from the original and replace the calls
                // with just this calls .. so that each successive call, also can have the correct
                // stats based upon it's own index, payload size, etc.
                response.put("calls", callArray);

                // create single response item and execute callback
                singleResponse = new DAPIResponse(response.toString());
                listener.onSuccess(getResponse().getStatusLine().getStatusCode(),
                    getResponse().getAllHeaders(), singleResponse);
              } catch (Exception e) {
                Log.d(TAG, "exception: ", e);
                // A failure on one call reports an error for that call only; the loop continues
                // with the remaining calls.
                listener.onError(getErrorCode(), e.toString(), dapiResponse);
              }
            }
          } catch (Exception e) {
            Log.d(TAG, "exception in response format: ", e);
            if (hasListener()) {
              getListener().onError(getErrorCode(), e.toString(), dapiResponse);
            }
          }
        } else {
          Log.d(TAG, "response had no error and no calls");
          if (hasListener()) {
            getListener().onError(getErrorCode(), batchedResponse, dapiResponse);
          }
        }
      }
    }
  }
}
