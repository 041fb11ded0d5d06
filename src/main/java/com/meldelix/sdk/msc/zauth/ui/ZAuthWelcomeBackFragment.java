/*
 * Inflates the welcome-back screen for an account that still needs completing. It marks the
 * fragment's argument bundle with the incomplete-account flag and fills the username label from
 * that same bundle.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.sdk.wfn.manager.R;

public class ZAuthWelcomeBackFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zln_auth_fragment_welcome_back_complete_account, container, false);
        Bundle args = getArguments();
        // This writes into the bundle returned by getArguments, so any later reader of this
        // fragment's arguments sees the flag. Arguments must have been set before the view is
        // created.
        args.putBoolean("com.meldelix.wfn.acc.incomplete", true);

        TextView userName = (TextView)view.findViewById(R.id.zauth_gwf_username);
        userName.setText(args.getString("com.meldelix.wfn.auth.username"));

        Button button = (Button) view.findViewById(R.id.zauth_wback_button_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }
}
