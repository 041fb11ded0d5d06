/*
 * Shows a fixed notice, built from a layout, inside a ZAuthDialog. Its OK button only cancels the
 * dialog, and nothing is reported back to the host.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.meldelix.sdk.wfn.manager.R;

public class ZAuthVerifyAgeInvalidYearDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.zln_auth_dialog_verify_age_invalid_year, null);

        Button button = (Button)view.findViewById(R.id.zauth_dialog_verify_age_invalid_year_button_ok);
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        return new ZAuthDialog(getActivity(), view);
    }

    public void closeDialog() {
        // getDialog is null until onCreateDialog has run, so this is meant to be called from the
        // button once the dialog exists.
        getDialog().cancel();
    }
}
