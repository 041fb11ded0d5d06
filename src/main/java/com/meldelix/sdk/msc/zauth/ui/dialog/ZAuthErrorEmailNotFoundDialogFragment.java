/*
 * Shows an error dialog for an email address with no matching account, with the address in a label
 * and two buttons. The back button only cancels the dialog. The sign-up button cancels it and asks
 * the hosting ZAuthAccountActivity to open the sign-up screen, carrying the address with it. The
 * address comes from setEmail, which must run before onCreateDialog fills the label.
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

public class ZAuthErrorEmailNotFoundDialogFragment extends DialogFragment {
    public ZAuthErrorEmailNotFoundDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Read both when the label is set and later when sign-up is clicked; null if setEmail was not
     * called.
     */
    String mEmail;

    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.zln_auth_dialog_error_email_not_found, null);

        Button buttonBack = (Button) v.findViewById(R.id.zauth_dialog_login_error_button_back);
        buttonBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeDialog();
                    }
                }
        );

        Button buttinSignUp = (Button) v.findViewById(R.id.zauth_dialog_login_error_button_signup);
        buttinSignUp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing first keeps this dialog from staying on top of the sign-up
                        // screen.
                        closeDialog();
                        Bundle args = new Bundle();
                        // Uses the same key as the email-in-use dialog, and the cast below fails
                        // unless the host is a ZAuthAccountActivity.
                        args.putString("com.meldelix.wfn.auth.email", mEmail);
                        ((ZAuthAccountActivity)getActivity()).showSignUp(args);
                    }
                }
        );

        TextView emailLabel = (TextView) v.findViewById(R.id.zauth_dialog_login_error_label_email);
        emailLabel.setText(mEmail);

        return new ZAuthDialog(getActivity(), v);
    }

    public void closeDialog() {
        getDialog().cancel();
    }
}
