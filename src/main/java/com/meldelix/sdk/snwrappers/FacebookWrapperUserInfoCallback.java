/*
 * Finishes the profile step of a Facebook login. The response is first checked against the
 * wrapper's current session. A returned graph object then supplies the user id and username, and
 * the session is merged into the cached token bundle; only this path reaches the success report.
 * Failures are sorted into reauthorization (406) or general (407). Each outcome is reported to
 * TrackWrapper with the login call id and startCallTime before the listener hears of it.
 */
package com.meldelix.sdk.snwrappers;

import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.sdk.misocial.MiSocial;
import com.meldelix.sdk.misocial.TrackWrapper;

/**
 * Callback for the logged-in user's profile request during login. Each outcome is tracked against
 * the login call id and timed from startCallTime.
 */
class FacebookWrapperUserInfoCallback implements Request.GraphUserCallback
{
  final FacebookWrapper wrapper;
  /**
   * Time the login call began, passed unchanged to every TrackWrapper report.
   */
  final long startCallTime;
  final SocialUtil.SocialResponseListener listener;

  FacebookWrapperUserInfoCallback(FacebookWrapper wrapper, long startCallTime, SocialUtil.SocialResponseListener listener) {
    this.wrapper = wrapper;
    this.startCallTime = startCallTime;
    this.listener = listener;
  }

  @SuppressWarnings("deprecation")
  public void onCompleted(GraphUser user, Response response) {
    // A response tied to a session other than the wrapper's current one is rejected with 407, so
    // user info from an old session is never stored.
    if (response.getRequest().getSession() != wrapper.mFBSession) {
      TrackWrapper.genericLoginCountFail(
          "misocial_me_request:error",
          MiSocial.getInstance().getLoginCallUniqueId(),
          407,
          startCallTime);
      Log.e("FacebookWrapper", "Unable to fetch logged in users profile info from FB");
      // listener is called here and below without a null check, so a listener is required.
      listener.onError(407, "Unable to get user profile info from FB");
      return;
    }

    GraphObject go = response.getGraphObject();
    // A graph object counts as success even if an error is also set. Its id and username are
    // stored, and the session is written back into the cached token bundle.
    if (go != null) {
      // Both casts require the id and username properties to be strings when present.
      String userId = (String) go.getProperty("id");
      wrapper.setUserId(userId);
      String userName = (String) go.getProperty("username");
      wrapper.setUserName(userName);
      // Loading the cached bundle first and saving that same bundle keeps any entries that
      // saveSession does not overwrite.
      Bundle b = wrapper.mFBTokenCache.load();
      Session.saveSession(wrapper.mFBSession, b);
      wrapper.mFBTokenCache.save(b);
    } else if (response.getError() != null) {
      FacebookRequestError error = response.getError();
      FacebookRequestError.Category errorCategory = error.getCategory();
      switch (errorCategory) {
        // Auth categories map to 406 so the caller can tell reauthorization apart from the generic
        // 407 failure.
        case AUTHENTICATION_RETRY:
        case AUTHENTICATION_REOPEN_SESSION:
          // auth problem - caller should reauthorize
          TrackWrapper.genericLoginCountFail(
              "misocial_me_request:error",
              MiSocial.getInstance().getLoginCallUniqueId(),
              406,
              startCallTime);
          Log.e("FacebookWrapper", "Fb Auth error occurred during getUserInfo:" + errorCategory.toString() + ", requesting reauthorization");
          listener.onError(406, error.getErrorMessage());
          break;
        default:
          // And encountered some other error
          TrackWrapper.genericLoginCountFail(
              "misocial_me_request:error",
              MiSocial.getInstance().getLoginCallUniqueId(),
              407,
              startCallTime);
          listener.onError(407, "Unable to fetch logged in users profile info from FB");
          break;
      }
      // Both error branches return here, so neither reaches the success tracking below.
      return;
    }
    TrackWrapper.genericLoginCountSuccess(
      "misocial_me_request:success",
      MiSocial.getInstance().getLoginCallUniqueId(),
      wrapper.getUserId(),
      startCallTime);
    // Success is signalled with 0, after the tracked user id was read back through getUserId
    // following the setUserId above.
    listener.onRequestComplete(0);
  }
}
