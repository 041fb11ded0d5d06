/*
 * Shows a welcome-back screen that asks a returning user to confirm the email on a stored account,
 * then routes to account details, a mismatch dialog or a network error tooltip. onCreateView reads
 * the account and an email-hiding flag from the argument bundle, decides whether a real username
 * can be shown, and writes flags into that same bundle, which is then passed to whichever screen
 * comes next. The Next button runs goToNextScreen, which compares the entered email (or the stored
 * one when the field is hidden) with the account's email. For a different well-formed email, it
 * asks the activity asynchronously whether the email is free before picking a dialog. The error
 * popup is built once per view and placed relative to the email field.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.util.StringUtils;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthGwfSsoEmailDoesntExistDialogFragment;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthGwfSsoEmailExistsButIncorrectDialogFragment;
import com.meldelix.sdk.wfn.manager.R;

public class ZAuthGwfSsoWelcomeBackFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; every navigation and tracking call goes through it, so
     * this fragment must be hosted by ZAuthAccountActivity.
     */
    ZAuthAccountActivity mActivity;
    EditText mEmail = null;
    /**
     * Vertical offset for the error popup, set by the global layout listener as mAlertIconY minus
     * the popup's measured height; it stays 0 until that listener has run.
     */
    int mErrPopupY = 0;
    /**
     * Window y coordinate of the email field, recorded each time showErrorTooltip runs.
     */
    int mAlertIconY = 0;
    PopupWindow mErrPopup;
    View mErrPopupView;
    
    /**
     * Account whose username and email drive the headings and the email comparison; it must be
     * supplied in the arguments, because onCreateView reads it without a null check.
     */
    private ZAuthUserAccount mCreds = null;
    /**
     * The same Bundle instance as getArguments(), so flags put here travel to the next screen the
     * activity shows with it.
     */
    Bundle mArgs = null;
    Button mButtonNext;
    /**
     * When true, the email field is hidden and the stored email stands in as the entry, so Next is
     * enabled from the start.
     */
    private boolean mHideEmailEditText = false;
    
    /**
     * True only when a real username is shown; it is sent with every tracking event and picks the
     * label of the not-me button.
     */
    boolean mDisplayUsername;
    
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zln_auth_fragment_gwf_sso_welcome_back_enter_email, container, false);

        mActivity = (ZAuthAccountActivity) getActivity();
        
        mArgs = getArguments();
        if (mArgs != null) {
            mCreds = (ZAuthUserAccount) mArgs.getSerializable("com.meldelix.wfn.user.creds");
            mHideEmailEditText = mArgs.getBoolean("com.meldelix.wfn.experiment.email");
            
        }

        TextView heading = (TextView)view.findViewById(R.id.zauth_std_heading);
        TextView subheading = (TextView)view.findViewById(R.id.zauth_std_subheading);

        if ((StringUtils.isEmpty(mCreds.getUsername())) || 
            (ZAuthUtils.isAutogenUsernameOrEmail(mCreds.getUsername()))) {

            heading.setText(Html.fromHtml(getResources().getString(R.string.zauth_gwf_sso_welcome_back_label_wb, getResources().getString(R.string.zauth_gwf_sso_welcome_back_label_username))));
            subheading.setText(getResources().getString(R.string.zauth_gwf_sso_welcome_back_label_inst_text_invalid_username));
            // Marks the shared arguments, so screens opened later with them can see that the
            // username was rejected.
            mArgs.putBoolean("com.meldelix.wfn.auth.username.invalid", true);
            
            mDisplayUsername = false;
        } else {
            
            // The username is formatted into HTML string resources, so Html.fromHtml renders any
            // markup those strings contain.
            heading.setText(Html.fromHtml(getResources().getString(R.string.zauth_gwf_sso_welcome_back_label_wb, mCreds.getUsername())));
            subheading.setText(Html.fromHtml(getResources().getString(R.string.zauth_gwf_sso_welcome_back_label_inst_text, mCreds.getUsername())));
            mDisplayUsername = true;
        }
        
        mButtonNext = (Button)view.findViewById(R.id.zauth_gwf_sso_wback_button_next);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MSCManager.getZTrack().ssoGwfWelcomeEmailPageClick(mActivity.getTaxonomyPath(), mDisplayUsername, "next"); 
                
                goToNextScreen();
            }
        });
        
        
        Button notMe = (Button)view.findViewById(R.id.zauth_gwf_sso_wback_button_not_me);
        // without a username to show, this button reads "cancel"
        if (!mDisplayUsername) {
            notMe.setText(getResources().getString(R.string.auth_cancel));
        }
        notMe.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The action label follows the button text chosen above: "not_me" when a username
                // is shown, otherwise "cancel".
                MSCManager.getZTrack().ssoGwfWelcomeEmailPageClick(mActivity.getTaxonomyPath(), mDisplayUsername, ((mDisplayUsername) ? ("not_me") : ("cancel"))); 
                
                // getBoolean returns false for a missing key, so any flow that didn't set the
                // gwf-sso source goes back to the enter-email screen.
                if (mArgs.getBoolean("com.meldelix.wfn.login.source.gwfsso")) {
                    // back to the Login Picker page
                    mActivity.showLoginPickerMain(mArgs);
                    
                } else {
                    
                    mActivity.showEnterEmail(mArgs);
                }
            }
        });
        
        mEmail = (EditText)view.findViewById(R.id.zauth_account_text_email);
        if (mHideEmailEditText) {
            mEmail.setVisibility(View.GONE);
            // The text watcher below is the only other code that enables Next, so without this
            // line the button would stay in its layout default state.
            mButtonNext.setEnabled(true);
        } else {
            
            mEmail.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text greys the field and disables Next, and any non-empty text
                    // re-enables it; the final else is reached only if StringUtils.isEmpty and
                    // s.length() disagree.
                    if (StringUtils.isEmpty(mEmail)) {
                        
                        mEmail.setTextColor(getResources().getColor(R.color.input_disabled_text_color));
                        mButtonNext.setEnabled(false);
                    } else if (s.length() > 0) {
                        
                        mEmail.setTextColor(getResources().getColor(R.color.input_text_color));
                        mButtonNext.setEnabled(true);
                    } else {
                        
                        mEmail.setTextColor(getResources().getColor(R.color.input_disabled_text_color));
                        mButtonNext.setEnabled(false);
                    }
                }
            });

        }
                     
        
        // Load the error popup view
        mErrPopupView = inflater.inflate(R.layout.zauth_tooltip_error, null);
        mErrPopup = new PopupWindow(mErrPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup's height is known only after layout, so the offset is computed here; the
        // listener removes itself, so it runs once per created view.
        mErrPopupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mErrPopupY = mAlertIconY - mErrPopupView.getHeight();
                // Insets the popup 5 px from the left and 5 px above its computed y, with its
                // width reduced by 10 px; -1 keeps the current height. For example, a field at y
                // 400 and a popup 120 px tall give mErrPopupY 280, and the popup is drawn at y
                // 275.
                mErrPopup.update(5, mErrPopupY - 5, mErrPopupView.getWidth() - 10, -1);
                mErrPopupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        ZAuthUtils.addTouchListenerForKeyboardDismissal(getActivity(), null, view);
  
        return view;
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Runs on every onStart, so coming back to this fragment records another page load.
        MSCManager.getZTrack().ssoGwfWelcomeEmailPageLoad(mActivity.getTaxonomyPath(), mDisplayUsername);
    }

    
    @Override
    public void onPause() {
        super.onPause();
        
        // Dismiss the popup window, if it's visible
        ZAuthUtils.dismissPopupIfShowing(mErrPopup);
    }


    
    /**
     * Decides the outcome from the entered email: a match with the stored email opens account
     * details, a different valid email triggers an availability lookup, and anything else opens
     * the does-not-exist dialog.
     */
    final void goToNextScreen() {
        // Clears any tooltip from a previous attempt before a new result is shown.
        dismissErrorPopupIfShowing();

        String email;
        if (mHideEmailEditText) {
            email = mCreds.getEmail();
        } else {
            email = mEmail.getText().toString();
        }
        
        // A match proceeds to account details even when the format check fails; in that case the
        // invalid-email flag is set in the arguments for the next screen, and a failure is
        // tracked.
        if (email.equals(mCreds.getEmail())) {
            // email equals the account's stored email.
            if (! ZAuthUtils.isEmailValid(email)) {
                mArgs.putBoolean("com.meldelix.wfn.auth.email.invalid", true);
                MSCManager.getZTrack().ssoGwfWelcomeEmailReturn(mActivity.getTaxonomyPath(), false, "email_malformed"); 
                
            } else {
                MSCManager.getZTrack().ssoGwfWelcomeEmailReturn(mActivity.getTaxonomyPath(), true, null);
                
            }
            
            mActivity.showGwfSsoAccountDetails(mArgs);

        } else if (ZAuthUtils.isEmailValid(email)) {
            // a well-formed email which differs from the account's stored email.
            
            mActivity.isEmailAvailable(email, new ZAuthCallback<Boolean>() {
                
                // check whether the email is already registered under another account
                public void onSuccess(Boolean isAvail) {

                    if (isAvail) {
                        // the email isn't registered.
                        MSCManager.getZTrack().ssoGwfWelcomeEmailReturn(mActivity.getTaxonomyPath(), false, "email_does_not_exist"); 
                        
                        showEmailDoesNotExistDialog(email);
                    } else {
                        MSCManager.getZTrack().ssoGwfWelcomeEmailReturn(mActivity.getTaxonomyPath(), false, "email_diff_acct"); 
                        
                        showEmailAssociatedWithAnotherAccountDialog(email);
                    }
                }

                public void onError(ZAuthErrors responseCode, String message) {
                    // Only a missing network gives the user feedback; other errors leave the
                    // screen unchanged and record no tracking event.
                    if (responseCode == ZAuthErrors.NoActiveNetworkError) {
                        showErrorTooltip(R.string.zauth_label_network_error, R.string.zauth_label_network_error_text);
                    }
                    
                }
            });
                                   
        } else {
            // the email is malformed.
            
            showEmailDoesNotExistDialog(email);
        }
        
    }

    
    final void showEmailDoesNotExistDialog(String email) {
        // Each dialog receives the entered email through its constructor and is shown under its
        // class name as the fragment tag.
        ZAuthGwfSsoEmailDoesntExistDialogFragment frag = new ZAuthGwfSsoEmailDoesntExistDialogFragment(email);
        frag.show(getFragmentManager(), "ZAuthGwfSsoEmailDoesntExistDialogFragment");
    }
    
    
    final void showEmailAssociatedWithAnotherAccountDialog(String email) {
        ZAuthGwfSsoEmailExistsButIncorrectDialogFragment frag = new ZAuthGwfSsoEmailExistsButIncorrectDialogFragment(email);
        frag.show(getFragmentManager(), "ZAuthGwfSsoEmailExistsButIncorrectDialogFragment");
    }
    
    
    // showErrorTooltip() - show the error popup
    final void showErrorTooltip(int errTitle, int errText) {
        // The popup objects are created in onCreateView, so a call before that returns without
        // showing anything.
        if (mErrPopupView == null || mErrPopup == null) return;
        
        TextView tv = (TextView)mErrPopupView.findViewById(R.id.zauth_error_tooltip_body);
        tv.setText(errText);
        
        int[] loc = new int[2];
        // The email field's window position anchors the popup; mErrPopupY is whatever the layout
        // listener last computed from it.
        mEmail.getLocationInWindow(loc);
        mAlertIconY = loc[1];
        
        mErrPopup.setAnimationStyle(android.R.style.Animation_Toast);
        ZAuthUtils.showPopupWindowAtLocationInUiThread(getActivity(), mErrPopup, mEmail, 0, 5, mErrPopupY);
    }

    
    // dismissErrorPopupIfShowing() - cancel an error popup.
    private void dismissErrorPopupIfShowing() {
        ZAuthUtils.dismissPopupIfShowing(mErrPopup);
    }    
}
