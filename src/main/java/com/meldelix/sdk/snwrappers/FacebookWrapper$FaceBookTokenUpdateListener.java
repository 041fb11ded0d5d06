/*
 * Callback for receiving a refreshed access token together with its expiry.
 */
package com.meldelix.sdk.snwrappers;

public interface FacebookWrapper$FaceBookTokenUpdateListener
{
  public void onTokenUpdated(String token, long tokenExpiry);
}
