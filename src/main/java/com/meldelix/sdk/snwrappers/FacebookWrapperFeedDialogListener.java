/*
 * Turns the outcome of a Facebook feed web dialog into a call on a SocialResponseListener: an
 * error is reported as code 425 with its message, and a success returns the post id taken from the
 * dialog's result bundle.
 */
package com.meldelix.sdk.snwrappers;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

/**
 * Feed dialog result. A null listener is allowed, and the outcome is then only logged.
 */
class FacebookWrapperFeedDialogListener implements WebDialog.OnCompleteListener
{
  final FacebookWrapper wrapper;
  final SocialUtil.SocialResponseListener listener;

  FacebookWrapperFeedDialogListener(FacebookWrapper wrapper, SocialUtil.SocialResponseListener listener) {
    this.wrapper = wrapper;
    this.listener = listener;
  }

  public void onComplete(Bundle values, FacebookException error) {
    // The error is checked first, so values is read only when no error was passed in.
    if(error != null) {
      Log.d("FacebookWrapper", "presentFeedDialog - Unable to post feed due to FB error: ", error);
      // TODO verify what the error codes should be
      if (listener != null) {
        listener.onError(425, error.getMessage());
      }
    } else {
      // On success the post_id extra is passed through as the result; it may be null if absent.
      String postId = values.getString("post_id");
      Log.d("FacebookWrapper", "presentFeedDialog - Successfully completed publishNewsFeedDialog with postid: " + postId);
      if (listener != null) {
        listener.onRequestComplete(postId);
      }
    }
  }
}
