/*
 * Shows the GWF SSO congratulations layout in a ZAuthDialog with no handlers attached; the host
 * closes it through closeDialog, which cancels the dialog.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.meldelix.sdk.wfn.manager.R;

public class ZAuthGwfSsoCongratsDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ZAuthDialog dialog;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View base = inflater.inflate(R.layout.zauth_dialog_gwf_sso_congrats, null);

        dialog = new ZAuthDialog(getActivity(), base);

        return dialog;
    }

    public void closeDialog()
    {
        getDialog().cancel();
    }
}
