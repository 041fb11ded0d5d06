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
     * The framework recreates fragments through a no-argument constructor, which this class lacks,
     * so recreation cannot restore the listener.
     */
    public ZAuthErrorPlayerIdConflictDialogFragment(ZAuthDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.zln_auth_dialog_error_player_id_conflict, null);

        Button buttonOk = (Button) v.findViewById(R.id.zauth_dialog_player_id_conflict_error_button_ok);
        buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancels before notifying the listener; null is passed as the second
                        // argument because there is no data to report.
                        closeDialog();
                        mListener.onDialogPositiveClick(
                                ZAuthErrorPlayerIdConflictDialogFragment.this,
                                null);
                    }
                }
        );

        return new ZAuthDialog(getActivity(), v);
    }

    public void closeDialog() {
        getDialog().cancel();
    }
}
