/*
 * Shows the address a user must verify, with a button that asks the hosting ZAuthAccountActivity
 * whether the account is now verified and a button that opens a resend/change-email dialog. The
 * creds and the client context come from the fragment's argument Bundle. A verified result ends
 * the activity with SUCCESS and that context; an unverified result or most errors open a
 * not-yet-verified dialog instead. The fragment is also the dialog listener: a positive response
 * with a different email replaces the shown address and records it in the creds' other emails. A
 * network error shows a tooltip PopupWindow placed above the email text.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthDialogListener;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthResendChangeEmailDialogFragment;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthVerifyEmailLaterDialogFragment;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthVerifyEmailNotYetVerifiedDialogFragment;
import com.meldelix.sdk.wfn.manager.R;

/**
 * @class ZAuthVerifyEmailFragment
 * @brief Fragment asking the user to confirm that their email is verified
 */
public class ZAuthVerifyEmailFragment extends Fragment implements ZAuthDialogListener
{
	/**
	 * Root view, also used to post button and text updates from callbacks onto the UI thread.
	 */
	View mView;
	
	TextView mEmailTextView;
	/**
	 * Cast in onCreateView, so the host activity must be a ZAuthAccountActivity or a
	 * ClassCastException is thrown there.
	 */
	ZAuthAccountActivity mActivity;
	Button mButtonOkVerified;
    private Button mButtonResendChangeEmail;
	Bundle mArgs;
	ZAuthUserAccount mCreds;
	PopupWindow mErrPopup;
	View mErrPopupView;
	// y value of pop-up will be adjusted
	int mErrPopupY = 0;
	
	/**
	 * Starts as the creds email and is replaced when the dialog returns a different address; it
	 * goes to the resend dialog next to the original creds email.
	 */
	String mEmailToShow;
    private TextView mLaterLink;
    
