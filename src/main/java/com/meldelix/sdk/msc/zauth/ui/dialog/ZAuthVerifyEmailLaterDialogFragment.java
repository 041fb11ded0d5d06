/*
 * Asks the user to confirm putting off email verification. To attach, the host activity must
 * implement ZAuthDialogListener, and for the "later" button it must also be a
 * ZAuthAccountActivity. "Verify now" only cancels the dialog. "Later" records the deferral time in
 * shared preferences and ends the activity with a success code and the client context taken from
 * the arguments.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.meldelix.core.util.Log;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.wfn.manager.R;

import java.util.Date;

public class ZAuthVerifyEmailLaterDialogFragment extends DialogFragment {

    static final String TAG = ZAuthVerifyEmailLaterDialogFragment.class.getSimpleName();

    private ZAuthDialogListener mListener;

    /**
     * Fails at attach time with a ClassCastException naming the activity when it does not
     * implement ZAuthDialogListener.
     */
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
        View view = inflater.inflate(R.layout.zln_auth_dialog_verify_later_confirm, null);

        Button button = (Button)view.findViewById(R.id.zauth_dialog_button_verify_now);
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();

            }
        });

        button = (Button)view.findViewById(R.id.zauth_dialog_button_verify_later);
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled first; getActivity is still used afterwards for the
                // preferences and to end the host.
                closeDialog();
                ZAuthConstants.ZAuthClientContext clientCtx = null;
                // Arguments are optional; with none, or with a value that fails the cast (which is
                // logged), clientCtx stays null and is passed on as is.
                Bundle args = getArguments();
                if (args != null) {
                    try {
                        clientCtx = (ZAuthConstants.ZAuthClientContext)args.getSerializable("com.meldelix.wfn.auth.client.context");
                    } catch (Exception ex) {
                        Log.e(TAG, "Failed to retrieve the arguments", ex);
                    }
                }

                // Mode 0 is MODE_PRIVATE; the check time is wall-clock milliseconds since the
                // epoch, stored with a flag set to true, and apply writes both in the background.
                SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("msc_shared_preferences", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("user.ev.check.time", new Date().getTime());
                editor.putBoolean("user.ev.check", true);
                editor.apply();

                ((ZAuthAccountActivity) getActivity()).endActivity(true, clientCtx, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null, null, null);
            }
        });
        return new ZAuthDialog(getActivity(), view);
    }

    public void closeDialog() {
        getDialog().cancel();
    }
}
