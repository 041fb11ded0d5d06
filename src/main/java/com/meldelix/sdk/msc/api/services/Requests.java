package com.meldelix.sdk.msc.api.services;

import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscResponseParser;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class encapsulates requests API methods in the Social Connect protocol.  Requests are
 * essentially application-managed messages that can be sent from one user of your application to
 * another.
 *
 *
 */
public class Requests extends UserService {

  // Stored service name of this service class; useful for error processing and reporting.
  private static final String     LOG_TAG = "Requests";

  // Well-known JSON field names
  private static final String     AGGREGATION_TYPE_NAME =       "aggregationType";
  private static final String     DATA_NAME =                   "data";
  private static final String     FB_REQUEST_ID_NAME =          "fbRequestId";
  private static final String     FROM_NAME =                   "from";
  private static final String     IMAGE_NAME =                  "image";
  private static final String     MESSAGE_NAME =                "message";
  private static final String     SEND_KEY_NAME =               "sendKey";
  private static final String     TITLE_NAME =                  "title";
  private static final String     TYPE_NAME =                   "type";
  private static final String     VERSION_NAME =                "version";

  // Private constructor to prevent construction
  private Requests() {}

  // Public API methods

  /**
   * Delete one or more requests, typically once your app has processed them.  If your app does not call this
   * method, requests that have been retrieved from the Social Connect service via {@link #get} will continue
   * to be returned from every get call thereinafter.
   *
   * @param requests the list of {@link Request} objects to be removed from the Social Connect
   *                 service.  This list must be non-NULL.
   * @return
   *         true if the list of requests were successfully removed
   */
  public static MscTaskResult<Boolean> delete (List<Request> requests) {
    // The wire method is requests.ignore, not a delete method; the same string is passed to
    // validation, task construction and response parsing so errors and logs name the server call.
    final String requestsIgnore = "requests.ignore";

    // Validate tokens, passed parameters
    verifyDeleteParams(requestsIgnore, requests);

    // If input parameters are OK, execute the message delete
    MscApiCall apiCall = constructDeleteTask(requestsIgnore, requests);
    // Runs on the calling thread and blocks until the server answers, so this overload must not be
    // called from the UI thread.
    MscTaskResult<JSONObject> jsonResponse = apiCall.execute();

    // A parse failure defaults to false; any transport error from jsonResponse is carried into the
    // returned result, not thrown.
    MscTaskResult<Boolean> result = new BooleanResponseParser(false)
                                        .getResult(LOG_TAG, requestsIgnore, jsonResponse);
    return result;
  }
/**
 * This is the asynchronous version of the delete method,
 * which does the same logic as the synchronous version but also
 * accepts MscResponseListner that will return the result when ready.
 *
 * @param requests The list of requests to be deleted.
 * @param listener of type MscResponseListner
 * @return apicall object to be passed as a callback
 */
  public static MscApiCall delete(List<Request> requests, final MscResponseListener<Boolean> listener)
  {
    // The string must match the one in the synchronous overload, because both route to the same
    // server method.
    final String requestsIgnore = "requests.ignore";

    // Validate tokens, passed parameters
    verifyDeleteParams(requestsIgnore, requests);

    // If input parameters are OK, execute the message delete
    MscApiCall apiCall = constructDeleteTask(requestsIgnore, requests);
    // Validation has already run, so a null list throws IllegalArgumentException to the caller
    // before any callback is registered.
    apiCall.execute(new MscResponseListener<JSONObject>()
    {

      @Override
      public void onSuccess(MscTaskResult<JSONObject> result)
      {
        MscTaskResult<Boolean> requestResult = new BooleanResponseParser(false)
                .getResult(LOG_TAG, requestsIgnore, result);
        // A transport success can still carry an application error in the parsed result, so that
        // case is sent to onError and not to onSuccess.
        if(requestResult.getError() == null)
        {
          listener.onSuccess(requestResult);
        }
        else listener.onError(requestResult.getError());
      }

      @Override
      public void onError(MscMeldelixError error)
      {
        listener.onError(error);
      }
    });

    // The call is returned after execute has been started, so the caller gets a handle to work
    // already in progress.
    return apiCall;
  }

