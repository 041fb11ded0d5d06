/*
 * Builds an alert dialog whose message is the email address from the arguments. The positive
 * button asks the ZAuthClient singleton to resend the verification email for the app id from
 * MSCManager. The negative button only dismisses the dialog.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthClient;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.wfn.manager.R;

/**
 * Tells the user that their email address ("email" argument) is not verified yet and offers to
 * send the verification email again.
 */
public class MSCEditProfileUnverifiedEmailDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must carry an "email" string; getArguments() returns null when the
        // fragment was created without arguments.
        final String email = getArguments().getString("email");
        final ZAuthClient client = ZAuthClient.getInstance(getActivity());
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.email_needs_verify)
            .setMessage(email)
            .setPositiveButton(R.string.auth_verify_email_resend_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes on the click and both callbacks are empty, so the user
                    // gets no word on whether the resend worked.
                    client.sendVerificationEmail(MSCManager.getAppId(), email, new ZAuthCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean value) {
                        }

                        @Override
                        public void onError(ZAuthErrors error, String message) {
                        }
                    });
                }
            })
            .setNegativeButton(R.string.auth_verify_email_later, null)
            .create();
    }
}
