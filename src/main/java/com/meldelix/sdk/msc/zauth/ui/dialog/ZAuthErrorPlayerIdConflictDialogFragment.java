/*
 * Shows a player id conflict error with a single OK button, which cancels the dialog and then
 * reports a positive click to a ZAuthDialogListener. The listener is either passed to the
 * constructor or, when the fragment was built without one, taken in onCreateDialog from the
 * hosting activity if that activity implements the interface. With no listener found, OK only
 * closes the dialog.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.meldelix.sdk.wfn.manager.R;

public class ZAuthErrorPlayerIdConflictDialogFragment extends DialogFragment {
    ZAuthDialogListener mListener;

    /**
     * The framework recreates fragments through the no-argument constructor; in that case the
     * listener is taken from the hosting activity when it implements ZAuthDialogListener.
     */
    public ZAuthErrorPlayerIdConflictDialogFragment() {
    }

    public ZAuthErrorPlayerIdConflictDialogFragment(ZAuthDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The constructor's listener is kept when present; the activity is used only as a
        // fallback.
        if (mListener == null && getActivity() instanceof ZAuthDialogListener) {
            mListener = (ZAuthDialogListener) getActivity();
        }
        View v = getActivity().getLayoutInflater().inflate(R.layout.zln_auth_dialog_error_player_id_conflict, null);

        Button buttonOk = (Button) v.findViewById(R.id.zauth_dialog_player_id_conflict_error_button_ok);
        buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeDialog();
                        if (mListener != null) {
                            // The second argument is always null here.
                            mListener.onDialogPositiveClick(
                                    ZAuthErrorPlayerIdConflictDialogFragment.this,
                                    null);
                        }
                    }
                }
        );

        return new ZAuthDialog(getActivity(), v);
    }

    public void closeDialog() {
        getDialog().cancel();
    }
}