  /**
   * Sends requests to other users of your application.  Upon successful transmission of the request
   * (verified by return code from this call) you can query Social Connect for newly-added requests
   * via {@link #get}.
   *
   * @param toUsers  A {@link java.util.List} of {@link User} objects specifying the users to send this request to.
   * @param request  A {@link Request} object containing the request to be fielded by its recipients.
   * @return         a HashMap, containing mapping from Zyngazid to sendKey.
   */
  public static MscTaskResult<Map<String,String>> send (List<User> toUsers, Request request) {
    // Each recipient's ZID becomes a key of the returned map, and its value is the sendKey the
    // server assigned.
    final String requestsSend = "requests.send";

    // This empty map is always replaced by the helper's map; if the call fails, that map is also
    // empty, not null.
    Map<String,String> responseMap = new HashMap<String,String>();

    // Validate tokens, passed parameters
    verifySendParams(requestsSend, toUsers, request);

    // If input parameters are OK, execute the request send
    MscApiCall apiCall = constructSendTask(requestsSend, toUsers, request);
    // Blocks the calling thread until the server replies.
    MscTaskResult<JSONObject> jsonResponse = apiCall.execute();

    // Verify the return code and key-value pairs
    responseMap = getSendTaskResponse (jsonResponse, requestsSend);

    // Return the response map
    return new MscTaskResult<Map<String,String>> (responseMap, jsonResponse.getError());
  }

  /**
   * This method is the asynchronous version of the making request
   * API call to the SC Server, which supports batch sending. This will
   * accept the callback and execute the request on a background thread.
   *
   * @param toUsers list of users to use in the request to be sent.
   * @param request The request to be sent to the people indicated
   *                by toUsers
   * @param responseListener The MscResponseListener to use for the callback
   * @return The MscApiCall object to be attached to the listener
   */
  public static MscApiCall send ( List<User> toUsers, Request request, final MscResponseListener<Map<String,String>> responseListener) {
    final String requestsSend = "requests.send";

    // Validate tokens, passed parameters
    verifySendParams(requestsSend, toUsers, request);

    // If input parameters are OK, execute the request send
    MscApiCall apiCall = constructSendTask(requestsSend, toUsers, request);
    apiCall.execute(new MscResponseListener<JSONObject>() {

      @Override
      public void onSuccess(MscTaskResult<JSONObject> result)
      {
        // An empty map together with a non-null error means the send failed; callers should check
        // getError before using the map.
        final Map<String,String> responseMap;

        // Verify the return code and key-value pairs
        responseMap = getSendTaskResponse (result, requestsSend);

        // Return the response map
        responseListener.onSuccess(new MscTaskResult<Map<String,String>> (responseMap, result.getError()));
      }

      @Override
      public void onError(MscMeldelixError error)
      {
        responseListener.onError(error);
      }
    });

    return apiCall;
  }

  /**
   * Retrieves requests that have been sent to the current user.  This method returns the currently-available set of
   * requests that have been sent to this user via {@link #send}.  The structure of this API mimics common Java
   * collection APIs by returning the current collection of requests, allowing the receiving game to perform any
   * processing (if desired), and invoking {@link #delete} to clear out requests that have been processed.
   *
   * @return A {@link java.util.List} of {@link Request} objects.  This list may be empty if there are no
   *         currently-available requests for the current user.
   */
  public static MscTaskResult<List<Request>> get () {
    // Passes an empty params object, so the server returns every pending request for the session
    // user.
    final String requestsGet = "requests.get";

    // Always replaced below; on any error the list is empty, not null.
    List<Request> retList = new ArrayList<Request>();

    // Requests fetched here keep being returned on every get until they are passed to delete.
    MscApiCall call = getRequestsTask(requestsGet, new JSONObject());
    MscTaskResult<JSONObject> jsonResponse = call.execute();
    retList = getGetTaskResponse (jsonResponse, requestsGet);

    return new MscTaskResult<List<Request>> (retList, jsonResponse.getError());
  }

