/*
 * Turns the outcome of a Facebook request dialog into a SocialResponseListener call. An error is
 * reported as code 425 with its message. On success the request id comes from the result bundle,
 * and the wrapper's getSnuidsFromDialogResponse builds the recipient list from the same bundle.
 * Both are handed back together in a map.
 */
package com.meldelix.sdk.snwrappers;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Request dialog result. On success the listener gets a one-entry map from the request id to the
 * recipient ids.
 */
class FacebookWrapperRequestDialogListener implements WebDialog.OnCompleteListener
{
  final FacebookWrapper wrapper;
  final SocialUtil.SocialResponseListener listener;

  FacebookWrapperRequestDialogListener(FacebookWrapper wrapper, SocialUtil.SocialResponseListener listener) {
    this.wrapper = wrapper;
    this.listener = listener;
  }

  public void onComplete(Bundle values, FacebookException error) {
    if(error != null) {
      Log.d("FacebookWrapper", "presentRequestDialog - Unable to post feed due to FB error: ", error);
      // TODO verify what the error codes should be
      if (listener != null) {
        listener.onError(425, error.getMessage());
      }
    } else {
      // If "request" is missing, the map's single key is null.
      String requestId = values.getString("request");
      Log.d("FacebookWrapper", "presentRequestDialog - Successfully completed sendRequestDialog with requestId: " + requestId);
      Log.d("FacebookWrapper", "presentRequestDialog - Request sent to:  with keys: " + values.keySet() + " and values: " + values);
      // The recipient list is built even when listener is null, because the null check comes only
      // at delivery.
      ArrayList<Friend> snUids = wrapper.getSnuidsFromDialogResponse(values);
      // A new map is made for each result: for a request id "abc" with two recipients f1 and f2,
      // the listener receives {abc=[f1, f2]}.
      Map<String, ArrayList<Friend>> response = new HashMap<String, ArrayList<Friend>>();
      response.put(requestId, snUids);
      if (listener != null) {
        listener.onRequestComplete(response);
      }
    }
  }
}
