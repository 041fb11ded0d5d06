/*
 * Collects an email address, checks it on every edit, and on "next" asks the hosting
 * ZAuthAccountActivity whether the address is free, then routes to the sign up or login screen. A
 * text watcher disables the connect button on each change, and checkEmail turns it back on only
 * for a valid address. Error tooltips use a popup whose vertical position is worked out by a
 * one-shot layout listener from the y coordinate that showErrorTooltip records for the email
 * field. Analytics calls take a separate branch whenever the activity's taxonomy path is
 * "msc_upgrade". Any activity hosting this fragment must be a ZAuthAccountActivity, because
 * getActivity is cast to it.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.wfn.manager.R;

/** 
 * Screen that takes the user's email address. Depending on whether the email is already
 * registered, the activity is asked to show the sign up or the login screen.
 */
public class ZAuthEnterEmailFragment extends Fragment {

	private static final String TAG = "ZAuthEnterEmailFragment";
		
	ZAuthAccountActivity mActivity;
	EditText mEmail;
	Button mButton;
	private Button mButtonLater;
	/**
	 * The layout listener sets mErrPopupY to mAlertIconY minus the popup height, so the tooltip
	 * sits just above the email field; e.g. a field top of 400 and a popup height of 120 give 280.
	 */
	int mErrPopupY = 0;
	int mAlertIconY = 0;
	View mErrPopupView;
	PopupWindow mErrPopup;
	private View mView;
	private Drawable mEmailBGDrawable;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate the layout for this fragment
		mView = inflater.inflate(R.layout.zln_auth_fragment_login_enter_email, container, false);
		
		// Throws ClassCastException if the hosting activity is not a ZAuthAccountActivity.
		mActivity = (ZAuthAccountActivity)getActivity();	
	
		
		mEmail = (EditText)mView.findViewById(R.id.zauth_account_text_email);
		mEmail.addTextChangedListener(mTextFieldWatcher);
		mEmailBGDrawable = mEmail.getBackground();
		
