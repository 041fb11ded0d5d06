/*
 * Finishes a login with a gwf token. On success it hands the new token to the activity, shows the
 * normal content, writes the birthday to the profile when one was given and ends the activity as a
 * WFN_LOGIN_WITH_TOKEN success. On a MissingInformation error it parses account details out of the
 * error message and opens the welcome-back screen with them and the token name and value. Every
 * other outcome ends the activity with ERROR_UNKNOWN and the server's message. The token name and
 * value are held only to be passed on.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.widget.Button;

import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * Handles the login-with-token result and, when account details are missing, sends the user to the
 * welcome-back screen with those details.
 */
class ZAuthAccountActivityHoistGwfAccountCallback implements ZAuthCallback<AuthTokenInfo>
{
    final ZAuthAccountActivity activity;

    /**
     * May be null, which skips the profile update.
     */
    final String birthday;

    final Button button;

    final String gwfTokenName;
    final String gwfToken;

    ZAuthAccountActivityHoistGwfAccountCallback(ZAuthAccountActivity activity, String birthday, Button button, String gwfTokenName, String gwfToken)
    {
        this.activity = activity;
        this.birthday = birthday;
        this.button = button;
        this.gwfTokenName = gwfTokenName;
        this.gwfToken = gwfToken;
    }

    @Override
    public void onSuccess(AuthTokenInfo info)
    {
        activity.onLoginSucceed(info.getToken());

        activity.removeSplashScreenAndAddContent();

        // The birthday is optional, so the profile is only updated when one was supplied.
        if(birthday != null)
        {
            // The profile update takes parallel key and value arrays, here the single key birthday
            // with the supplied value.
            ProfilesController.getInstance(activity).updateProfile(info.getZid(), new String[]{"birthday"}, new String[]{birthday});
        }

        activity.endActivity(true, ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "Login with Token Successful",button, null, null);
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        // Only a MissingInformation error can be recovered from; every other error ends the
        // activity with ERROR_UNKNOWN.
        if(error == ZAuthErrors.MissingInformation)
        {
            try
            {
                // The message carries the missing account details as JSON after a '#'
                StringTokenizer tokenizer = new StringTokenizer(msg, "#");

                // The JSON part is only present when the message has at least two '#'-separated
                // tokens. Tokens after the second are ignored.
                if(tokenizer.countTokens() > 1)
                {
                    // Skips the text before the first '#'.
                    tokenizer.nextToken();

                    // For example, msg "x#{"email":"e","username":"u","password":"p"}" yields the
                    // JSON text here. Consecutive '#' count as one delimiter, so "x##{...}" gives
                    // the same result.
                    String joinPoint = tokenizer.nextToken();

                    // A token that is not a JSON object makes the constructor throw JSONException,
                    // which the catch below handles.
                    JSONObject jsonObject = new JSONObject(joinPoint);

                    // getString throws if a key is missing, and the catch below then ends the
                    // activity as an unknown error.
                    String email = jsonObject.getString("email");
                    String username = jsonObject.getString("username");
                    String password = jsonObject.getString("password");

                    // The splash screen is removed first so the welcome-back screen is visible.
                    activity.removeSplashScreenAndAddContent();

                    Bundle args = new Bundle();

                    // The token name and value travel with the details so the welcome-back screen
                    // has the token as well as the account.
                    args.putString("com.meldelix.wfn.auth.gwf.token.name", gwfTokenName);
                    args.putString("com.meldelix.wfn.auth.gwf.token", gwfToken);
                    args.putString("com.meldelix.wfn.auth.email", email);
                    args.putString("com.meldelix.wfn.auth.username", username);
                    args.putString("com.meldelix.wfn.auth.password", password);
                    // The original token login context goes with the arguments so the welcome-back
                    // flow can report against it.
                    args.putSerializable("com.meldelix.wfn.auth.client.context", ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN);

                    activity.showWelcomeBackScreen(args);
                }
                else
                {
                    // Fewer than two tokens, such as a msg with no '#', ends the activity as
                    // ERROR_UNKNOWN with the whole message.
                    activity.endActivity(false, ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, msg, button, null, null);
                }
            }
            catch(Exception e)
            {
                // A null msg also lands here, because the StringTokenizer constructor throws on
                // null.
                activity.endActivity(false, ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, msg, button, null, null);
            }
        }
        else
        {
            activity.endActivity(false, ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, msg, button, null, null);
        }
    }
}
