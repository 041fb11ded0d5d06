/*
 * Builds the sign-in picker and wires each button to one activity entry point: email goes to
 * showEnterEmail, anonymous to loginAnonymously, SSO to autoLoginOrInterrogateAccount and Facebook
 * to loginToFacebook. The email, Facebook and anonymous buttons are registered with the activity
 * before any click can fire. The shared LoginButtonPickerUtil flags decide which of those three
 * appear. The SSO button needs both a fragment argument and the activity's experiment flag.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.util.LoginButtonPickerUtil;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.wfn.manager.R;

/**
 * The first sign-in screen: the ways to sign in that LoginButtonPickerUtil enables (email,
 * Facebook, anonymous), and, for a player coming from GWF single sign-on, signing in with the
 * account last used on the device.
 */
public class ZAuthAccountLoginPickerFragment extends Fragment {

    ZAuthAccountActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zln_auth_fragment_login_picker, container, false);
        mActivity = (ZAuthAccountActivity) getActivity();
        LoginButtonPickerUtil picker = LoginButtonPickerUtil.getSharedInstance(mActivity);

        final Button emailButton = (Button) view.findViewById(R.id.zauth_picker_button_email);
        final Button facebookButton = (Button) view.findViewById(R.id.zauth_picker_button_facebook);
        final Button anonButton = (Button) view.findViewById(R.id.zauth_picker_button_anon);
        final Button ssoButton = (Button) view.findViewById(R.id.zauth_picker_button_sso);
        mActivity.setFacebookAndLoginButtons(facebookButton, emailButton, anonButton);

        emailButton.setVisibility(picker.getEmailLoginEnabled() ? View.VISIBLE : View.GONE);
        facebookButton.setVisibility(picker.getFacebookLoginEnabled() ? View.VISIBLE : View.GONE);
        anonButton.setVisibility(picker.getAnonLoginEnabled() ? View.VISIBLE : View.GONE);
        Bundle args = getArguments();
        // A missing arguments bundle and a missing key both count as false.
        boolean fromGwfSso = args != null && args.getBoolean("com.meldelix.wfn.login.source.gwfsso");
        // Both conditions must hold. For example, the argument set to true with
        // mInShowSSOExperiment false keeps the SSO button hidden.
        ssoButton.setVisibility(fromGwfSso && mActivity.mInShowSSOExperiment ? View.VISIBLE : View.GONE);

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments are read at click time and passed on as they are, possibly null.
                mActivity.showEnterEmail(getArguments());
            }
        });
        anonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous and SSO clicks disable the button and show it as busy before the call,
                // and the button itself is passed to the activity.
                ZAuthUtils.enableButton(anonButton, false);
                ZAuthUtils.showProgressBusy(anonButton);
                mActivity.loginAnonymously(anonButton);
            }
        });
        ssoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZAuthUtils.enableButton(ssoButton, false);
                ZAuthUtils.showProgressBusy(ssoButton);
                mActivity.autoLoginOrInterrogateAccount(ssoButton);
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Facebook button is only disabled here; it gets no busy indicator.
                ZAuthUtils.enableButton(facebookButton, false);
                mActivity.loginToFacebook(new MscResponseListener<String>() {
                    @Override
                    public void onSuccess(MscTaskResult<String> result) {
                        // Any success ends the activity as FACEBOOK_LOGIN_FIRST_TIME; the String
                        // result is not read.
                        mActivity.endActivity(true, ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN_FIRST_TIME,
                            ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", facebookButton, null, null);
                    }

                    @Override
                    public void onError(MscMeldelixError error) {
                        // Only the Facebook button is passed; the other two slots are null.
                        mActivity.hideProgressAndEnableButtons(facebookButton, null, null);
                    }
                });
            }
        });
        return view;
    }
}
