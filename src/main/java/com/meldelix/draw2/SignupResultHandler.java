/*
 * Reports the outcome of one signup request. It times the request from construction, logs a count
 * event and a perf event keyed by the request id, and then passes success or error to the auth
 * manager with its pending callback. Facebook and email signups differ only in their labels and in
 * the network id passed on.
 */
package com.meldelix.draw2;

import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

class SignupResultHandler {

  private final long startTimeMillis;
  private final boolean facebookSignup;
  private final int requestId;

  final AuthManager signupFlow;

  SignupResultHandler(AuthManager signupFlow, boolean facebookSignup, int requestId) {
    this.signupFlow = signupFlow;
    this.facebookSignup = facebookSignup;
    this.requestId = requestId;
    // Elapsed time is measured from here, so the handler should be built when the request starts.
    // Example: built at 1000 ms and succeeding at 3500 ms, it logs "2500".
    this.startTimeMillis = System.currentTimeMillis();
  }

  public void onSignupSuccess() {
    AnalyticsTracker.getInstance()
        .logCountEvent(signupFlow.analyticsKey, new String[]{
            signupFlow.getAuthType(),
            "ds2",
            "success",
            "signup_" + (facebookSignup ? "fb" : "meldelix"),
            AppCredentials.SHARED_INSTANCE.getKey(),
            Long.toString(System.currentTimeMillis() - startTimeMillis)}, 1L);

    AnalyticsTracker.getInstance().queuePerfEventById(
        requestId,
        new String[]{"smauth", facebookSignup ? "fb" : "email", "servicesuccess"}
        );

    signupFlow.notifySuccess(
        signupFlow.pendingCallback,
        facebookSignup ? SNID.Facebook : SNID.MeldelixWFN,
        false);
  }

  public void onSignupError(String msg) {

    AnalyticsTracker.getInstance()
        .logCountEvent(signupFlow.analyticsKey, new String[]{
            signupFlow.getAuthType(),
            "ds2",
            "error",
            "signup_" + (facebookSignup ? "fb" : "meldelix"),
            msg,
            Long.toString(System.currentTimeMillis() - startTimeMillis)}, 1L);

    AnalyticsTracker.getInstance().queuePerfEventById(
        requestId,
        new String[]{"smauth", facebookSignup ? "fb" : "email", "servicefailure"}
    );
    // Every failure is passed on as ERROR_UNKNOWN, with msg given for both message texts.
    signupFlow.notifyError(
        signupFlow.pendingCallback,
        null,
        ZAuthClientResponseCode.ERROR_UNKNOWN,
        msg,
        msg);
  }
}
