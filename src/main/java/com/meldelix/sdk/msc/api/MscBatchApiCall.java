package com.meldelix.sdk.msc.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A batch collects multiple api calls and packages them together in a MSC framework request. Since all calls within the batch are 
 * packaged together, the API response is also in one response. Each response will be parsed so its response can be delivered to its
 * respective listener.
 */
public class MscBatchApiCall extends MscBaseApiCall {

  /** All requests included in this batch */
  final List<MscApiCall> mApiCalls;

  /** All listeners to deliver requests to */
  final List<MscResponseListener<JSONObject>> mResponseListeners;

  /** Whether the batch has been started */
  private boolean mStarted = false;

  /**
   * Instantiate a MscBatchApiCall
   */
  public MscBatchApiCall() {
    // Batches start empty, not cancelled and not started; mSession is set by the first call added.
    super();
    this.mIsCancelled = false;
    this.mApiCalls = new ArrayList<MscApiCall>();
    this.mResponseListeners = new ArrayList<MscResponseListener<JSONObject>>();
  }

  /**
   * Execute the batch request. Internally each item in the batch will have its result re-serialized into
   * a new JSON object and delivered to its associated listener.
   * @param listener  Listener wrapper around the entire request
   */
  public void executeBatch(final MscResponseListener<Boolean> listener) {

    // ensure that the batch isn't restarted
    if ( this.mStarted ) {
      throw new IllegalStateException("Cannot start a batch which has already been started.");
    }

    this.mStarted = true;

    MscTaskPool.INSTANCE.execute(new Runnable(){

      public void run() {

        // add the individual requests to the list
        List<JSONObject> requestCalls = new ArrayList<JSONObject>();
        // mApiCalls is read here without holding the lock; adds and removes are refused once
        // mStarted is set.
        for (Iterator<MscApiCall> requestIterator = mApiCalls.iterator(); requestIterator.hasNext();) {
          MscApiCall apiCall = requestIterator.next();
          requestCalls.add(apiCall.constructCall());
        }

        MscTaskResult<JSONObject> responseResult = executeCalls(requestCalls);

        // If cancelled during the request, neither the per-call listeners nor the batch listener
        // is called.
        if ( mIsCancelled == false ) {
          // Listener index i receives reply i, because mApiCalls and mResponseListeners are always
          // added to and removed from in step.
          for (int index = 0; index < mApiCalls.size(); index++) {

            JSONObject individualResponse = MscBaseApiCall.getCallResponse(responseResult.getResult(), index);
            MscResponseListener<JSONObject> responseListener = mResponseListeners.get(index);

            // no individual response, e.g. the whole request failed
            if ( individualResponse == null ) {
              MscMeldelixError batchError = responseResult.getError();
              responseListener.onError(batchError != null ? batchError
                  : new MscMeldelixError(MscMeldelixError.Domain.INTERNAL, 1, "Response error: missing call response"));
              continue;
            }

            // check for errors before creating a new JSON Object
            if ( individualResponse.has("error") ) {

              MscMeldelixError error;
              try {
                JSONObject innerError = individualResponse.getJSONObject("error");
                String errorType = innerError.getString("type");
                String errorMessage = innerError.getString("message");
                error = new MscMeldelixError(MscMeldelixError.Domain.API, 1, errorType  + ":" + errorMessage);
              }
              catch (JSONException e) {
                error = new MscMeldelixError(MscMeldelixError.Domain.INTERNAL, 1, "Response error: " + e.toString());
              }

              // A per-call API error goes only to that call's listener and does not make the batch
              // result fail.
              responseListener.onError(error);
            }
            else {
              responseListener.onSuccess(new MscTaskResult<JSONObject>(individualResponse, null));
            }
          }

          // The batch listener succeeds whenever the transport and the top-level reply had no
          // error, even if some calls failed.
          MscMeldelixError error = responseResult.getError();
          Boolean iSuccess = error == null;
          if ( iSuccess ) {
            listener.onSuccess(new MscTaskResult<Boolean>(iSuccess, error));
          }
          else {
            listener.onError(error);
          }
        }
      }
    });
  }

  /**
   * Gets the queued request list for the batch.
   * @return The request list queued for the batch. Note that this is not a copy - it is the true underlying data structure that requests are 
   * queued to.
   */
  public synchronized List<MscApiCall> getRequestList() {
    return this.mApiCalls;
  }



  /**
   * Add an API call to an existing batch.  
   * @param apiCall        The API call to add
   * @param listener  The listener to deliver the individual request's response to
   */
  public synchronized void addApiCall(MscApiCall apiCall, MscResponseListener<JSONObject> listener) {

    if ( this.mStarted ) {
      throw new IllegalStateException("Cannot add a request to a batch which is already been executed.");
    }

    if ( apiCall != null ) {

      // First request dictates which session to use; the session must be consistent throughout all requests in the batch.
      if ( this.mSession == null ) {
        // A first call with no session leaves mSession null, so the next call's session is taken
        // as the batch session again.
        this.mSession = apiCall.getUserSession();
      }
      else if ( this.mSession.equals(apiCall.getUserSession()) == false ) {
        // only allow batched requests from the same user session
        throw new IllegalStateException("Cannot add a request with a different user session context");
      }

      this.mApiCalls.add(apiCall);
      this.mResponseListeners.add(listener);
    }
  }

  /**
   * Remove an API call from an existing batch.  
   * @param apiCall        The API call to remove
   * @return  True if API call is removed. False otherwise
   */
  protected synchronized boolean removeApiCall(MscApiCall apiCall) {

    if ( this.mStarted ) {
      throw new IllegalStateException("Cannot remove a request from a batch which is already been executed.");
    }

    boolean wasRemoved = false;
    // indexOf uses equals, so only the first matching call and its listener are removed.
    int index = this.mApiCalls.indexOf(apiCall);
    if ( index != -1 ) {
      wasRemoved = true;
      this.mApiCalls.remove(index);
      this.mResponseListeners.remove(index);
    }

    return wasRemoved;
  }
}
