/*
 * Runs a signup form with email, username, password and an optional birthdate field, plus two
 * error popups anchored to the username and email fields. onCreateView wires each field to its
 * listener classes and reads the age verification experiment value into mCheckForBirthdate and
 * mInBirthdateExperiment. When the create button is tapped, processData uses those two flags to
 * choose between checking an inline birthdate, opening the birthdate picker, or sending straight
 * away. The picker reports back through onDialogPositiveClick, which stores mCurrentDate for the
 * age check and for sendData; sendData then calls the activity's doCreate and handles its
 * callback. The field checks set mUsernameError and mEmailError, and checkButtonState reads these
 * to enable or disable the create button.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.StringUtils;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthDatePickerDialogFragment;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthDialogListener;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthErrorEmailInUseDialogFragment;
import com.meldelix.sdk.wfn.manager.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementing ZAuthDialogListener lets the birthdate picker dialog return its choice to this
 * fragment through onDialogPositiveClick.
 */
public class ZAuthAccountSignupFragment extends Fragment implements ZAuthDialogListener {

	static final String TAG = ZAuthAccountSignupFragment.class.getSimpleName();
	/**
	 * Prints only the year, for example "2001", and is used when the picker flags a year-only
	 * selection.
	 */
	private static final SimpleDateFormat birthdayYearOnlyFormat = new SimpleDateFormat("y");
    /**
     * Used for a full date, which reads for example as "Mar 4, 2001" in the default locale.
     */
    private static final SimpleDateFormat birthdayDateFormat = new SimpleDateFormat("MMM d, y");
    /**
     * Builds the birthdate string passed to doCreate, for example "03/04/2001".
     */
    private static final SimpleDateFormat dapiDf = new SimpleDateFormat("MM/dd/yyyy");

	/**
	 * Compared against whole days in checkBirthdateAndSendData, so a birthdate exactly 4748 days
	 * ago is still blocked, because 4748 < 4748.25.
	 */
	private static final double VERIFIED_AGE_IN_DAYS = 4748.25; // 13 yr*365.25 days/yr

    protected ZAuthAccountActivity mActivity;
    EditText mUsername;
    EditText mPassword;
    EditText mEmail;
    private EditText mBdate;
    /**
     * Holds the email prefilled from the arguments; checkIfEmailExists skips the availability
     * request while the field still equals it.
     */
    private String mOldEmail;
    /**
     * The email field's normal background, captured in onCreateView so restEmailBackground can put
     * it back after error styling.
     */
    private Drawable mEmailBGDrawable;
    View mView;
    /**
     * Null until the picker returns a date. It is read by the age check, by the picker as its
     * starting value, and by sendData.
     */
    Calendar mCurrentDate;

    Button mButton;

    boolean mInBirthdateExperiment;
    private boolean mFullDateBirthdateExperiment;
    private boolean mScrollWheelBirthdateExperiment;

    /**
     * When this is true and the inline field is not shown, processData opens the picker instead of
     * sending directly.
     */
    boolean mCheckForBirthdate; // whether to check for Birthdate
    /**
     * These four visibility flags are reported by the page-load and button-click tracking calls.
     */
    boolean mPasswordEntryVisible;
    boolean mEmailPopped;
    boolean mUsernamePopped;
    boolean mBdateVisible;

    ZAuthAccountSignupFragment$CheckTask mCheckUsernameTask;
    ZAuthAccountSignupFragment$CheckTask mCheckEmailTask;

    PopupWindow mErrPopup;
    /**
     * Set to the email field's window Y by showErrorTooltip; the popup layout listener subtracts
     * the popup height from it to get mErrPopupY.
     */
    int mAlertIconY;
    int mErrPopupY;

    PopupWindow mUnErrPopup;
    View mUnErrPopupView;
    View mErrPopupView;
    /**
     * Passed as the vertical position when showUsernameErrorTooltip shows the username popup.
     */
    int mUnErrPopupY = 0;
    int mUnAlertIconY = 0;

