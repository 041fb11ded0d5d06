/*
 * Runs the forgot-password dialog. A text watcher enables Send only for a non-empty, valid address
 * that differs from the prefilled one. Send first asks the host ZAuthAccountActivity whether the
 * address is available. If it is available, the dialog closes and reports a negative click.
 * Otherwise sendData requests the reset email and, when the result is true, closes and reports a
 * positive click. One shared error PopupWindow is placed above the email field using coordinates
 * passed between showErrorTooltip and a one-shot layout listener. The host must implement
 * ZAuthDialogListener and be a ZAuthAccountActivity.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.StringUtils;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.wfn.manager.R;

@SuppressLint("ValidFragment")
public class ZAuthForgotPasswordDialogFragment extends DialogFragment
{
    private static final String TAG = "ZAuthForgotPasswordDialogFragment";

    /**
     * Set in onAttach. It receives both outcomes, each with a Bundle holding the entered address
     * under "com.meldelix.wfn.auth.email".
     */
    ZAuthDialogListener mListener;
    PopupWindow mErrPopup;
    View mErrPopupView;
    Button mSendButton;
    EditText mEmail;
    /**
     * Prefill address, read only in onCreateDialog. The watcher never enables Send while the field
     * still equals it.
     */
    String mOrigEmail;
    View mView;
    private ZAuthAccountActivity mActivity;
    LinearLayout mLinearLayout;
    /**
     * Window location of mLinearLayout, filled by the popup layout listener. It stays {0, 0} until
     * that listener runs, so early tooltips use x offset 5.
     */
    int[] mDimensions;
    /**
     * Popup top edge, equal to mAlertIconY minus the popup height. Example: the field at window y
     * 400 and a popup 120 high give 280, which update then shifts to 275. It keeps its first
     * computed value, because the listener removes itself.
     */
    int mErrPopupY = 0;
    /**
     * Window y of the email field, recorded by showErrorTooltip for the layout listener.
     */
    int mAlertIconY = 0;

    /**
     * Must be called before the dialog is created for the prefill to take effect.
     */
    public void setOriginalEmail(String e)
    {
        mOrigEmail = e;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try
        {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the activity.
            mListener = (ZAuthDialogListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement ZAuthDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ZAuthDialog dialog;

        mView = inflater.inflate(R.layout.zln_auth_dialog_forgot_password, null);
        mLinearLayout = (LinearLayout)mView.findViewById(R.id.account_fragment_container);
        // Throws ClassCastException if the host is not a ZAuthAccountActivity.
        mActivity = (ZAuthAccountActivity)getActivity();
        mDimensions = new int[2];

        mSendButton = (Button)mView.findViewById(R.id.zauth_dialog_fp_button_send);
        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MSCManager.getZTrack().forgotPwPageClick("send");

                final String email = mEmail.getText().toString();

                // Empty or invalid input does nothing on click; only the text watcher shows the
                // error for it.
                if (isEmailFilled() && ZAuthUtils.isEmailValid(email))
                {
                    // Busy and disabled until a callback re-enables the button, so a second tap
                    // cannot start a parallel check or send.
                    ZAuthUtils.showProgressBusy(mSendButton);
                    ZAuthUtils.enableButton(mSendButton, false);
                    ((ZAuthAccountActivity)getActivity()).isEmailAvailable(email, new ZAuthCallback<Boolean>()
                    {
                        @Override
                        public void onSuccess(Boolean isAvailable)
                        {
                            Log.d(TAG, "check email complete. isEmailAvailable: " + isAvailable);
                            // true means no account uses the address, so the flow hands the email
                            // to the "doesn't exist" path instead of sending.
                            if (isAvailable)
                            {
                                closeDialog();

                                Bundle doesntExistArgs = new Bundle();
                                doesntExistArgs.putString("com.meldelix.wfn.auth.email", email);

                                mListener.onDialogNegativeClick(ZAuthForgotPasswordDialogFragment.this, doesntExistArgs);
                            }
                            else
                            {
                                // The address is registered, so send the reset email.
                                mView.post(new Runnable() {
                                    public void run() {
                                        // View.post runs sendData on the UI thread, whatever
                                        // thread the availability callback arrives on. The button
                                        // stays busy until sendData's own callbacks clear it.
                                        sendData();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(ZAuthErrors zErr, final String errMsg) {
                            mView.post(new Runnable() { public void run() {
                                ZAuthUtils.hideProgressBusy(mSendButton);
                                ZAuthUtils.enableButton(mSendButton, true);
                            }});
                            Log.e(TAG, "ERROR while checking email: " + errMsg);
                            // Only a missing network gets a tooltip; any other error is just
                            // logged after the button is restored.
                            if (zErr == ZAuthErrors.NoActiveNetworkError)
                                showErrorTooltip(R.string.zauth_label_network_error, R.string.zauth_label_network_error_text);
                        }
                    });
                }
            }
        });

        mEmail = (EditText)mView.findViewById(R.id.zauth_dialog_fp_text_send);
        mEmail.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                final String email = mEmail.getText().toString();

                // The busy indicator is hidden again in every branch below, within the same call.
                ZAuthUtils.showProgressBusy(mEmail);

                if (isEmailFilled())
                {
                    // only enable Send if email is filled *and* does not equal the original email address
                    if (!(email.equals(mOrigEmail)))
                    {
                        ZAuthUtils.hideProgressBusy(mEmail);
                        mSendButton.setEnabled(true);
                        // Restores the normal colour in case an earlier invalid entry greyed the
                        // text.
                        mEmail.setTextColor(getResources().getColor(R.color.input_text_color));
                    }
                    else
                    {
                        ZAuthUtils.hideProgressBusy(mEmail);
                    }
                }
                else
                {
                    ZAuthUtils.hideProgressBusy(mEmail);
                    // Empty or invalid text disables Send, marks the field, shows the tooltip and
                    // greys the text. The before/on-change callbacks close any previous tooltip
                    // first, so at most one is visible.
                    ZAuthUtils.showProgressError(mEmail);
                    mSendButton.setEnabled(false);
                    showErrorTooltip(R.string.error, R.string.zauth_signup_label_error_email);
                    mEmail.setTextColor(getResources().getColor(R.color.input_disabled_text_color));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after)
            {
                // Closing the tooltip on any edit keeps a stale message from staying on screen
                // while the user types.
                dismissErrorPopupIfShowing();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                dismissErrorPopupIfShowing();
            }
        });


        if (mOrigEmail != null)
        {
            // setText runs the watcher. With a valid prefill equal to mOrigEmail, the watcher
            // leaves Send's state unchanged.
            mEmail.setText(mOrigEmail);
            mEmail.setTextColor(getResources().getColor(R.color.input_text_color));
        }

        TextView cancelLink = (TextView)mView.findViewById(R.id.zauth_footer_link_cancel);
        cancelLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MSCManager.getZTrack().forgotPwPageClick("back");
                closeDialog();
            }
        });

        // Configure the error popup
        mErrPopupView = inflater.inflate(R.layout.zauth_tooltip_error, null);
        // Full-width, content-height popup. The listener below narrows and repositions it.
        mErrPopup = new PopupWindow(mErrPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Fires after the popup view is laid out, which happens once it is shown. It removes
        // itself, so the placement is computed only once.
        mErrPopupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                mErrPopupY = mAlertIconY - mErrPopupView.getHeight();
                mLinearLayout.getLocationInWindow(mDimensions);
                // The +5 x offset and the width minus 10 give a 5-pixel margin on each side of the
                // container. A height of -1 (MATCH_PARENT) tells PopupWindow.update to keep the
                // current height.
                mErrPopup.update(mDimensions[0] + 5, mErrPopupY - 5, mLinearLayout.getMeasuredWidth() - 10, LayoutParams.MATCH_PARENT);
                mErrPopupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        dialog = new ZAuthDialog(getActivity(), mView);

        // Dismiss the keyboard when the user touches outside the input.
        ZAuthUtils.addTouchListenerForKeyboardDismissal(getActivity(), (Dialog)dialog, mView);

        return dialog;
    }

    @Override
    public void onStart() {

        super.onStart();

        // Logged on every onStart, so each time the dialog becomes visible again.
        MSCManager.getZTrack().forgotPwPageLoad();
    }


    // Sends the forgot-password email for the entered address.
    final void sendData()
    {
        // retrieve the entered email address
        final String email = mEmail.getText().toString();

        ((ZAuthAccountActivity)getActivity()).sendForgotPasswordEmail(email, new MscResponseListener<Boolean>()
        {
            @Override
            public void onSuccess(final MscTaskResult<Boolean> result)
            {
                // A null result is ignored, and the button stays busy and disabled.
                if (result != null)
                {
                    // UI changes are posted to the button's thread, because the response may
                    // arrive off the UI thread.
                    mSendButton.post(new Runnable() { public void run() {

                        ZAuthUtils.hideProgressBusy(mSendButton);
                        ZAuthUtils.enableButton(mSendButton, true);

                        boolean iSuccess = result.getResult();
                        if (iSuccess)
                        {
                            MSCManager.getZTrack().forgotPwEmailReturnSuccess();

                            // if it was ok, close this dialog and notify the listener
                            closeDialog();

                            Bundle emailSentArgs = new Bundle();
                            emailSentArgs.putString("com.meldelix.wfn.auth.email", email);

                            mListener.onDialogPositiveClick(ZAuthForgotPasswordDialogFragment.this, emailSentArgs);
                        }
                        else
                        {
                            // if it failed, show a tooltip style error.
                            showErrorTooltip(R.string.error, R.string.zauth_forgot_pwd_label_error_text);
                        }
                    }});
                }
            }

            @Override
            public void onError(MscMeldelixError e)
            {
                // re-enable the send button
                mView.post(new Runnable() { public void run() {
                    ZAuthUtils.hideProgressBusy(mSendButton);
                    ZAuthUtils.enableButton(mSendButton, true);
                }});
                // A null error logs an empty message.
                Log.e(TAG, "Error sending forgot password data: " + (e != null ? e.getMessage() : ""));
            }
        });
    }

    final void closeDialog()
    {
        // cancel rather than dismiss, so cancel listeners also run before the dialog is dismissed.
        getDialog().cancel();
    }

    final boolean isEmailFilled()
    {
        // The email field is not empty and not garbage
        String email = mEmail.getText().toString();
        // Both checks must pass. The Send click runs isEmailValid a second time on the same text.
        return !(StringUtils.isEmpty(email)) && ZAuthUtils.isEmailValid(email);
    }

    // n.b. the given strIds must be local resource ids.
    final void showErrorTooltip(int headerStrId, int bodyStrId)
    {
        TextView body;
        Log.d(TAG, "Showing error popup");

        // Before onCreateDialog builds the popup, calls return without showing anything.
        if (mErrPopupView == null || mErrPopup == null)
            return;

        body = (TextView)mErrPopupView.findViewById(R.id.zauth_error_tooltip_body);

        body.setText(bodyStrId);

        int[] coordinates = new int[2];
        mEmail.getLocationInWindow(coordinates);
        // Saved for the layout listener, which subtracts the popup height from it to sit the popup
        // above the field.
        mAlertIconY = coordinates[1];
        mErrPopup.setAnimationStyle(android.R.style.Animation_Toast);

        // Uses the same x offset as the layout listener's update, so the popup does not shift
        // sideways when it is repositioned.
        ZAuthUtils.showPopupWindowAtLocationInUiThread(getActivity(), mErrPopup, mEmail, 0, mDimensions[0] + 5, mErrPopupY);
    }

    final void dismissErrorPopupIfShowing()
    {
        ZAuthUtils.dismissPopupIfShowing(mErrPopup);
    }
}
