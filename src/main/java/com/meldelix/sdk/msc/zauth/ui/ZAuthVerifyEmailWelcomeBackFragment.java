/*
 * Greets a returning user by username and asks them to verify their email. The verify button asks
 * the hosting ZAuthAccountActivity to send a verification email to the creds' address; on success
 * it logs an "Ok" click through ZTrack and has the activity show the account-upgrade verify-email
 * screen with the same arguments. The later button opens a dialog that also gets those arguments.
 * A network error shows a tooltip PopupWindow above the welcome heading, placed by a one-shot
 * layout listener from that heading's window position.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthVerifyEmailLaterDialogFragment;
import com.meldelix.sdk.wfn.manager.R;

/**
 * @class ZAuthVerifyEmailWelcomeBackFragment
 * @brief Asks existing user to verify their email
 * 
 */
public class ZAuthVerifyEmailWelcomeBackFragment extends Fragment 
{
	@SuppressWarnings("unused")
	private static final String TAG = ZAuthVerifyEmailWelcomeBackFragment.class.getSimpleName();	

    private Button mVerifyButton;
    private Button mLaterButton;
    private TextView mUnTextView;
    private TextView mWelcomeTxt;
	Bundle mArgs;
	ZAuthUserAccount mCreds;
	PopupWindow mErrPopup;
	View mErrPopupView;
	// y value of pop-up will be adjusted
	int mErrPopupY = 0;

	
	// used in adjusting y value for positioning above "x"
	int mAlertIconY = 0;
	
    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstState) 
    {
        // Inflate the layout for this fragment
        View layout = aInflater.inflate(R.layout.zln_auth_fragment_ask_verify_email, aContainer, false);
    
		mArgs = getArguments();
		
		if(mArgs != null)
		{
			// Creds come from the "com.meldelix.wfn.user.creds" argument; without arguments mCreds
			// stays null and the getUsername call below throws.
			mCreds = (ZAuthUserAccount) mArgs.getSerializable("com.meldelix.wfn.user.creds");
		}
		
		String userString = mCreds.getUsername();
		
		Resources res = getResources();
		
        mWelcomeTxt = (TextView)layout.findViewById(R.id.zauth_std_heading);
        // The username is put into the format string and the result is parsed as HTML, so markup
        // in the resource string is rendered.
        mWelcomeTxt.setText(Html.fromHtml(res.getString(R.string.zauth_email_unverified_label_welcome, userString)));
        
        mVerifyButton = (Button)layout.findViewById(R.id.zauth_email_unverified_button_verify);
        mVerifyButton.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View aView)
            {
            	dismissErrorPopupIfShowing();
            	
            	// The activity is looked up at click time and held in a final local so the
            	// anonymous callback can use it.
            	final ZAuthAccountActivity activity = (ZAuthAccountActivity) getActivity();           	
            	
            	activity.sendVerificationEmail(mCreds.getEmail(), new ZAuthCallback<Boolean>()
            	{       		
            		@Override
		            public void onSuccess(Boolean iResult)
		            {
            			// The click is only recorded once the email was sent successfully.
            			MSCManager.getZTrack().ssoWfnWelcomePageClick("Ok");
            			activity.showAccountUpgradeVerifyEmail(mArgs);
            			
		            }
            		
		            @Override
		            public void onError(ZAuthErrors aErrorCode, String aMessage)
		            {
		            	// Only a network error shows the tooltip; other error codes change nothing
		            	// on screen, and the button is not disabled while the request runs.
		            	if (aErrorCode == ZAuthErrors.NoActiveNetworkError)
		            	{	 
		                    showErrorTooltip(R.string.zauth_label_network_error, R.string.zauth_label_network_error_text);
		                 }
		            }
            	});
            }
        });
 
        mLaterButton = (Button)layout.findViewById(R.id.zauth_email_unverified_button_later);
        mLaterButton.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View aView)
            {
            	showLaterDialog();
            }
        });
        
        TextView tosEula = (TextView) layout.findViewById(R.id.zauth_label_tos);
        ZAuthUtils.setTextViewHTML(getActivity(), tosEula, R.string.zauth_email_unverified_label_tos);
		
        // need to position the error tooltips that show up
		mErrPopupView = aInflater.inflate(R.layout.zauth_tooltip_error, null);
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

				mErrPopupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);					
			}
        	
        });

        ZAuthUtils.addTouchListenerForKeyboardDismissal(getActivity(), null, layout);
        return layout;
        
    }

	@Override
	public void onStart()
	{
		super.onStart();

	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Dismissed on pause so the tooltip does not stay on screen after the fragment leaves the
		// foreground.
		ZAuthUtils.dismissPopupIfShowing(mErrPopup);
	}

	/* EVENT HANDLERS */
	final void showLaterDialog()
	{
		ZAuthVerifyEmailLaterDialogFragment frag = new ZAuthVerifyEmailLaterDialogFragment();
		// The same argument Bundle, creds included, is handed to the later dialog.
		frag.setArguments(mArgs);
		frag.show(getFragmentManager(), "ZAuthVerifyEmailLaterDialogFragment");
	}

	/* ERROR REPORTING */
	
	final void showErrorTooltip(int iTitleId, int iBodyId)
    {
       // Both popup fields are only set in onCreateView, so before that this does nothing.
       if (mErrPopupView != null && mErrPopup != null)
       {
           TextView body = (TextView) mErrPopupView.findViewById(R.id.zauth_error_tooltip_body);
           body.setText(iBodyId);
           
		   int[] loc = new int[2];
		   // The heading's window Y becomes mAlertIconY, the anchor the layout listener subtracts
		   // the popup height from.
		   mWelcomeTxt.getLocationInWindow(loc);
		   // this is the y to position above the welcome heading
           mAlertIconY = loc[1];
           mErrPopup.setAnimationStyle(android.R.style.Animation_Toast);
           ZAuthUtils.showPopupWindowAtLocationInUiThread(getActivity(), mErrPopup, mWelcomeTxt, 0, 5, mErrPopupY);
       }
    }

	final void dismissErrorPopupIfShowing()
	{
		ZAuthUtils.dismissPopupIfShowing(mErrPopup);
	}

}
