/*
 * Handles the result of a Facebook token extension. On success it ignores the result bundle and
 * reads the refreshed token and expiry back from the wrapper's Facebook object. It stores them in
 * the wrapper and passes the same pair to each registered update listener. Both kinds of failure
 * are only logged, so the stored token stays as it was.
 */
package com.meldelix.sdk.snwrappers;

import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.meldelix.core.util.Log;

/**
 * Listener for a token extension. It stores the new token and expiry, then fans them out to the
 * registered update listeners.
 */
class FacebookWrapperExtendTokenListener implements Facebook.ServiceListener
{
  final FacebookWrapper wrapper;

  FacebookWrapperExtendTokenListener(FacebookWrapper wrapper) {
    this.wrapper = wrapper;
  }

  @Override
  public void onComplete(Bundle values)
  {
    // The token and expiry come from mFacebook after the extension, not from values, so listeners
    // get exactly what the wrapper stored.
    String token = wrapper.mFacebook.getAccessToken();
    long tokenExpiry = wrapper.mFacebook.getAccessExpires();
    wrapper.setAccessTokenAndExp(token, tokenExpiry);

    // Notify token update listeners
    if (null != wrapper.mTokenUpdateListeners)
    {
      for (FacebookWrapper$FaceBookTokenUpdateListener listener : wrapper.mTokenUpdateListeners)
      {
        // Listeners are called in list order on the thread that delivered onComplete.
        listener.onTokenUpdated(token, tokenExpiry);
      }
    }

    // Remaining lifetime in milliseconds. For example, an expiry 3,600,000 ms ahead logs 3600000.
    Log.d("FacebookWrapper", "Extend token if needed successful - expires in: " + (tokenExpiry - System.currentTimeMillis()));
  }

  @Override
  public void onFacebookError(FacebookError e)
  {
    Log.e("FacebookWrapper", " FacebookError", e);
  }

  @Override
  public void onError(Error e)
  {
    Log.e("FacebookWrapper", "Error", e);
  }
}
