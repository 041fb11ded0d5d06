/*
 * Drives the change-password screen. It inflates a layout that holds MSCEditProfilePasswordView,
 * keeps references to its old, new and confirm cells, and wires the change button to
 * onPasswordChangePressed. A press validates the fields, checks for a MeldelixWFN session and then
 * asks AccountsController to change the password, with mBooleanResponseListener receiving the
 * outcome. A true result shows a confirmation toast and finishes the host activity; a false result
 * or an error is logged and shown as a short error toast. Header close and back taps arrive
 * through the view delegate and are passed to mDelegate.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.controllers.AccountsController;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.msc.ui.customwidgets.MSCEditProfileListCell;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfilePasswordFragment extends MSCBaseFragment implements MSCEditProfilePasswordView.MSCEditProfilePasswordViewDelegate {
    static String TAG = MSCEditProfilePasswordFragment.class.getSimpleName();
    public MSCEditProfilePasswordView mMscEditProfilePasswordView;
    private MSCEditProfileListCell mOldPassword;
    private MSCEditProfileListCell mNewPassword;
    private MSCEditProfileListCell mConfirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.zln_profile_fragment_edit_password, container, false);
        mMscEditProfilePasswordView = (MSCEditProfilePasswordView) rootView.findViewById(R.id.msc_edit_profile_password_view);
        mMscEditProfilePasswordView.setDelegate(this);

        // Get List Cell references for API call
        mOldPassword = (MSCEditProfileListCell) mMscEditProfilePasswordView.findViewById(R.id.profile_password_old);
        mNewPassword = (MSCEditProfileListCell) mMscEditProfilePasswordView.findViewById(R.id.profile_password_new);
        mConfirmPassword = (MSCEditProfileListCell) mMscEditProfilePasswordView.findViewById(R.id.profile_password_confirm);


        // The button is looked up with a null check; if the layout lacks it, no change request can
        // be started from this screen.
        View updatePwButton = rootView.findViewById(R.id.profile_change_password_btn);
        if (updatePwButton != null) {
            updatePwButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPasswordChangePressed(v);
                }
            });
        }

        return rootView;
    }

    /**
     *  Action that is hooked up to the update password button
     *  Triggers calls to validation and AccountsController to send change request
     * @param v Calling view
     */
    public void onPasswordChangePressed(View v) {
        // Only proceed when a MeldelixWFN session exists
        if (fieldsValid() && MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN) != null) {
            // fieldsValid runs first, so its toasts appear even when no session exists. The
            // request passes the new password before the old one, both read from the cells' text
            // fields, together with the application context.
            AccountsController.getInstance(getView().getContext().getApplicationContext()).changeAccountPassword(MscSession.SNID.MeldelixWFN, mNewPassword.getDataTextView().getData(), mOldPassword.getDataTextView().getData(), getView().getContext().getApplicationContext(), mBooleanResponseListener);
        }
    }

    /**
     * Handles the request's outcome. Toasts are posted to the password view so they run from its
     * message queue whichever thread delivers the result, and they use the application context.
     */
    MscResponseListener<Boolean> mBooleanResponseListener = new MscResponseListener<Boolean>() {
        @Override
        public void onSuccess(MscTaskResult<Boolean> result) {
            if (result.getResult()) {
                final String passwordChangedMessage = mMscEditProfilePasswordView.getContext().getApplicationContext().getResources().getString(R.string.edit_password_changed);
                mMscEditProfilePasswordView.post(new Runnable() {
                    @Override
                    public void run() {
                    Toast.makeText(getView().getContext().getApplicationContext(), passwordChangedMessage, Toast.LENGTH_LONG).show();
                    }
                });

                // Close the activity back to the parent.
                FragmentActivity parent = getActivity();
                // getActivity can be null once the fragment is detached, and finishing is skipped
                // in that case; the toast was already posted with the application context.
                if(parent != null) {
                    parent.finish();
                }
            } else {
                // A false result is reported with the same log line and toast as onError.
                Log.e(TAG, "Error changing password");
                mMscEditProfilePasswordView.post(new Runnable() {
                    @Override
                    public void run() {
                    Toast.makeText(getView().getContext().getApplicationContext(), "Error changing password", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onError(MscMeldelixError e) {
            Log.e(TAG, "Error changing password");
            mMscEditProfilePasswordView.post(new Runnable() {
                @Override
                public void run() {
                Toast.makeText(getView().getContext().getApplicationContext(), "Error changing password", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    public MSCEditProfilePasswordView getView() {
        // Returns the password view found in onCreateView rather than the inflated root, and is
        // null before onCreateView runs; the toasts and the password request take their context
        // from it.
        return mMscEditProfilePasswordView;
    }

    @Override
    public void onCloseView(View v) {
        // Back and close taps from the view's header are passed to the host through mDelegate.
        mDelegate.onBackButtonClicked();
    }

    @Override
    public void onCloseMsc(View v) {
        mDelegate.onCloseButtonClicked();
    }

    /**
     * Ensure text fields through CustomEditTextView meet required criteria
     * @return boolean true if fields are valid
     */
    private boolean fieldsValid() {
        // Starts false, so null cells and every failed check return false; only the last branch
        // sets it true. Each failed check shows exactly one toast.
        boolean status = false;
        Resources res = getActivity().getResources();
        // Ensure all fields are not null
        if (mNewPassword != null && mOldPassword != null && mConfirmPassword != null) {
            // Ensure New and Confirm fields match


            String newPW = mNewPassword.getDataTextView().getData();
            String confirmPW = mConfirmPassword.getDataTextView().getData();
            // Matching is checked before length, so a mismatched pair gets only the mismatch toast
            // even when the new password is also too short.
            if (newPW.equals(confirmPW)) {
                // Ensure security length requirements are met
                int minLength = 7;
                // Accepted lengths run from 7 to 31 inclusive: a 6-character password gets the
                // short toast and a 32-character one the long toast. For example, abc12345 (8
                // characters, no space, confirmed) passes, while pass word1 (10 characters) fails
                // on the space check.
                int maxLength = 31;
                int pwLength = newPW.length();
                if (pwLength < minLength) {
                    Toast.makeText(getActivity(), res.getString(R.string.edit_password_short), Toast.LENGTH_SHORT).show();
                } else if (pwLength > maxLength){
                    Toast.makeText(getActivity(), res.getString(R.string.edit_password_long), Toast.LENGTH_SHORT).show();
                } else if (newPW.contains(" ")){
                    Toast.makeText(getActivity(), res.getString(R.string.auth_field_password_error), Toast.LENGTH_SHORT).show();
                } else {
                    status = true;
                }

            } else {
                Toast.makeText(getActivity(), res.getString(R.string.edit_password_mismatch), Toast.LENGTH_SHORT).show();
            }
        }

        return status;
    }

}
