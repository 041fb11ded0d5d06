/*
 * Forwards every Facebook Session status change, with its state and any exception, unchanged to
 * the wrapper's onSessionStateChange.
 */
package com.meldelix.sdk.snwrappers;

import com.facebook.Session;
import com.facebook.SessionState;

class FacebookWrapper$SessionStatusCallback implements Session.StatusCallback
{
  final FacebookWrapper wrapper;

  FacebookWrapper$SessionStatusCallback(FacebookWrapper wrapper) {
    this.wrapper = wrapper;
  }

  public void call(Session session, SessionState state, Exception exception) {
      wrapper.onSessionStateChange(session, state, exception);
  }
}
