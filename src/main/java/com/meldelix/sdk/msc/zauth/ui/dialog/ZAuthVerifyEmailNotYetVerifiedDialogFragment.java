/*
 * Tells the user the email address is not yet verified, in a ZAuthDialog built from a layout whose
 * OK button only cancels it. Attaching requires the host activity to implement
 * ZAuthDialogListener; otherwise a ClassCastException naming the activity is thrown.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.meldelix.sdk.wfn.manager.R;

public class ZAuthVerifyEmailNotYetVerifiedDialogFragment extends DialogFragment {
    private ZAuthDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ZAuthDialogListener so we can send events to the host
            mListener = (ZAuthDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement ZAuthDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.zln_auth_dialog_not_yet_verified, null);

        // The single button closes the dialog without passing any result back.
        Button button = (Button)view.findViewById(R.id.zauth_dialog_button_ok);
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        return new ZAuthDialog(getActivity(), view);
    }

    public void closeDialog() {
        // Relies on getDialog being non-null, which holds once onCreateDialog has returned the
        // dialog and it is showing.
        getDialog().cancel();
    }
}
