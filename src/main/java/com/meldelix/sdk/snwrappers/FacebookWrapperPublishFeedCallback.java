/*
 * Handles the response of a feed post request by reporting either the request error or the new
 * post's id to the wrapper's pending feed listener. After reporting, it clears the wrapper's feed
 * listener, its feed parameters and its pending reauthorization flag, so the next publish starts
 * from empty state.
 */
package com.meldelix.sdk.snwrappers;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.meldelix.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookWrapperPublishFeedCallback implements Request.Callback
{
  final FacebookWrapper wrapper;

  FacebookWrapperPublishFeedCallback(FacebookWrapper wrapper) {
    this.wrapper = wrapper;
  }

  public void onCompleted(Response response) {
    FacebookRequestError error = response.getError();
    if(error != null) {
      wrapper.mFeedListener.onError(error.getErrorCode(), error.getErrorMessage());
    } else {
      JSONObject responseJSON = response.getGraphObject().getInnerJSONObject();
      String postId;
      try {
        postId = responseJSON.getString("id");
      } catch (JSONException e) {
        Log.e("FacebookWrapper", "JSON error " + e.getMessage());
        wrapper.mFeedListener.onError(429, "Unable to parse Feeed post response");
        wrapper.mFeedListener = null;
        wrapper.mFeedParameters = null;
        wrapper.pendingPublishReauthorization = false;
        return;
      }
      Log.e("FacebookWrapper", "presentFeedDialog postId is " + postId);
      wrapper.mFeedListener.onRequestComplete(postId);
    }
    wrapper.mFeedListener = null;
    wrapper.mFeedParameters = null;
    wrapper.pendingPublishReauthorization = false;
  }
}
