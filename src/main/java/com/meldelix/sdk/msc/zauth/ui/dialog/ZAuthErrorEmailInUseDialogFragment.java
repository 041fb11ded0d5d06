/*
 * Shows an error dialog for an email address that is already in use, with the address in a label
 * and two buttons. The back button only cancels the dialog. The login button cancels it and asks
 * the hosting ZAuthAccountActivity to open the login screen, passing the address along. setEmail
 * must be called before the dialog is created, because the label is filled once in onCreateDialog.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.wfn.manager.R;

public class ZAuthErrorEmailInUseDialogFragment extends DialogFragment {
    public ZAuthErrorEmailInUseDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Read when the label is filled and again when the login button is clicked; it stays null if
     * setEmail was never called.
     */
    String mEmail;
    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null parent is passed because the view is handed whole to ZAuthDialog instead of being
        // attached to a container.
        View v = getActivity().getLayoutInflater().inflate(R.layout.zln_auth_dialog_error_email_in_use, null);

        Button buttonBack = (Button) v.findViewById(R.id.zauth_dialog_signup_error_button_back);
        buttonBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeDialog();
                    }
                }
        );

        Button buttonLogin = (Button) v.findViewById(R.id.zauth_dialog_signup_error_button_login);
        buttonLogin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is cancelled before navigating, so it is gone by the time the
                        // login screen shows.
                        closeDialog();
                        Bundle args = new Bundle();
                        // The address is passed under this key, and the cast below requires the
                        // host activity to be a ZAuthAccountActivity.
                        args.putString("com.meldelix.wfn.auth.email", mEmail);
                        ((ZAuthAccountActivity)getActivity()).showLogin(args);
                    }
                }
        );

        TextView emailLabel = (TextView) v.findViewById(R.id.zauth_dialog_signup_error_label_email);
        emailLabel.setText(mEmail);

        return new ZAuthDialog(getActivity(), v);
    }

    public void closeDialog() {
        // cancel rather than dismiss, so any cancel listener on the dialog also runs.
        getDialog().cancel();
    }
}