  /**
   * This method is the asynchronous / callback way to get Requests, which is an
   * alternative way to get the same data as the synchronous version.  This method will
   * run as an async call on a background thread, and once the callback has been executed,
   * onSuccess() is run.
   * @param responseListener The listener to use for the callback
   * @return The apiCall to be attached to the listener.
   */
  public static MscApiCall get (final MscResponseListener<List<Request>> responseListener) {
    final String requestsGet = "requests.get";

    // This is the same call as the synchronous get, except that the reply comes through the
    // listener.
    MscApiCall call = getRequestsTask(requestsGet, new JSONObject());

    call.execute(new MscResponseListener<JSONObject>() {

      @Override
      public void onSuccess(MscTaskResult<JSONObject> result)
      {
        List<Request> responseList;

        responseList = getGetTaskResponse (result, requestsGet);

        // onSuccess is called even when the result holds a server error, so the listener must
        // check getError.
        responseListener.onSuccess(new MscTaskResult<List<Request>> (responseList, result.getError()));
      }

      @Override
      public void onError(MscMeldelixError error)
      {
        responseListener.onError(error);
      }
    });

    return call;
  }

  // Private helper method for creating a task for this service
  private static MscApiCall getRequestsTask (String method, JSONObject params) {
    // Get a user, application token (don't force a user token refresh at this time)
    MscSession session = getUserSession(false);
    // false means the user token is not refreshed before this call.
    return new MscApiCall(method, params, session);
  }

  // Helper method for processing a response from a send request

  static Map<String,String> getSendTaskResponse (MscTaskResult<JSONObject> jsonResponse, String requestsSend) {
    // Returned empty, never null, when the response has an error, malformed JSON or no data
    // entries.
    Map<String,String> responseMap = new HashMap<String,String>();

    try {
      JSONObject jsonResult = MscResponseParser.verifyResult(jsonResponse, LOG_TAG, requestsSend);

      // verifyResult always fills in an empty JSONObject, but does not populate an error...
      if (null == jsonResponse.getError()) {
        // Expects data shaped like {"zid1":"key1","zid2":"key2"}, giving a map of zid1 to key1 and
        // zid2 to key2; a missing data field throws JSONException and leaves only the pairs
        // already read.
        JSONObject data = jsonResult.getJSONObject(DATA_NAME);
        JSONArray toZidNames = data.names();

        // Iterate through each ZID and insert the key-value pairs in the return structure
        // (names() is null for an empty object)
        for (int i = 0; toZidNames != null && i < toZidNames.length(); i++) {
          String toZid = toZidNames.getString(i);
          // getString converts a non-string value to text instead of failing.
          responseMap.put(toZid, data.getString(toZid));
        }
      }
    }
    catch (JSONException e) {
      Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception iterating response for " + requestsSend + ": " + e.toString());
    }

    return responseMap;
  }

  // Helper method for constructing a task for the send method call
  private static MscApiCall constructSendTask (String requestsSend, List<User> toUsers, Request request) {
    JSONObject params = new JSONObject();
    // ZIDs keep the order of toUsers; duplicate users give duplicate ZIDs.
    List<String> toZids = new ArrayList<String>();

    // Extract all ZIDs from the provided users, build up the params
    for (User current : toUsers) {
      // An empty toUsers list is not rejected and is sent as an empty toZids array.
      toZids.add(current.getZid());
    }

    // Then add a few more params
    try {
      // type and message are always put; a null value makes org.json drop the key, not throw.
      params.put("toZids", new JSONArray(toZids));
      params.put(TYPE_NAME, request.getType());
      params.put(MESSAGE_NAME, request.getMessage());
      if (null != request.getVersion()) {
        params.put(VERSION_NAME, request.getVersion());
      }
      if (null != request.getTitle()) {
        params.put(TITLE_NAME, request.getTitle());
      }
      if (null != request.getImage()) {
        params.put(IMAGE_NAME, request.getImage());
      }
      if (null != request.getSendKey()) {
        params.put(SEND_KEY_NAME, request.getSendKey());
      }
      if (null != request.getFbRequestIds()) {
        params.put("fbRequestIds", request.getFbRequestIds());
      }
      if (null != request.getData()) {
        params.put(DATA_NAME, request.getData());
      }
    }
    catch (JSONException e) {
      // On exception, params keeps whatever keys were put before the failure, and the call still
      // goes out.
      Meldelix.log(Log.WARN, LOG_TAG, "JSON exception assembling params for " + requestsSend + ", params will be empty");
    }

    return getRequestsTask(requestsSend, params);
  }

