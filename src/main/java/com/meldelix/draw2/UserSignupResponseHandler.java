/*
 * Handles the server's answer to a signup request. On success it stores the credentials for the
 * network used, caches the returned user, marks the profile as a new signup when the server
 * created the account, and then calls the result handler's success path. On failure it builds a
 * localized error body from per-code message and details strings, falls back to generic texts when
 * they are missing, and passes the body to the result handler's error path.
 */
package com.meldelix.draw2;

import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.Error;
import com.meldelix.draw2.net.UserService.SingleUserResponse;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class UserSignupResponseHandler extends APIClientResponseHandler<SingleUserResponse> {

  private final boolean facebookSignup;
  private final SignupResultHandler callback;

  final AuthManager signupFlow;

  UserSignupResponseHandler(AuthManager signupFlow, boolean facebookSignup, SignupResultHandler callback) {
    super(SingleUserResponse.class);
    this.signupFlow = signupFlow;
    this.facebookSignup = facebookSignup;
    this.callback = callback;
  }

  @Override
  public void onSuccess(SingleUserResponse response, Map<String, String> requestParameters) {
    handleResponse(response, requestParameters);
  }

  public void handleResponse(SingleUserResponse response, Map<String, String> requestParameters) {
    SMUserCacheModel userModel = SomethingApplication.getDataManager().getUserCacheModel();
    boolean isNewCreated = response.created;
    SMUserVO curUser = response.user;
    // The signed-up user's credentials: the sign-in id and token it signed up with, and its user id.
    UserSession session = UserSessionManager.getInstance(SomethingApplication.getAppContext()).getSession(facebookSignup ? SocialUtil.SNID.Facebook : SocialUtil.SNID.MeldelixWFN);
    if (facebookSignup) {
      AppCredentials.SHARED_INSTANCE.setZAuthFacebook(session.mUserId, session.mToken, curUser.getUserId());
    } else {
      AppCredentials.SHARED_INSTANCE.setZAuthEmail(curUser.getUserId(), session.mToken, curUser.getUserId());
    }
    // Credentials must be set before this point, because the Facebook id is read back from them
    // here and the profile lookup below uses their user id.
    if (facebookSignup) {
      curUser.setFbId(AppCredentials.SHARED_INSTANCE.getKey());
    }
    userModel.addOrUpdateUser(curUser);
    // The cached user is written locally right after it is added or updated.
    userModel.syncLocal();
    SomethingApplication.getDataManager().getProfileModel(AppCredentials.SHARED_INSTANCE.getUserId()).setIsNewSignup(isNewCreated);
    SocialPushNotificationManager.getInstance().setCanSendInstall(isNewCreated);

    // Success is reported only after the credentials, the cached user and the profile flag are
    // stored.
    callback.onSignupSuccess();
  }

  @Override
  public void onFailure(Error err, String errMsg) {
    String message = null;
    // A null error uses code 1. For example, code 409 looks up "USERSERVICE_ERROR_409_MESSAGE".
    String key = String.format(Locale.ENGLISH, "USERSERVICE_ERROR_%d_MESSAGE", err != null ? err.getCode() : 1);
    message = LanguageManager.getInstance().getLocalizedString("Error", key);
    // A lookup that returns its own key, compared case-insensitively, counts as missing, so the
    // generic unexpected-error text is used.
    if (message == null || message.equalsIgnoreCase(key)) {
      message = LanguageManager.getInstance().getStringById(
          R.string.package_error,
          R.string.key_error_userservice_error_unexpected_message );
    }
    String codeDesc = null;

    key = String.format(Locale.ENGLISH, "USERSERVICE_ERROR_%d_DETAILS", err != null ? err.getCode() : 1);
    codeDesc = LanguageManager.getInstance().getLocalizedString("Error", key);

    if (codeDesc == null || codeDesc.equalsIgnoreCase(key)) {
      // Without a details string, the error's own localized message is used, or the chosen message
      // when there is no error at all.
      codeDesc = err != null ? err.getLocalizedMessage() : message;
    }

    HashMap<String, Object> replacements = new HashMap<String, Object>(2);
    replacements.put("error", message);
    replacements.put("details", codeDesc);
    // The body template's error and details placeholders receive the two texts chosen above.
    String msg = LanguageManager.getInstance().getFormattedStringById(
        R.string.package_error,
        R.string.key_error_login_failure_userservice_body,
        replacements);
    callback.onSignupError(msg);
  }

}
