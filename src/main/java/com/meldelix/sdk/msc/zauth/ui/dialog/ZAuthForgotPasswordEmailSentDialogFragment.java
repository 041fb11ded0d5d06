/*
 * Confirms that a password-reset email was sent, showing the address given to setEmail before the
 * dialog is created. The email is read only in onCreateDialog, where the page load is also
 * tracked. The back button records its click and cancels the dialog. show swallows
 * IllegalStateException, so calling it after the host has saved state returns without showing the
 * dialog.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.wfn.manager.R;

/**
 * Shows the address a password-reset email was sent to.
 */
public class ZAuthForgotPasswordEmailSentDialogFragment extends DialogFragment
{
    /**
     * Kept only in this field, not in the arguments, and read when the dialog is built.
     */
    private String mEmail;

    public void setEmail(String e)
    {
        mEmail = e;
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // ignore "Can not perform this action after onSaveInstanceState"
        try { super.show(manager, tag); } catch (IllegalStateException e) { }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Runs on each dialog creation, including any re-creation of the fragment.
        MSCManager.getZTrack().forgotPwEmailSentPageLoad();

        View v = getActivity().getLayoutInflater().inflate(R.layout.zln_auth_dialog_forgot_password_email_sent, null);

        Button backButton = (Button)v.findViewById(R.id.zauth_dialog_fp_email_sent_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                MSCManager.getZTrack().forgotPwEmailSentPageClick();
                closeDialog();
            }
        });


        TextView emailLabel = (TextView)v.findViewById(R.id.zauth_dialog_fp_email_sent_label_email);
        emailLabel.setText(mEmail);

        ZAuthDialog dialog = new ZAuthDialog(getActivity(), v);

        return dialog;
    }

    public void closeDialog()
    {
        // Uses cancel, not dismiss, so cancel listeners run too.
        getDialog().cancel();
    }
}