  // Helper method for processing a response from the get method call
  static List<Request> getGetTaskResponse (MscTaskResult<JSONObject> jsonResponse, String requestsGet) {
    // Returned empty, never null, on error; a JSONException mid-loop keeps the requests built
    // before it.
    List<Request> retval = new ArrayList<Request>();

    try {
      JSONObject jsonResult = MscResponseParser.verifyResult(jsonResponse, LOG_TAG, requestsGet);

      // verifyResult always fills in an empty JSONObject, but does not populate an error...
      if (null == jsonResponse.getError()) {
        // Expects data to be an object keyed by request ID, each value an object with at least
        // timestamp, type and message.
        JSONObject data = jsonResult.getJSONObject(DATA_NAME);
        JSONArray requestIds = data.names();

        // Iterate through each request ID and build a request from its fields
        // (names() is null for an empty object)
        for (int i = 0; requestIds != null && i < requestIds.length(); i++) {
          String requestId = requestIds.getString(i);
          JSONObject current = data.getJSONObject(requestId);

          // The key becomes the message ID that delete later sends back as one of the ids.
          Request newRequest = new Request(requestId);

          // Gameplay-supplied items
          newRequest.setTimestamp(current.getLong("timestamp"));
          newRequest.setType(current.getString(TYPE_NAME));
          newRequest.setMessage(current.getString(MESSAGE_NAME));

          // OK, conditionally set the remaining fields.  Some of these may return valid values
          // but some may not, so check each for "has".
          if (current.has(FROM_NAME)) {
            newRequest.setFrom(current.getString(FROM_NAME));
          }
          if (current.has(DATA_NAME)) {
            // The data field is read as an array here, while send puts it unchanged; any other
            // shape throws and ends the loop.
            newRequest.setData(current.getJSONArray(DATA_NAME));
          }
          if (current.has(TITLE_NAME)) {
            newRequest.setTitle(current.getString(TITLE_NAME));
          }
          if (current.has(FB_REQUEST_ID_NAME)) {
            newRequest.setFbRequestId(current.getString(FB_REQUEST_ID_NAME));
          }
          if (current.has(AGGREGATION_TYPE_NAME)) {
            newRequest.setAggregationType(current.getString(AGGREGATION_TYPE_NAME));
          }
          if (current.has(VERSION_NAME)) {
            newRequest.setVersion(current.getString(VERSION_NAME));
          }
          if (current.has(IMAGE_NAME)) {
            newRequest.setImage(current.getString(IMAGE_NAME));
          }
          if (current.has(SEND_KEY_NAME)) {
            newRequest.setSendKey(current.getString(SEND_KEY_NAME));
          }

          // OK, add the new request to this return list
          retval.add(newRequest);
        }
      }
    }
    catch (JSONException e) {
      Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception iterating response for " + requestsGet + ": " + e.toString());
    }

    return retval;
  }

  // Helper method for verifying parameters to requests.ignore
  private static void verifyDeleteParams (String method, List<Request> requests) {
    // List must be non-null
    if (null == requests) {
      // Only null is rejected; an empty list still makes a server call with an empty ids array.
      throw new IllegalArgumentException ("Could not execute " + method + ", based on invalid method params");
    }
  }

  // Helper method for verifying parameters to requests.send
  private static void verifySendParams (String method, List<User> toUsers, Request request) {
    // Must have non-NULL user list, non-NULL request
    if ((null == toUsers) || (null == request)) {
      // Null elements inside toUsers are not checked and fail later, when getZid is called.
      throw new IllegalArgumentException ("Could not execute " + method + ", based on invalid method params");
    }
  }

  // Helper method for constructing a task for the delete method call
  private static MscApiCall constructDeleteTask (String requestsIgnore, List<Request> requests) {
    JSONObject params = new JSONObject();
    List<String> requestIds = new ArrayList<String>();

    // Extract all requests IDs from the provided requests, then build the params.
    for (Request current : requests) {
      // Each request is identified by its message ID, which is the key that get assigned.
      requestIds.add(current.getMessageId());
    }

    // Since all the required fields have been validated, just put the few params
    try {
      params.put("ids", new JSONArray(requestIds));
    }
    catch (JSONException e) {
      Meldelix.log(Log.WARN, LOG_TAG, "JSON exception assembling params for " + requestsIgnore + ", params will be empty");
    }

    return getRequestsTask(requestsIgnore, params);
  }
}
