/*
 * Handles the Facebook user-info reply during signup. Both outcomes log a count event with the
 * auth type, the app key and the milliseconds elapsed since construction. Success turns the Graph
 * user into an id and a joined name and hands them to the signup flow's Facebook signup. Failure
 * queues the failure perf event under the request id and reports an unknown-code error to the
 * flow's pending callback.
 */
package com.meldelix.draw2;

import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

/**
 * Callback for the Facebook user-info request in the signup flow. The request id and start time
 * are taken at construction, so the logged duration covers the whole request.
 */
class FacebookSignupUserInfoCallback implements FacebookCallback {

  private final int requestId;
  /**
   * Set at construction, so a callback made at 1000 ms and answered at 1350 ms logs "350".
   */
  private final long startTimeMillis;

  final AuthManager signupFlow;

  FacebookSignupUserInfoCallback(AuthManager signupFlow) {
    this.signupFlow = signupFlow;
    // Taken once per callback object, so each request needs its own callback to get a distinct id.
    requestId = AnalyticsTracker.getInstance().nextEventId();
    startTimeMillis = System.currentTimeMillis();
  }

  @Override
  public void onSuccess(Response response) {

    AnalyticsTracker.getInstance()
        .logCountEvent(signupFlow.analyticsKey, new String[]{
            signupFlow.getAuthType(),
            "fb",
            "success",
            "get_user_info",
            AppCredentials.SHARED_INSTANCE.getKey(),
            Long.toString(System.currentTimeMillis() - startTimeMillis)}, 1L);
    // The Graph response is read as a user only on success. The Facebook id and the joined first
    // and last names feed the account signup.
    GraphUser fbUser = response.getGraphObjectAs(GraphUser.class);
    String nameStr = FacebookManager.joinNameParts(fbUser.getFirstName(), fbUser.getLastName());
    String fbId = fbUser.getId();
    // The same requestId is handed on, so the perf event queued at signup end pairs with this
    // request.
    signupFlow.signupWithFacebook(fbId, nameStr, new SignupResultHandler(signupFlow, true, requestId));
  }

  @Override
  public void onError(Object error) {
    AnalyticsTracker.getInstance()
        .logCountEvent(signupFlow.analyticsKey, new String[]{
            signupFlow.getAuthType(),
            "fb",
            "error",
            "get_user_info",
            AppCredentials.SHARED_INSTANCE.getKey(),
            Long.toString(System.currentTimeMillis() - startTimeMillis)}, 1L);

    // The perf event is queued only on error. On success the pairing event comes later from
    // SignupResultHandler.
    AnalyticsTracker.getInstance().queuePerfEventById(
        requestId,
        new String[]{"smauth", "fb", "servicefailure"}
        );

    String error5Str = LanguageManager.getInstance().getStringById(
        R.string.package_error,
        R.string.key_error_facebook_error_5_message );

    // The second argument is null. The raw error text, or null when error is null, goes along with
    // the localized Facebook error message.
    signupFlow.notifyError(
        signupFlow.pendingCallback,
        null,
        ZAuthClientResponseCode.ERROR_UNKNOWN,
        error != null ? error.toString() : null,
        error5Str
        );
  }
}
