/*
 * Email-and-password sign-in screen. onCreateView binds the fields, pre-fills the email from the
 * arguments and wires the login and forgot-password links. A login click first validates the input
 * locally, then disables the button and hands the credentials to the activity's doLogin. The
 * callback records the outcome with the tracker. On success it either continues to the
 * email-verification check or ends the activity; on failure it re-enables the button and shows an
 * error. mActivity and the views are set only in onCreateView, so login and showError rely on it
 * having run.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthForgotPasswordDialogFragment;
import com.meldelix.sdk.wfn.manager.R;

/**
 * Signs in with an email address ("com.meldelix.wfn.auth.email" argument) and password.
 */
public class ZAuthAccountLoginFragment extends Fragment {

    ZAuthAccountActivity mActivity;
    EditText mEmail;
    EditText mPassword;
    TextView mError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zln_auth_fragment_login, container, false);
        mActivity = (ZAuthAccountActivity) getActivity();
        mEmail = (EditText) view.findViewById(R.id.zauth_account_text_email);
        mPassword = (EditText) view.findViewById(R.id.zauth_account_text_pwd);
        mError = (TextView) view.findViewById(R.id.zauth_login_label_error);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives a null string, which leaves the field empty.
            mEmail.setText(args.getString("com.meldelix.wfn.auth.email"));
        }

        final Button loginButton = (Button) view.findViewById(R.id.zauth_login_button_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is not, so leading or trailing spaces
                // count as part of the password.
                String email = mEmail.getText().toString().trim();
                String password = mPassword.getText().toString();
                // The previous error is hidden first, so only the newest result is shown.
                mError.setVisibility(View.GONE);
                // An invalid address and an empty password show the same message, and neither
                // sends a request.
                if (!ZAuthUtils.isEmailValid(email) || password.isEmpty()) {
                    showError(R.string.auth_login_error_msg);
                    return;
                }
                // Disabled to block a second submission. In this fragment only the error path
                // re-enables it; on success the button is handed to endActivity.
                ZAuthUtils.enableButton(loginButton, false);
                login(email, password, loginButton);
            }
        });
        view.findViewById(R.id.zauth_login_link_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ZAuthForgotPasswordDialogFragment().show(getFragmentManager(), "ZAuthForgotPasswordDialogFragment");
            }
        });
        return view;
    }

    final void login(String email, String password, final Button loginButton) {
        mActivity.doLogin(email, password, new ZAuthCallback<AuthAccountInfo>() {
            @Override
            public void onSuccess(AuthAccountInfo info) {
                // The last argument is true only when the taxonomy path equals "msc_upgrade".
                MSCManager.getZTrack().loginReturn(true, mActivity.getTaxonomyPath(), null, "msc_upgrade".equals(mActivity.getTaxonomyPath()));
                // When account info came back, the flow goes on to checkIfEmailIsVerified under
                // WFN_LOGIN. A null info counts as a finished login.
                if (info != null) {
                    mActivity.checkIfEmailIsVerified(ZAuthConstants.ZAuthClientContext.WFN_LOGIN, info, false);
                } else {
                    mActivity.endActivity(true, ZAuthConstants.ZAuthClientContext.WFN_LOGIN,
                        ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", loginButton, null, null);
                }
            }

            @Override
            public void onError(final ZAuthErrors error, String message) {
                MSCManager.getZTrack().loginReturn(false, mActivity.getTaxonomyPath(), message, "msc_upgrade".equals(mActivity.getTaxonomyPath()));
                // Posting to the button puts the re-enable and the error text on the UI thread.
                loginButton.post(new Runnable() {
                    @Override
                    public void run() {
                        ZAuthUtils.enableButton(loginButton, true);
                        // A missing network gets its own message; every other error shows the
                        // generic login message.
                        showError(error == ZAuthErrors.NoActiveNetworkError ? R.string.zauth_label_network_error_text
                            : R.string.auth_login_error_msg);
                    }
                });
            }
        });
    }

    final void showError(int messageId) {
        mError.setText(messageId);
        mError.setVisibility(View.VISIBLE);
    }
}