		mButton = (Button)mView.findViewById(R.id.zauth_enter_email_button_connect);
		mButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View aView) 
			{
				if ("msc_upgrade".equals(((ZAuthAccountActivity) getActivity()).getTaxonomyPath())) {
					MSCManager.getZTrack().mscUpgradePageClick("next");
				} else {
					MSCManager.getZTrack().emailScreenPageClick("next");
				}
				// The button is disabled right away so a second tap cannot start another lookup
				// before getInfo shows its busy state.
				mButton.setEnabled(false);
				getInfo();
			}
		});
		
		mButtonLater = (Button)mView.findViewById(R.id.zauth_enter_email_button_later);
		Bundle argumentBundle = getArguments();
		if (argumentBundle != null) {
			
			// Only FACEBOOK_UPGRADE shows the "later" button; any other value, including null,
			// hides it.
			final ZAuthConstants.ZAuthClientContext clientContext = (ZAuthConstants.ZAuthClientContext) argumentBundle.getSerializable("com.meldelix.wfn.auth.client.context");
			
			
			if (clientContext == ZAuthConstants.ZAuthClientContext.FACEBOOK_UPGRADE) {
				mButtonLater.setVisibility(View.VISIBLE);
				mButtonLater.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { 
						MSCManager.getZTrack().mscUpgradePageClick("later");
						// The current time in milliseconds goes into the private
						// "msc_shared_preferences" file; apply writes it in the background without
						// blocking the click.
						SharedPreferences.Editor preferences = getActivity().getApplicationContext().getSharedPreferences("msc_shared_preferences", Context.MODE_PRIVATE).edit();
						
						// save off the timestamp of check for the later button pressed state
						preferences.putLong("user.ffo.check.time", new Date().getTime());
						preferences.apply();
	
						// end the activity
						mActivity.endActivity(false, clientContext, ZAuthConstants.ZAuthClientResponseCode.ERROR_USER_ABORTED, "", null, null, null);
					}
				});
			
				// override the default email screen description
				TextView description = ((TextView)mView.findViewById(R.id.zauth_std_subheading));
				description.setText(getResources().getText(R.string.zauth_enter_email_label_inst_text2));
			} else {
				mButtonLater.setVisibility(View.GONE);
			}
			
			// The usecase is reported only on the msc_upgrade path, and a missing value is sent as
			// "unspecified_usecase".
			String usecase = argumentBundle.getString("com.meldelix.wfn.msc_upgrade.usecase");
			if ("msc_upgrade".equals(((ZAuthAccountActivity) getActivity()).getTaxonomyPath())) {
				if (usecase == null) {
					usecase = "unspecified_usecase";
				}
				MSCManager.getZTrack().mscUpgradeApiUsecaseReturn(usecase);
			}
			
	
		} else {
			// With no arguments, there is no "later" button and no usecase is reported.
			mButtonLater.setVisibility(View.GONE);
		}
		
		
		//### create a floating error popup to display errors for various fields
		mErrPopupView = inflater.inflate(R.layout.zauth_tooltip_error, null);
		
		mErrPopup = new PopupWindow(mErrPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		//listener to determine the y location of the popup once the layout has been rendered
		mErrPopupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mErrPopupY = mAlertIconY - mErrPopupView.getHeight();
				// Drawing at x 5 with width minus 10 leaves a 5 pixel margin on each side and
				// lifts the popup 5 more; with the earlier example it moves to y 275. A height of
				// -1 keeps the current height.
				mErrPopup.update(5, mErrPopupY - 5, mErrPopupView.getWidth() - 10, -1);
				// The listener is removed after its first run, so the position is computed only
				// once.
				mErrPopupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		
		ZAuthUtils.addTouchListenerForKeyboardDismissal(getActivity(), null, mView);
		
		return mView;
	}

	public void onStart() {
		super.onStart();

		// Runs every time the fragment starts, so returning to this screen logs another page load.
		if ("msc_upgrade".equals(((ZAuthAccountActivity) getActivity()).getTaxonomyPath())) {
			
			MSCManager.getZTrack().mscUpgradePageLoad();
		} else {
			MSCManager.getZTrack().emailScreenPageLoad();
		}
	}
	
	public void onPause() {
		super.onPause();
		// Closes any open tooltip so it does not stay on screen while the fragment is paused.
		ZAuthUtils.dismissPopupIfShowing(mErrPopup);
	}
	
	/*
	 * Checks whether the entered email is available and moves on to sign up or login.
	 */
	final void getInfo() {
		
		// Read once before the async call, so the callback uses the path as it was when the user
		// tapped.
		final boolean isMscUpgrade = "msc_upgrade".equals(ZAuthEnterEmailFragment.this.mActivity.getTaxonomyPath());
		
		dismissErrorPopupIfShowing();
		
		ZAuthUtils.enableButton(mButton, false);
		ZAuthUtils.showProgressBusy(mButton);
		
		final String email = mEmail.getText().toString();
		final Bundle args = new Bundle();
		args.putString("com.meldelix.wfn.auth.email", email);
		
		mActivity.isEmailAvailable(email, new ZAuthCallback<Boolean> () {


			public void onSuccess(Boolean result) {
				// Restoring the button is posted to the button's UI thread, whichever thread
				// delivers the callback.
				mButton.post(new Runnable() {
					public void run() {
						ZAuthUtils.enableButton(mButton, true);
						ZAuthUtils.hideProgressBusy(mButton);
					}
				});
				
				// true means no account uses the email, so sign up is shown; false leads to login.
				// Both screens receive the email in args. On the msc_upgrade path the taxonomy
				// path is left as it is.
				if (result) { // if email is available to sign up 
					if (!isMscUpgrade) {
						mActivity.setTaxonomyPath("sign_up");
					}
					mActivity.showSignUp(args);
					MSCManager.getZTrack().emailScreenReturnSuccess(false, null, email);
				} else { // if email is associated to existing account
					MSCManager.getZTrack().emailScreenReturnSuccess(true, null, email);
					if (!isMscUpgrade) {
						mActivity.setTaxonomyPath("login");
					}
					mActivity.showLogin(args);
				}
			}
			
			
			public void onError(ZAuthErrors error, String errorMessage) {
				Log.d(TAG, "Error getting email status: " + email);
				mButton.post(new Runnable() {
					public void run() {
						ZAuthUtils.enableButton(mButton, true);
						ZAuthUtils.hideProgressBusy(mButton);
					}
				});
				
				// Only a network error shows a tooltip; any other error just restores the button
				// with no message.
				if (error == ZAuthErrors.NoActiveNetworkError) {
					showErrorTooltip(R.string.zauth_label_network_error, R.string.zauth_label_network_error_text);
				}
			}
				
		});
		
	}
	
	
	final void dismissErrorPopupIfShowing() {
		ZAuthUtils.dismissPopupIfShowing(mErrPopup);
	}
	
	
	//## show popup with issue that needs to be fixed before continue
	final void showErrorTooltip(final int titleId, final int textId) {
		Log.d(TAG, "Showing error popup");

		if (mErrPopupView == null || mErrPopup == null) 
			return;
		
		TextView textView = (TextView)mErrPopupView.findViewById(R.id.zauth_error_tooltip_body);
		textView.setText(textId);
		
		//## get and save the icon y coord
		int[] coords = new int[2];
		mEmail.getLocationInWindow(coords);
		// coords[1] is the field's y position in the window, which the layout listener uses to
		// place the popup.
		mAlertIconY = coords[1];
		
		mErrPopup.setAnimationStyle(android.R.style.Animation_Toast);
		
		// Uses the mErrPopupY from the latest layout pass.
		ZAuthUtils.showPopupWindowAtLocationInUiThread(getActivity(), mErrPopup, mEmail, Gravity.NO_GRAVITY, 5, mErrPopupY);
	}
	
	
	
	private TextWatcher mTextFieldWatcher = new TextWatcher() {

		public void afterTextChanged(Editable arg0)
		{
			//## need to disable the button here and still allow calls below to enable
			ZAuthUtils.enableButton(mButton, false);
			
			checkEmail();
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//## dismiss any error showing if editing is underway			
			if (mEmail != null && s.length() == 0) {
				mEmail.setTextColor(getResources().getColor(R.color.input_text_color));
			}
			
			dismissErrorPopupIfShowing();
		}
		
		
		public void onTextChanged(CharSequence s, int start, int count, int after) {
		}
	
	};



	/**
	 * An invalid address is marked with the default error style and keeps the button disabled; a
	 * valid one clears the error style and enables the button.
	 */
	final void checkEmail() {
		
		String emailText = mEmail.getText().toString();
		boolean isEmailValid = ZAuthUtils.isEmailValid(emailText);
		
		if (!isEmailValid) {
			
			//## mark the input as invalid
			ZAuthUtils.activateDefaultError(mActivity, mEmail, true);
			
			mButton.setEnabled(false);
			
		} else {
			
			ZAuthUtils.activateDefaultError(mActivity, mEmail, false);
			
			mButton.setEnabled(true);
		}
	}
	
	


}
