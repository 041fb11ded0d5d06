/*
 * Tells the user that an email has no account. The email travels in the fragment arguments, so it
 * survives re-creation, and onCreateDialog reads it. Try again only cancels the dialog. Create
 * cancels it, then asks the host ZAuthAccountActivity to show sign-up with the email. Each button
 * click and the page load is tracked.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.wfn.manager.R;

public class ZAuthGwfSsoEmailDoesntExistDialogFragment extends DialogFragment
{
    /**
     * Copied from the arguments in onCreateDialog, then used by the Create button.
     */
    String mEmail;

    /**
     * The system re-creates the fragment through the no-argument constructor; the email is kept
     * in the arguments, which it restores.
     */
    public ZAuthGwfSsoEmailDoesntExistDialogFragment()
    {
    }

    /**
     * Stores the email under the same key the forgot-password dialog uses in its listener bundles.
     */
    public ZAuthGwfSsoEmailDoesntExistDialogFragment(String email)
    {
        Bundle args = new Bundle();
        args.putString("com.meldelix.wfn.auth.email", email);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ZAuthDialog dialog;
        // Requires arguments, set by the one-argument constructor or by setArguments. Without
        // them, getArguments returns null and this call throws.
        mEmail = getArguments().getString("com.meldelix.wfn.auth.email");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View base = inflater.inflate(R.layout.zln_auth_dialog_gwf_sso_email_doesnt_exist, null);

        Button tryAgainButton = (Button)base.findViewById(R.id.zauth_dialog_gwf_sso_button_try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MSCManager.getZTrack().ssoGwfCreateAccountAlertPageClick("Try_Again");
                closeDialog();
            }
        });

        Button createSizzleButton = (Button)base.findViewById(R.id.zauth_dialog_gwf_sso_button_create);
        createSizzleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MSCManager.getZTrack().ssoGwfCreateAccountAlertPageClick("Create_Acct");
                // The dialog is cancelled before sign-up is shown, so the two never appear
                // together.
                closeDialog();
                Bundle signUpArgs = new Bundle();
                signUpArgs.putString("com.meldelix.wfn.auth.email", mEmail);
                ((ZAuthAccountActivity)getActivity()).showSignUp(signUpArgs);
            }
        });

        dialog = new ZAuthDialog(getActivity(), base);

        // Tracked on each creation, after the click handlers are wired.
        MSCManager.getZTrack().ssoGwfCreateAccountAlertPageLoad();

        return dialog;
    }

    public void closeDialog()
    {
        // cancel rather than dismiss, so cancel listeners also run.
        getDialog().cancel();
    }
}