	// used in adjusting y value for positioning above "x"
	int mAlertIconY = 0;

	
    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstState) 
    {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = aInflater.inflate(R.layout.zln_auth_fragment_in_verify_email, aContainer, false);
		mActivity = (ZAuthAccountActivity) getActivity();
		mArgs = getArguments();
		
		if(mArgs != null)
		{
			// The creds come from the "com.meldelix.wfn.user.creds" argument; when arguments are
			// missing mCreds stays null and the getEmail call below throws.
			mCreds = (ZAuthUserAccount) mArgs.getSerializable("com.meldelix.wfn.user.creds");
			mEmailToShow = mCreds.getEmail();
			
		}
		
		mEmailTextView = (TextView) mView.findViewById(R.id.zauth_verify_email_text_email);
		mEmailTextView.setText(mCreds.getEmail());

		mButtonOkVerified = (Button) mView.findViewById(R.id.zauth_verify_email_button_ok_verified);
		mButtonOkVerified.setOnClickListener(new OnClickListener() 
		{
		    @Override
		    public void onClick(View aView)
		    {
		    	checkIfEmailVerified();
		    }
		});
		
        mButtonResendChangeEmail = (Button)mView.findViewById(R.id.zauth_verify_email_button_resend_change);
        mButtonResendChangeEmail.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View aView)
            {
                showResendChangeEmailDialog();
            }
        });
        
        // need to position the error tooltips that show up
		mErrPopupView = aInflater.inflate(R.layout.zauth_tooltip_error, null);
        // One popup per created view, reused by every showErrorTooltip call.
        mErrPopup = new PopupWindow(mErrPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // so that popup width will wrap to our parent
        mErrPopupView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
        {

			@Override
			public void onGlobalLayout()
			{
				mErrPopupY = mAlertIconY - mErrPopupView.getHeight();

		        // -1 keeps the current height
		        mErrPopup.update(5, mErrPopupY - 5, mErrPopupView.getWidth() - 10, -1);

				// The listener removes itself, so it runs once per created view and later shows
				// reuse the stored mErrPopupY.
				mErrPopupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);					
			}
        	
        });
        
        ZAuthUtils.addTouchListenerForKeyboardDismissal(getActivity(), null, mView);
        return mView;
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Dismissed on pause so the tooltip is not left showing once the fragment leaves the
		// foreground.
		ZAuthUtils.dismissPopupIfShowing(mErrPopup);
	}	
	
	final void checkIfEmailVerified()
	{
		dismissErrorPopupIfShowing();
		
		// this check is done in the activity
		ZAuthUtils.enableButton(mButtonOkVerified, false);
		ZAuthUtils.showProgressBusy(mButtonOkVerified);
		mActivity.isEmailVerified(new ZAuthCallback<AuthAccountInfo>()
		{
			@Override
			public void onSuccess(AuthAccountInfo iAccountInfo)
			{
				// On the verified path the button is never restored, because the activity is being
				// ended.
				if (iAccountInfo.isVerified())
				{
					// get the client context back
					ZAuthClientContext context = (ZAuthClientContext) mArgs.getSerializable("com.meldelix.wfn.auth.client.context");
					mActivity.endActivity(true, context, ZAuthClientResponseCode.SUCCESS, "", mButtonOkVerified, null, null);						
				}
				else
				{
					// not verified yet, show not verified dialog and let user try again
					
			    	// restore to enabled, non busy
					mView.post(new Runnable()
					{
						@Override
						public void run()
						{
					    	ZAuthUtils.enableButton(mButtonOkVerified, true);
					    	ZAuthUtils.hideProgressBusy(mButtonOkVerified);						
						}					
					});
					showNotVerifiedYetDialog(); 
				}
			}
	
			@Override
			public void onError(ZAuthErrors aErrorCode, String aMessage)
			{
		    	// restore to enabled, non busy
				mView.post(new Runnable()
				{
					@Override
					public void run()
					{
				    	ZAuthUtils.enableButton(mButtonOkVerified, true);
				    	ZAuthUtils.hideProgressBusy(mButtonOkVerified);						
					}					
				});

				// Only NoActiveNetworkError shows the tooltip; every other error code is handled
				// like an unverified result.
				if (aErrorCode == ZAuthErrors.NoActiveNetworkError)
				{
					showErrorTooltip(R.string.zauth_label_network_error, R.string.zauth_label_network_error_text);
				}
				else
				{
					// anything else, let's just assume the email isn't verified, and ask them to try again
					showNotVerifiedYetDialog(); 
				}
				
			}
		});
	}
	
	
	private void showLaterDialog()
	{
		ZAuthVerifyEmailLaterDialogFragment frag = new ZAuthVerifyEmailLaterDialogFragment();
		// The later dialog gets the same argument Bundle, creds and client context included.
		frag.setArguments(mArgs);
		frag.show(getFragmentManager(), "ZAuthVerifyEmailLaterDialogFragment");
	}
	
	final void showNotVerifiedYetDialog()
	{
		ZAuthVerifyEmailNotYetVerifiedDialogFragment frag = new ZAuthVerifyEmailNotYetVerifiedDialogFragment();
		frag.show(getFragmentManager(), "ZAuthVerifyEmailNotYetVerifiedDialogFragment");		
	}
	
	/* EVENT HANDLERS */
	
	final void showResendChangeEmailDialog()
	{
		// Passing this as the listener routes the dialog's result to onDialogPositiveClick and
		// onDialogNegativeClick.
		ZAuthResendChangeEmailDialogFragment frag = new ZAuthResendChangeEmailDialogFragment(this, mEmailToShow, mCreds.getEmail(), mCreds.getOtherEmails());
		frag.show(getFragmentManager(), "ZAuthResendChangeEmailDialogFragment");		
	}
	
	final void showErrorTooltip(int iTitleId, int iBodyId)
    {
       // Both popup fields are set in onCreateView, so before the view exists this does nothing.
       if (mErrPopupView != null && mErrPopup != null)
       {
           TextView body = (TextView) mErrPopupView.findViewById(R.id.zauth_error_tooltip_body);
           body.setText(iBodyId);
           
		   int[] loc = new int[2];
		   // The email text's window Y becomes mAlertIconY, the anchor the layout listener
		   // subtracts the popup height from.
		   mEmailTextView.getLocationInWindow(loc);
		   // this is the y to position above the email text
           mAlertIconY = loc[1];
           mErrPopup.setAnimationStyle(android.R.style.Animation_Toast);
           ZAuthUtils.showPopupWindowAtLocationInUiThread(getActivity(), mErrPopup, mEmailTextView, 0, 5, mErrPopupY);
       }
    }
	
	private void dismissErrorPopupIfShowing()
	{
		ZAuthUtils.dismissPopupIfShowing(mErrPopup);
	}

	@Override
	public void onDialogPositiveClick(DialogFragment aDialog, Bundle aResponse)
	{
		// Compares the returned address with the one now shown; an equal address changes nothing.
		String curEmail = (String) mEmailTextView.getText();
		final String newEmail = aResponse.getString("com.meldelix.wfn.auth.email");
		
		if (!newEmail.equals(curEmail))
		{
			mView.post(new Runnable()
			{

				@Override
				public void run()
				{
					mEmailToShow = newEmail;
					mEmailTextView.setText(mEmailToShow);
					// The contains check keeps a repeated address from being added to the other
					// emails twice.
					if (!mCreds.getOtherEmails().contains(newEmail))
					{
						mCreds.addOtherEmail(mEmailToShow);
					}		
				}
			});
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment aDialog, Bundle aResponse)
	{
		// do nothing
	}
}
