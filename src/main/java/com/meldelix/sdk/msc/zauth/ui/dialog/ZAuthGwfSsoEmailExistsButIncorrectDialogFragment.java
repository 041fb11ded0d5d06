package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.wfn.manager.R;

/**
 * Tells a GWF single sign-on player that the email they typed belongs to another account: they
 * can try another address or sign in to that account.
 */
public class ZAuthGwfSsoEmailExistsButIncorrectDialogFragment extends DialogFragment
{
    String mEmail;

    /**
     * The system re-creates the fragment through the no-argument constructor; the email is kept
     * in the arguments, which it restores.
     */
    public ZAuthGwfSsoEmailExistsButIncorrectDialogFragment()
    {
    }

    public ZAuthGwfSsoEmailExistsButIncorrectDialogFragment(String email)
    {
        Bundle args = new Bundle();
        args.putString("com.meldelix.wfn.auth.email", email);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        mEmail = getArguments().getString("com.meldelix.wfn.auth.email");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View base = inflater.inflate(R.layout.zln_auth_dialog_gwf_sso_email_exists_but_incorrect, null);

        ((TextView)base.findViewById(R.id.zauth_dialog_gwf_sso_label_email)).setText(mEmail);

        Button tryAgainButton = (Button)base.findViewById(R.id.zauth_dialog_gwf_sso_button_try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MSCManager.getZTrack().ssoGwfSignInAlertPageClick("Try_Again");
                getDialog().cancel();
            }
        });

        Button signInButton = (Button)base.findViewById(R.id.zauth_dialog_gwf_sso_button_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MSCManager.getZTrack().ssoGwfSignInAlertPageClick("Sign_In");
                getDialog().cancel();
                Bundle loginArgs = new Bundle();
                loginArgs.putString("com.meldelix.wfn.auth.email", mEmail);
                ((ZAuthAccountActivity)getActivity()).showLogin(loginArgs);
            }
        });

        MSCManager.getZTrack().ssoGwfSignInAlertPageLoad();

        return new ZAuthDialog(getActivity(), base);
    }
}
