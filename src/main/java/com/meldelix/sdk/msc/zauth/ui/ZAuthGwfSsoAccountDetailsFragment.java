/*
 * Builds the account-details form from the fragment arguments. When the next button is pressed, it
 * checks the three fields and hands them to the activity. The credentials object under the creds
 * key pre-fills username and email unless the matching invalid flag is set. On next, that object
 * is updated and written back into the same arguments Bundle together with three plain string
 * keys. Whether the gwfsso.from.fb key is present picks which hoist method on ZAuthAccountActivity
 * receives the bundle and the button.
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

import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.wfn.manager.R;

/**
 * The last step of moving a GWF account to WFN: the player confirms or fixes the user name and
 * email that came from GWF ("com.meldelix.wfn.user.creds"), sets a password, and the GWF account
 * is hoisted (with the Facebook account when the flow came from Facebook).
 */
public class ZAuthGwfSsoAccountDetailsFragment extends Fragment {

    /**
     * Host activity; the fragment must be attached to a ZAuthAccountActivity, or the cast in
     * onCreateView throws.
     */
    ZAuthAccountActivity mActivity;
    /**
     * Never null after onCreateView; the click handler writes its results into this same Bundle.
     */
    Bundle mArgs;
    EditText mUsername;
    EditText mEmail;
    EditText mPassword;
    TextView mError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zln_auth_fragment_gwf_sso_account_details, container, false);
        mActivity = (ZAuthAccountActivity) getActivity();
        // With no arguments an empty Bundle is used, so later reads and writes need no null
        // checks.
        mArgs = getArguments() != null ? getArguments() : new Bundle();
        ZAuthUserAccount creds = (ZAuthUserAccount) mArgs.getSerializable("com.meldelix.wfn.user.creds");

        mUsername = (EditText) view.findViewById(R.id.zauth_account_text_username);
        mEmail = (EditText) view.findViewById(R.id.zauth_account_text_email);
        mPassword = (EditText) view.findViewById(R.id.zauth_account_text_pwd);
        mError = (TextView) view.findViewById(R.id.zauth_login_label_error);
        if (creds != null) {
            // getBoolean gives false for a missing key, so the field is filled unless the invalid
            // flag is set true; a name flagged invalid is left blank to be retyped.
            if (!mArgs.getBoolean("com.meldelix.wfn.auth.username.invalid")) {
                mUsername.setText(creds.getUsername());
            }
            if (!mArgs.getBoolean("com.meldelix.wfn.auth.email.invalid")) {
                mEmail.setText(creds.getEmail());
            }
        }

        final Button nextButton = (Button) view.findViewById(R.id.zauth_gwf_sso_details_button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Username and email are trimmed but the password is taken as typed, so spaces in
                // a password count.
                String username = mUsername.getText().toString().trim();
                String email = mEmail.getText().toString().trim();
                String password = mPassword.getText().toString();
                // One error text is shown whichever check fails, e.g. a bad password alone and a
                // bad email alone give the same message.
                if (!ZAuthUtils.isUsernameValid(username) || !ZAuthUtils.isEmailValid(email)
                        || !ZAuthUtils.isPasswordValid(password)) {
                    mError.setText(R.string.zauth_signup_label_error_pwd);
                    mError.setVisibility(View.VISIBLE);
                    return;
                }
                mError.setVisibility(View.GONE);
                // Not re-enabled in this class, so the button stays disabled unless the activity
                // that receives it enables it.
                ZAuthUtils.enableButton(nextButton, false);
                // Read again rather than kept from onCreateView; when absent a new account is
                // made, so the hoist call always gets an account object.
                ZAuthUserAccount account = (ZAuthUserAccount) mArgs.getSerializable("com.meldelix.wfn.user.creds");
                if (account == null) {
                    account = new ZAuthUserAccount();
                }
                account.setUsername(username);
                account.setEmail(email);
                account.setPassword(password);
                mArgs.putSerializable("com.meldelix.wfn.user.creds", account);
                mArgs.putString("com.meldelix.wfn.auth.username", username);
                mArgs.putString("com.meldelix.wfn.auth.email", email);
                mArgs.putString("com.meldelix.wfn.auth.password", password);
                // containsKey tests presence only, so the key's value never matters.
                if (mArgs.containsKey("com.meldelix.wfn.login.source.gwfsso.from.fb")) {
                    mActivity.hoistGwfAccountWithFb(mArgs, nextButton);
                } else {
                    mActivity.hoistGwfAccount(mArgs, nextButton);
                }
            }
        });
        return view;
    }
}
