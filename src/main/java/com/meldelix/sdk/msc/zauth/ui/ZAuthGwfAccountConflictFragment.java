/*
 * Lets the user resolve an account conflict by choosing one of two accounts. One button, labelled
 * with the WFN username from the arguments, asks the activity to log in with
 * WFN_LOGIN_WITH_TOKEN_SKIP_PROMPT. The other passes the whole argument bundle to the activity to
 * show the GWF SSO account details.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.wfn.manager.R;

public class ZAuthGwfAccountConflictFragment extends Fragment {
	
	ZAuthAccountActivity mActivity;
	Bundle mArgumentBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set, because onCreateView reads the username from them without a
		// null check.
		mArgumentBundle = getArguments();
		
		mActivity = (ZAuthAccountActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zln_auth_fragment_gwf_account_conflict, null);

		Button chooseWfnButton = (Button) view.findViewById(R.id.zauth_gwf_acct_conflict_choose_wfn);
		
		// set the choose WFN button text with the user's WFN username
		String wfnUsername = mArgumentBundle.getString("com.meldelix.wfn.auth.username");
		// The username is inserted into the button label through the string resource's format
		// argument.
		String wfnButtonText = getResources().getString(R.string.zauth_gwf_acct_conflict_choose_wfn, wfnUsername);
		chooseWfnButton.setText(wfnButtonText);
		
		// set up click listener for WFN login
		chooseWfnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.login(ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN_SKIP_PROMPT);
			}
		});
		
		Button chooseGwfButton = (Button) view.findViewById(R.id.zauth_gwf_acct_conflict_choose_gwf);
		
		// set up click listener for GWF login
		chooseGwfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full argument bundle is passed on unchanged.
				mActivity.showGwfSsoAccountDetails(mArgumentBundle);
			}
		});
		
		return view;
	}
	
}
