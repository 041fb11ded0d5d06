/*
 * Asks the user either to resend a verification email to a prefilled address or to enter a
 * different one, checking any new address before sending. Each edit marks the field as in error
 * and disables the send button, then restarts a one-second CheckEmailTask; only the last task left
 * uncancelled runs checkIfEmailExists on the UI thread. That check tests the format first, accepts
 * the old or other known addresses locally, and asks the activity whether any other address is
 * available. On send, known addresses are resent through sendVerificationEmail and new valid ones
 * through sendVerificationEmailToAnotherEmail. On success the listener gets the address in a
 * bundle. Problems are shown in a popup placed just above the field.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.StringUtils;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.wfn.manager.R;

import java.util.ArrayList;
import java.util.List;

public class ZAuthResendChangeEmailDialogFragment extends DialogFragment {

    private static final  String LOG_TAG = "ZAuthResendChangeEmailDialogFragment";

    View mView;
    View mErrPopupView;
    PopupWindow     mErrPopup;
    LinearLayout    mLinearLayout;
    ZAuthAccountActivity    mActivity;

    EditText    mEmail;
    Button      mButton;
    int[]       mDimensions;

    /**
     * The popup's top edge: the layout listener sets it to mAlertIconY minus the popup height;
     * with the field at y 400 and a popup 120 tall, it is 280.
     */
    int         mErrPopupY = 0;
    int         mAlertIconY = 0;
    /**
     * Set to true as soon as the text starts changing and cleared only when a check passes; while
     * it is true the send button stays disabled.
     */
    boolean     mEmailError = false;

    ZAuthDialogListener    mListener;
    /**
     * The most recent delay task; starting a new one cancels the one before it.
     */
    private CheckEmailTask mCheckEmailTask;
    private ImageView mProgressImage;

    private String mEmailToShow;
    /**
     * The old address and the addresses in mOtherEmails skip the availability check and are resent
     * rather than treated as a change.
     */
    private String mOldEmail;
    private List<String> mOtherEmails;


    /**
     * The system re-creates the fragment through the no-argument constructor; the emails are kept
     * in the arguments, which it restores. The screen that showed the dialog is not restored, as
     * the re-created activity starts its sign-in again, so the listener is then the activity.
     */
    public ZAuthResendChangeEmailDialogFragment()  {
    }

    /**
     * The other emails are copied into an ArrayList, so this list must not be null.
     */
    public ZAuthResendChangeEmailDialogFragment(ZAuthDialogListener listener, String emailToShow, String oldEmail, List<String> otherEmails)  {
        mListener = listener;
        Bundle args = new Bundle();
        args.putString("com.meldelix.wfn.auth.email", emailToShow);
        args.putString("com.meldelix.wfn.auth.old.email", oldEmail);
        args.putStringArrayList("com.meldelix.wfn.auth.other.emails", new ArrayList<String>(otherEmails));
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a ZAuthAccountActivity, because the availability check and both send
        // calls go through it; it also becomes the listener when none was passed in.
        mActivity = (ZAuthAccountActivity) getActivity();
        if (mListener == null) {
            mListener = mActivity;
        }
        mEmailToShow = getArguments().getString("com.meldelix.wfn.auth.email");
        mOldEmail = getArguments().getString("com.meldelix.wfn.auth.old.email");
        mOtherEmails = getArguments().getStringArrayList("com.meldelix.wfn.auth.other.emails");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        mView = inflater.inflate(R.layout.zln_auth_dialog_resend_verification_or_change_email, null);

        mLinearLayout = (LinearLayout)mView.findViewById(R.id.account_fragment_container);
        mDimensions = new int[2];

        mEmail = (EditText)mView.findViewById(R.id.zauth_dialog_text_resend_email);
        // The text is set before the watcher is added, so the prefilled address starts no check
        // and mEmailError stays false.
        mEmail.setText(mEmailToShow);
        mEmail.setTextColor(getResources().getColor(R.color.input_text_color));
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                Log.d(LOG_TAG,"onFocusChange::hasFocus: "+hasFocus);
                // Focusing the field clears the error look, but it does not change mEmailError.
                if(hasFocus){
                    ZAuthUtils.activateDefaultError(mActivity, mEmail, false);
                }
            }
        });

        mEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit restarts the one-second wait, so the check runs only after typing
                // pauses.
                checkTaskAndExecute();
            }

            // This runs before each change. It hides the tooltip and the progress marks and blocks
            // sending until the new text passes a check.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                dismissErrorPopupIfShowing();
                ZAuthUtils.activateDefaultError(mActivity, mEmail,false);
                ZAuthUtils.hideProgress(mEmail);

                mEmailError = true;
                checkButtonState();

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });

        mButton = (Button)mView.findViewById(R.id.zauth_dialog_button_resend_email_send);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
               sendData();
            }
        });

        Button btn = (Button)mView.findViewById(R.id.zauth_dialog_button_resend_email_cancel);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                closeDialog();
            }
        });

        mErrPopupView = inflater.inflate(R.layout.zauth_tooltip_error, null);
        mErrPopup = new PopupWindow(mErrPopupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The popup's height is only known after layout, so the position is computed here. The
        // listener then removes itself and runs only on the first layout.
        mErrPopupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                mErrPopupY = mAlertIconY - mErrPopupView.getHeight();
                mLinearLayout.getLocationInWindow(mDimensions);
                // The popup is inset 5 pixels on each side of the container and lifted 5 pixels; a
                // height of -1 keeps its current height.
                mErrPopup.update(mDimensions[0]+5,mErrPopupY - 5,mLinearLayout.getMeasuredWidth()-10,-1);

                mErrPopupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


        Dialog dialog = new ZAuthDialog(getActivity(), mView);
        ZAuthUtils.addTouchListenerForKeyboardDismissal(getActivity(), dialog, mView);

        return dialog;
    }

    /**
     * The button is disabled and shows a busy mark until the callback answers.
     */
    final void sendData(){
        dismissErrorPopupIfShowing();

        final String newEmail = mEmail.getText().toString();

        ZAuthUtils.enableButton(mButton, false);
        ZAuthUtils.showProgressBusy(mButton);

        ZAuthCallback<Boolean> cback = new ZAuthCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // The work is posted to the button so that the views are only changed on the
                    // UI thread.
                    mButton.post(new Runnable() {
                        @Override
                        public void run() {
                            ZAuthUtils.enableButton(mButton, true);
                            ZAuthUtils.hideProgressBusy(mButton);

                            Bundle bundle = new Bundle();
                            bundle.putString("com.meldelix.wfn.auth.email", newEmail);

                            // The listener is called before the dialog is cancelled, with the sent
                            // address under the email key.
                            mListener.onDialogPositiveClick(ZAuthResendChangeEmailDialogFragment.this,bundle);
                            closeDialog();
                        }
                    });
                }
            }

            @Override
            public void onError(ZAuthErrors error, final String errorDescription) {
                mButton.post(new Runnable() {
                    @Override
                    public void run() {
                        ZAuthUtils.enableButton(mButton, true);
                        ZAuthUtils.hideProgressBusy(mButton);
                    }
                });

                // After a network error the dialog stays open with a tooltip so the user can try
                // again; any other error closes it.
                if (error == ZAuthErrors.NoActiveNetworkError) {
                    showErrorTooltip(R.string.zauth_label_network_error, R.string.zauth_label_network_error_text);
                } else {
                    closeDialog();
                }
            }
        };

        // Known addresses are resent without a format check; any other address must pass
        // checkEmail before it is sent.
        if (newEmail.equals(mOldEmail) || mOtherEmails.contains(newEmail)) {
                mActivity.sendVerificationEmail(newEmail, cback);
        } else if (checkEmail()) {
            mActivity.sendVerificationEmailToAnotherEmail(newEmail, cback);        }
    }

    final void closeDialog()	{
        this.getDialog().cancel();
    }

    /**
     * cancel(false) does not interrupt the sleeping task, but the task checks isCancelled after
     * its sleep, so a cancelled task never triggers a check. If two edits come 0.3 seconds apart,
     * only the second task's check runs.
     */
    final void checkTaskAndExecute(){
        if(mCheckEmailTask != null && !mCheckEmailTask.isCancelled()){
            mCheckEmailTask.cancel(false);
        }

        mCheckEmailTask = new CheckEmailTask(this);
        mCheckEmailTask.execute("");
    }

    /**
     * This runs on the UI thread from onPostExecute. It leaves the field in one of three states:
     * correct, error, or waiting for the server.
     */
    final void checkIfEmailExists(){
        final String newEmail = mEmail.getText().toString();
        ZAuthUtils.showProgressBusy(mEmail);

        if (checkEmail()) {
            if (newEmail.equals(mOldEmail) || mOtherEmails.contains(newEmail)) {
                ZAuthUtils.activateDefaultError(mActivity, mEmail, false);
                mEmailError = false;
                checkButtonState();
                ZAuthUtils.hideProgressBusy(mEmail);

                // The correct mark is shown only when the address differs from the prefilled one,
                // so returning to the original shows no mark.
                if(!newEmail.equals(mEmailToShow)){
                    ZAuthUtils.showProgressCorrect(mEmail);
                }
            } else {
                // A true result means no account uses the address, so it may be used; the result
                // is applied on the UI thread by posting to the view.
                mActivity.isEmailAvailable(newEmail, new ZAuthCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        Log.d(LOG_TAG, "Email available: " + result);

                        if (result) {
                            mView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ZAuthUtils.activateDefaultError(mActivity, mEmail, false);
                                    mEmailError = false;
                                    checkButtonState();
                                    ZAuthUtils.hideProgressBusy(mEmail);
                                    ZAuthUtils.showProgressCorrect(mEmail);
                                }
                            });
                        } else {
                            mView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ZAuthUtils.activateDefaultError(mActivity, mEmail, true);
                                    mEmailError = true;
                                    checkButtonState();
                                    ZAuthUtils.hideProgressBusy(mEmail);
                                    ZAuthUtils.showProgressError(mEmail);

                                    showErrorTooltip(R.string.error, R.string.zauth_resend_change_email_label_error_txt);
                                }
                            });

                        }

                    }

                    @Override
                    public void onError(ZAuthErrors error, String errorDescription) {
                        Log.e(LOG_TAG, "ERROR email status unknown: " + errorDescription);

                        // Only a network error is shown to the user; any other error is just
                        // logged.
                        if (error == ZAuthErrors.NoActiveNetworkError) {
                            showErrorTooltip(R.string.zauth_label_network_error, R.string.zauth_label_network_error_text);
                        }
                    }
                });
            }

        } else {
            // The format check failed, so the field is marked as an error without asking the
            // server.
            ZAuthUtils.activateDefaultError(mActivity, mEmail, true);
            mEmailError = true;
            checkButtonState();
            ZAuthUtils.hideProgressBusy(mEmail);
            ZAuthUtils.showProgressError(mEmail);

            showErrorTooltip(R.string.error, R.string.zauth_signup_label_error_email);
        }
    }

    private boolean checkEmail(){
        String email = mEmail.getText().toString();
        return ZAuthUtils.isEmailValid(email);
    }

    /**
     * The body text is set from bodyTxt. The field's window y is stored in mAlertIconY, from which
     * the layout listener computes mErrPopupY.
     */
    final void showErrorTooltip(int titleTxt, int bodyTxt)	{
        Log.d(LOG_TAG,"Showing error popup");

        if (mErrPopupView != null && mErrPopup != null)
        {
            TextView    text;

            text = (TextView) mErrPopupView.findViewById(R.id.zauth_error_tooltip_body);
            text.setText(bodyTxt);

            int[] position = new int[2];
            mEmail.getLocationInWindow(position );
            mAlertIconY = position[1];

            mErrPopup.setAnimationStyle(android.R.style.Animation_Toast);
            // Displayed on the UI thread through ZAuthUtils at the container's x plus 5 and the
            // last computed mErrPopupY.
            ZAuthUtils.showPopupWindowAtLocationInUiThread(getActivity(), mErrPopup, mEmail, 0, mDimensions[0] + 5,mErrPopupY);
        }
    }

    final void dismissErrorPopupIfShowing()
    {
        ZAuthUtils.dismissPopupIfShowing(mErrPopup);
    }

    /**
     * The send button is enabled only when the field is filled and the last check found no error.
     */
    final void checkButtonState(){
        if(fieldsFilledAndNoErrors()){
            mButton.setEnabled(true);
        }else{
            mButton.setEnabled(false);
        }
    }

    private boolean fieldsFilledAndNoErrors(){
        // A missing field counts as filled, so in that case only mEmailError decides.
        return (mEmail == null || !StringUtils.isEmpty(mEmail)) && !mEmailError;
    }

    /**
     * This task does no work of its own; it only waits. Its result tells onPostExecute whether the
     * wait ended without the task being cancelled.
     */
    private class CheckEmailTask extends AsyncTask<String, Void, Boolean>
    {
        final ZAuthResendChangeEmailDialogFragment owner;

        CheckEmailTask(ZAuthResendChangeEmailDialogFragment parentClass) {
            owner = parentClass;
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean result = false;

            // An interrupted sleep, or any other exception, leaves the result false, so no check
            // is started.
            try {
                // Wait a moment so the check only runs once typing pauses.
                Thread.sleep(1000);

                // if the task is completed without anyone cancelling
                if (this.isCancelled() == false) {
                    result = true;
                }
            } catch (Exception e) {}

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // AsyncTask does not call onPostExecute for a cancelled task, and the isCancelled test
            // in the background step covers a cancellation that comes during the sleep.
            if (result != null) {
                if (result) {
                    owner.checkIfEmailExists();
                }
            }
        }
    }
}