    /**
     * While either flag is true, fieldsFilledAndNoErrors returns false, so the create button stays
     * disabled.
     */
    boolean mUsernameError = false;
    boolean mEmailError = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        mView = inflater.inflate(R.layout.zln_auth_fragment_signup_form, container, false);
        // The host must be a ZAuthAccountActivity; any other activity makes this cast throw.
        mActivity = (ZAuthAccountActivity) getActivity();
        mButton = (Button) mView.findViewById(R.id.zauth_create_button_create);
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The taxonomy path is updated before the tracking call, so the click event
                // already carries the upgrade path.
                if (mActivity.checkIfAnonToWfnUpgradePath()) {
                    mActivity.setTaxonomyPath("anon_to_wfn_upgrade_dne");
                }
                MSCManager.getZTrack().signupConfirmAcctDetailsPageClick(mEmailPopped, mUsernamePopped, mPasswordEntryVisible, mBdateVisible, "create_account", mActivity.getTaxonomyPath());

                processData();

            }
        });

        // Username Field
        mUsername = (EditText) mView.findViewById(R.id.zauth_account_text_username);
        mUsername.setOnFocusChangeListener(new ZAuthAccountSignupFragmentUsernameFocusListener(this));
        mUsername.addTextChangedListener(new ZAuthAccountSignupFragmentUsernameTextWatcher(this));


        // Password Field
        mPassword = (EditText) mView.findViewById(R.id.zauth_account_text_pwd);
        mPassword.setOnFocusChangeListener(new ZAuthAccountSignupFragmentPasswordFocusListener(this));
        mPassword.addTextChangedListener(new ZAuthAccountSignupFragmentPasswordTextWatcher(this));

        // This first pass gives "2" a meaning (no birthdate check) and "1" another (inline
        // birthdate field); a null value leaves the picker path active.
        String age_verification_entry = MSCManager.getWfnExperimentValue("msc_age_verification_entry");

        mCheckForBirthdate = !(age_verification_entry != null
            && (age_verification_entry.equals("2") ) );
            // check for existence of birthdate fields
        mInBirthdateExperiment = age_verification_entry != null
            && ( age_verification_entry.equals("1") );

        // When the value is not empty, this block overrides the first pass. For "2" the first pass
        // sets both flags false, but this block sets both true. For "7" both end false, so the
        // form sends directly. For "5" mCheckForBirthdate ends true and mInBirthdateExperiment
        // false, so the picker is used.
        final String ageEntryValue = MSCManager.getWfnExperimentValue("msc_age_verification_entry");
        if(!TextUtils.isEmpty(ageEntryValue)) {
            mCheckForBirthdate = !"7".equals(ageEntryValue);
            mInBirthdateExperiment = Arrays.asList(new String[] {"0", "1", "2", "3"})
                    .contains(ageEntryValue);
            // The picker variants are read only for a non-empty experiment value; otherwise both
            // stay false.
            mFullDateBirthdateExperiment = ZAuthDatePickerDialogFragment.getFullDateBirthdateExperiment();
            mScrollWheelBirthdateExperiment = ZAuthDatePickerDialogFragment.getScrollWheelBirthdayExperiment();
        }

        // Email Field
        mEmail = (EditText) mView.findViewById(R.id.zauth_account_text_email);
        mEmail.requestFocus();
        // This is true whenever the layout contains the password view, and it is only reported to
        // tracking.
        mPasswordEntryVisible = (mPassword!=null);
        mEmailPopped = false;
        mUsernamePopped = false;
        mBdateVisible = false;

        // Prefill the email passed in the arguments
        Bundle args = this.getArguments();
        // If the arguments lack the key, mOldEmail is null, and no typed email will then equal it
        // in checkIfEmailExists.
        if(null != args) {
	        mOldEmail = args.getString("com.meldelix.wfn.auth.email");
	        mEmail.setText(mOldEmail);
	        mEmail.setTextColor(getResources().getColor(R.color.input_text_color));
            mEmailPopped = true;
        }
        mEmail.setOnFocusChangeListener(new ZAuthAccountSignupFragmentEmailFocusListener(this));

        mEmail.addTextChangedListener(new ZAuthAccountSignupFragmentEmailTextWatcher(this));

        // The background is read here, before any error styling can replace it.
        mEmailBGDrawable = mEmail.getBackground();

        // Birthday Field
        mBdate = (EditText) mView.findViewById(R.id.zauth_account_text_bdate);


        mCurrentDate = null;
        // The birthdate field is shown and clickable only in the inline experiment; otherwise it
        // is removed from the layout, and fieldsFilledAndNoErrors does not require it.
        if (mInBirthdateExperiment) {
            mBdate.setOnClickListener(new ZAuthAccountSignupFragmentBirthdateClickListener(this));
            mBdateVisible = true;
        } else {
            mBdate.setVisibility(View.GONE);
        }


        // Chunk of code to set up Terms Of Service
        TextView terms = (TextView) mView.findViewById(R.id.zauth_label_tos);
        ZAuthUtils.setTextViewHTML(getActivity(), terms, R.string.zauth_signup_label_tos);

        // Setup error popup for username
        mUnErrPopupView = inflater.inflate(R.layout.zauth_tooltip_error_username, null);

        // The popup is full width and as tall as its content; its final position is set when it is
        // shown.
        mUnErrPopup = new PopupWindow(
            mUnErrPopupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT );

        ViewTreeObserver usernamePopupViewObserver = mUnErrPopupView.getViewTreeObserver();
        usernamePopupViewObserver.addOnGlobalLayoutListener(new ZAuthAccountSignupFragmentUsernamePopupLayoutListener(this));

        mErrPopupView = inflater.inflate(R.layout.zauth_tooltip_error, null);

        mErrPopup = new PopupWindow(
            mErrPopupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT );

        ViewTreeObserver emailPopupViewObserver = mErrPopupView.getViewTreeObserver();
        // The listener positions the email popup so it sits above the field. For example,
        // mAlertIconY 400 and a popup height of 120 give mErrPopupY 280, and update places the
        // popup at x 5, y 275, with width reduced by 10. A height of -1 leaves the height
        // unchanged. The listener removes itself, so it runs only on the first layout.
        emailPopupViewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                mErrPopupY = (mAlertIconY - mErrPopupView.getHeight());
                mErrPopup.update(5, mErrPopupY - 5, mErrPopupView.getWidth() - 10, -1);
                mErrPopupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        ZAuthUtils.addTouchListenerForKeyboardDismissal(getActivity(), null, mView);

        return mView;

    }


    @Override
    public void onPause() {
        super.onPause();
        ZAuthUtils.dismissPopupIfShowing(mErrPopup);
        ZAuthUtils.dismissPopupIfShowing(mUnErrPopup);
    }


    /**
     * Cancelling the picker leaves mCurrentDate and the form unchanged.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog, Bundle data) {
    }


    /* Callback for age selector */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, Bundle data) {

        // The dialog is expected to put a Calendar under this key; any other type fails the cast.
        Calendar selectedBirthdate = (Calendar) data.getSerializable("com.meldelix.wfn.bdate.set");

        // Only year, month and day are copied onto the current time. The time of day therefore
        // stays as now, and the age check counts whole days from that moment.
        mCurrentDate = Calendar.getInstance();
        mCurrentDate.set(Calendar.YEAR, selectedBirthdate.get(Calendar.YEAR));
        mCurrentDate.set(Calendar.MONTH, selectedBirthdate.get(Calendar.MONTH));
        mCurrentDate.set(Calendar.DAY_OF_MONTH, selectedBirthdate.get(Calendar.DAY_OF_MONTH));

        if(mInBirthdateExperiment) {
            // the seconds field of the picked date flags a year-only selection
            Date d = mCurrentDate.getTime();
            if (selectedBirthdate.get(Calendar.SECOND) == 1) {
                // A year-only pick shows just the year in the field.
                mBdate.setText(birthdayYearOnlyFormat.format(d));
            } else {
                mBdate.setText(birthdayDateFormat.format(d));
            }
            mBdate.setTextColor(getResources().getColor(R.color.primary_text_color));
            // The birthdate field is now filled, so the button may become enabled.
            checkButtonState();
        }
        else {
            // On the picker path the age check runs as soon as a date is chosen, and the account
            // is created without a second tap.
            checkBirthdateAndSendData();
        }
    }


    /**
     * This runs on every start, including a return to the fragment, and reports the
     * field-visibility flags set in onCreateView.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        //////////////////////////////////////////////////////////////
        // == starting signup flow == //

        // msc taxonomy implementation //
        MSCManager.getZTrack().signupConfirmAcctDetailsPageLoad(mEmailPopped, mUsernamePopped, mPasswordEntryVisible, mBdateVisible, mActivity.getTaxonomyPath());

    }

    /**
     * Method used for handling Birhtdate Field Entry
     */
    public void processData() {

        // The inline field is checked first, so it takes priority over the picker when both flags
        // are true.
        if (mInBirthdateExperiment) {
            // Bdate field in view, check bdate entry
            checkBirthdateAndSendData();
        }
        else if (mCheckForBirthdate) {
            // Birthdate needed, launch dialog
            this.showBirthdatePickerDialog();
        }
        else {
            // Birthdate not needed, go to next step
            this.sendData();
        }
    }


    /**
     * Shows the under-age error if the birthdate is too recent, otherwise sends the form data.
     */
    private void checkBirthdateAndSendData() {
        boolean ageIsBlocked = false;

        // With no birthdate chosen, the difference is zero days, which is always below the limit,
        // so the under-age error is shown.
        Calendar currentDate = Calendar.getInstance();
        long diff = currentDate.getTimeInMillis();

        if (mCurrentDate != null) {
            diff -= mCurrentDate.getTimeInMillis();
        }
        else {
            diff -= currentDate.getTimeInMillis();
        }
        // Integer division drops any partial day. For example, a birthdate about 12 years back
        // gives roughly 4383 days and is blocked, while one about 14 years back gives roughly 5113
        // days and goes on to sendData.
        long diffDays = diff / (24 * 60 * 60 * 1000);
                                // sec/min, * min/hr, * hr/day, * ms/sec

        if ((double)diffDays < VERIFIED_AGE_IN_DAYS) {
            ageIsBlocked = true;
        }
        if (ageIsBlocked) {
            // A blocked age shows the activity's under-age error, and the form is not sent.
            mActivity.showUnderAgeError(true, ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN);
        } else {
            // analytics
            MSCManager.getZTrack().signupConfirmAcctDetailsAgeVerificationReturn(true, mActivity.getTaxonomyPath());
            sendData();
        }

    }


    /**
     * Method used to send forms data to server for further processing (Create Acccount Form)
     */
    private void sendData() {

        final String username = mUsername.getText().toString();
        final String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();

        final ZAuthConstants.ZAuthClientContext clientContext = ZAuthConstants.ZAuthClientContext.WFN_LOGIN;
        // The button is disabled with a spinner before validation, and each failing branch below
        // turns it back on.
        ZAuthUtils.enableButton(mButton, false);
        ZAuthUtils.showProgressBusy(mButton);

        if (!StringUtils.isEmpty(password)) {
            // Accepted lengths run from 7 to 256 characters inclusive; a 6-character password gets
            // the same tooltip as an empty one.
            if (password.length() < 7 || password.length() > 256)
            {
                ZAuthUtils.enableButton(mButton, true);
                ZAuthUtils.hideProgressBusy(mButton);
                showErrorTooltip(R.string.error,	R.string.zauth_signup_label_error_pwd);
            }

            else {
            	String bdatefmt = null;
            	// sendData is reached with either flag set only after the age check has passed,
            	// and that requires mCurrentDate to be non-null. Otherwise no birthdate is sent.
            	if (mInBirthdateExperiment || mCheckForBirthdate) {
            		bdatefmt = dapiDf.format(mCurrentDate.getTime());
            	}
                mActivity.doCreate(username, email, password, bdatefmt, new ZAuthCallback<AuthAccountInfo>() {
                    @Override
                    public void onSuccess(AuthAccountInfo entity) {
                        Log.d(TAG, "create SUCCESS!");
                        // Set birthdate
                        if (mInBirthdateExperiment || mCheckForBirthdate) {
                            // The birthday is saved to the new profile as epoch milliseconds in
                            // string form, keyed by the zid returned from creation.
                            String zid = entity.getZid();
                            ProfilesController.getInstance(mActivity).updateProfile(zid, new String[]{"birthday"}, new String[]{String.valueOf(mCurrentDate.getTimeInMillis())});
                        }

                        // analytic: i'm done
                        MSCManager.getZTrack().wfnAccountCreatedReturnSuccess(mActivity.getTaxonomyPath());

                        // The activity is ended with success; the response string is empty, and
                        // the button is passed along.
                        mActivity.endActivity(true, clientContext, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", mButton, null, null);
                    }

                    @Override
                    public void onError(final ZAuthErrors error, String msg) {
                        Log.e(TAG, "ERROR while creating account..." + error + ", " + msg);

                        // analytic: i'm done
                        MSCManager.getZTrack().wfnAccountCreatedReturnFail(mActivity.getTaxonomyPath(), msg);

                        // Posting to the view runs the button and tooltip changes on the UI
                        // thread. Only a no-network error shows a tooltip; any other error just
                        // re-enables the button.
                        mView.post(new Runnable() {
                            @Override
                            public void run() {
                                ZAuthUtils.enableButton(mButton, true);
                                ZAuthUtils.hideProgressBusy(mButton);

                                // network error
                                if (error == ZAuthErrors.NoActiveNetworkError) {
                                    showErrorTooltip(R.string.zauth_label_network_error, R.string.zauth_label_network_error_text);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            ZAuthUtils.enableButton(mButton, true);
            ZAuthUtils.hideProgressBusy(mButton);
            showErrorTooltip(R.string.error, R.string.zauth_signup_label_error_pwd);
        }
    }


    /**
     * An email is accepted only when it is non-empty and ZAuthUtils judges it valid.
     */
    private boolean checkEmail() {
        final String email = mEmail.getText().toString();
        return !StringUtils.isEmpty(email) && ZAuthUtils.isEmailValid(email);
    }

    /****************************************************************************************
     *
     * Enables the button once all the fields are filled and there is no error.
     * (Create Account Form)
     *
     ****************************************************************************************/
    final void checkButtonState() {
        // This enables the button, and disables it once a field's check finds an error: another
        // field's check may have enabled it while this one was pending. Disabling also happens
        // elsewhere, for example in sendData.
        if (fieldsFilledAndNoErrors()) {
            // enable button
            mButton.setEnabled(true);
        } else if (mUsernameError || mEmailError) {
            mButton.setEnabled(false);
        }
    }

    /**
     * Checks all the fields and returns true if all of them are filled and there is no error.
     * Returns false otherwise.
     */
    private boolean fieldsFilledAndNoErrors() {
        // A field that is null counts as filled, so only views that exist are required.
        boolean isFilled =
                   mUsername == null
                || !StringUtils.isEmpty(mUsername);

        // Verify we have values for all visible fields
        isFilled = isFilled
                && (mEmail == null
                    || !StringUtils.isEmpty(mEmail));
        isFilled = isFilled
                && (mPassword == null
                    || !StringUtils.isEmpty(mPassword));
        // The birthdate text is required only when the inline birthdate field is shown.
        isFilled = isFilled
                && (!mInBirthdateExperiment
                    || !StringUtils.isEmpty(mBdate));

        return isFilled && !mUsernameError && !mEmailError;
    }


    final void showUsernameErrorTooltip(int title, int text) {
		Log.d(TAG, "Showing username error popup");

    	// Nothing is shown if the popup or its view is missing.
    	if(mUnErrPopupView != null && mUnErrPopup != null) {
    		TextView textView = (TextView) mUnErrPopupView.findViewById(R.id.zauth_tooltip_heading);
            textView.setText(title);

            textView = (TextView) mUnErrPopupView.findViewById(R.id.zauth_tooltip_body);
            textView.setText(text);

            ImageView arrow = (ImageView) mUnErrPopup.getContentView().findViewById(R.id.zauth_tooltip_down_arrow);
            // The username popup hides its down arrow.
            arrow.setVisibility(View.GONE);

            int[] location = new int[2];
            mUsername.getLocationInWindow(location);
            // The username's window Y is stored here, but the popup is placed at mUnErrPopupY.
            mUnAlertIconY = location[1];


            mUnErrPopup.setAnimationStyle(android.R.style.Animation_Toast);
            ZAuthUtils.showPopupWindowAtLocationInUiThread(getActivity(), mUnErrPopup, mUsername, 0, 5, mUnErrPopupY);
    	}
    }

    final void showErrorTooltip(int title, int text) {
    	Log.d(TAG, "Showing error popup");
    	if(mErrPopupView != null && mErrPopup != null){
    		TextView textView = (TextView) mErrPopupView.findViewById(R.id.zauth_error_tooltip_body);
            textView.setText(text);

            int[] location = new int[2];
            mEmail.getLocationInWindow(location);
            mAlertIconY = location[1];


            mErrPopup.setAnimationStyle(android.R.style.Animation_Toast);
            ZAuthUtils.showPopupWindowAtLocationInUiThread(getActivity(), mErrPopup, mEmail, 0, 5, mErrPopupY);

            // The popup is registered in the activity's map under this fragment.
            ZAuthAccountActivity zln = ((ZAuthAccountActivity)getActivity());
          	zln.getPopupWindowMap().put(this, mErrPopup);
    	}
    }

    /**
     * Each dismiss helper hides its popup only when it is currently showing, through ZAuthUtils.
     */
    final void dismissErrorPopupIfShowing() {
        ZAuthUtils.dismissPopupIfShowing(mErrPopup);
    }


    final void dismissUsernameErrorPopupIfShowing() {
        ZAuthUtils.dismissPopupIfShowing(mUnErrPopup);
    }

    final void dismissErrorPopupsIfShowing() {
    	dismissErrorPopupIfShowing();
    	dismissUsernameErrorPopupIfShowing();
    }


    final void checkIfUsernameExists() {
      final String uname = mUsername.getText().toString();
      // A name that passes the local validity check is sent to the activity for an asynchronous
      // availability check, with the result handled by the check listener. A name that fails shows
      // the length error.
      if(ZAuthUtils.isUsernameValid(uname)) {
      	ZAuthUtils.showProgressBusy(mUsername);

      	if (this.mActivity != null) {
	      	this.mActivity.isUsernameAvailable(uname, null,
	          	new ZAuthAccountSignupFragmentUsernameCheckListener(this));
        }
      }
      else {

        prepareToShowInvalidUsernameError();
        showUsernameErrorTooltip(R.string.zauth_username_error_tooltip_label_char_length_heading, R.string.zauth_username_error_tooltip_label_char_length);
      }
    }

    // Check if Email exists
    final void checkIfEmailExists() {
        final String email = mEmail.getText().toString();
        // The spinner starts before validation, and each branch that finishes here hides it again.
        ZAuthUtils.showProgressBusy(mEmail);
        if (checkEmail()) {
        	// An unchanged prefilled email skips the availability request and just restores the
        	// normal background and clears the error.
        	if(!email.equals(mOldEmail)){
	            mActivity.isEmailAvailable(email,
	                    new ZAuthAccountSignupFragmentEmailCheckCallback(this, email));
        	}
        	else {
        		ZAuthUtils.hideProgressBusy(mEmail);
        		restEmailBackground();
        		mEmailError = false;
        		checkButtonState();
        	}
        }

        else {
        	// no valid email entered
            ZAuthUtils.activateTopError(mActivity, mEmail, true);
            // The error flag is set before checkButtonState, so the button is disabled.
            mEmailError = true;

            checkButtonState();
            ZAuthUtils.hideProgressBusy(mEmail);
            ZAuthUtils.showProgressError(mEmail);
            showErrorTooltip(R.string.error,
                    R.string.zauth_signup_label_error_email);
        }
    }

    final void showBirthdatePickerDialog() {
        // launch the birthdate picker

        ZAuthDatePickerDialogFragment dt = new ZAuthDatePickerDialogFragment
                (mView.getContext(), this, mCurrentDate, mFullDateBirthdateExperiment, mScrollWheelBirthdateExperiment);

        dt.show(getFragmentManager(), "ZAuthDatePickerDialogFragment");

    }


    /**
     * The email in use is passed to a new dialog each time the dialog is shown.
     */
    final void showEmailInUseDialog(String email) {
        ZAuthErrorEmailInUseDialogFragment dialog = new ZAuthErrorEmailInUseDialogFragment();
        dialog.setEmail(email);

        dialog.show(getFragmentManager(), "ZAuthErrorEmailInUseDialogFragment");
    }

    // helper to reset the email border background
    final void restEmailBackground() {
	    // The background is restored only if it was replaced. The 10dp padding is reapplied
	    // because changing a background can reset the view's padding; at a density of 2.0 this is
	    // 20 pixels.
	    if (mEmail.getBackground() != mEmailBGDrawable) {
		    mEmail.setBackgroundDrawable(mEmailBGDrawable);
			int dish =
        	        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
        	                getResources().getDisplayMetrics());

				mEmail.setPadding(dish, dish, dish, dish);
		}
	}

    final void prepareToShowInvalidUsernameError() {

      // Setting the flag first makes the checkButtonState call below disable the button.
      mUsernameError = true;

      ZAuthUtils.activateMiddleError(mActivity, mUsername, true);
      ZAuthUtils.hideProgressBusy(mUsername);
      ZAuthUtils.showProgressError(mUsername);

      checkButtonState();
    }

}
