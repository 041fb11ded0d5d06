/*
 * Fragment that hosts the edit-profile view and acts as its data source and delegate. The intent's
 * view_type extra picks the layout: 2 means account, and any other value means profile. Name, user
 * name and phone edits are written straight through the profiles controller for the MeldelixWFN
 * session. Gender goes through a two-item dialog, an email change sends a verification mail, and
 * avatar, location, privacy and password are passed up to the host's delegate.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthClient;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.wfn.manager.R;

/**
 * Edits the signed-in user's profile (view type 1) or account (view type 2): text fields are
 * stored at once, the other settings open their own screens through the delegate.
 */
public class MSCEditProfileFragment extends MSCBaseFragment
    implements MSCEditProfileView$MSCEditProfileViewDataSource, MSCEditProfileView$MSCEditProfileViewDelegate {

    /**
     * Created in onCreateView; the email error handler posts to it, so it must still exist when
     * that error arrives.
     */
    MSCEditProfileView mEditProfileView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing extra defaults to 1; initialize receives true only for exactly 2.
        int viewType = getActivity().getIntent().getIntExtra("view_type", 1);
        mEditProfileView = new MSCEditProfileView(getActivity());
        mEditProfileView.setDataSource(this);
        mEditProfileView.setDelegate(this);
        mEditProfileView.initialize(viewType == 2);
        mEditProfileView.refreshUI();
        return mEditProfileView;
    }

    /**
     * Casts the base class's delegate to this fragment's delegate type; if the host does not
     * implement MSCEditProfileFragmentDelegate, the cast throws ClassCastException.
     */
    private MSCEditProfileFragmentDelegate delegate() {
        return (MSCEditProfileFragmentDelegate) mDelegate;
    }

    /**
     * Looks up the MeldelixWFN session on every call. With no session, the edit is dropped without
     * notice; with one, the key and value go to the controller under that session's zid.
     */
    private void setProfileField(String key, String value) {
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        if (session != null) {
            ProfilesController.getInstance(getActivity().getApplicationContext())
                .setProfileInfo(MscSession.SNID.MeldelixWFN, session.getZid(), key, value);
        }
    }

    @Override
    public Activity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onChangeAvatarClick(MSCEditProfileView view) {
        delegate().onChangeAvatarClicked();
    }

    @Override
    public void onChangeLocationClick(MSCEditProfileView view) {
        delegate().onChangeLocationClicked();
    }

    @Override
    public void onChangePrivacyClick(MSCEditProfileView view) {
        delegate().onChangePrivacyClicked();
    }

    @Override
    public void onChangePasswordClick(MSCEditProfileView view) {
        delegate().onChangePasswordClicked();
    }

    /**
     * A new email address is verified before it replaces the old one.
     */
    @Override
    public void onChangeEmailClick(MSCEditProfileView view, String email) {
        ZAuthClient.getInstance(getActivity()).sendVerificationEmailToAnotherEmail(MSCManager.getAppId(), email,
            new ZAuthCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean value) {
                }

                @Override
                public void onError(ZAuthErrors error, String message) {
                    // The callback may arrive off the main thread, so the error popup is posted to
                    // the view.
                    mEditProfileView.post(new Runnable() {
                        @Override
                        public void run() {
                            mEditProfileView.showErrorPopup(R.string.email, R.string.auth_verify_email_error);
                        }
                    });
                }
            });
    }

    @Override
    public void onChangeFirstNameClick(MSCEditProfileView view, String firstName) {
        setProfileField("firstName", firstName);
    }

    @Override
    public void onChangeLastNameClick(MSCEditProfileView view, String lastName) {
        setProfileField("lastName", lastName);
    }

    @Override
    public void onChangeUserNameClick(MSCEditProfileView view, String userName) {
        setProfileField("username", userName);
    }

    @Override
    public void onChangeMobileNumberClick(MSCEditProfileView view, String number) {
        setProfileField("phone", number);
    }

    @Override
    public void onChangeGenderClick(final MSCEditProfileView view) {
        // Index 0 is male and index 1 female; the controller receives m or f.
        final String[] genders = { getString(R.string.male), getString(R.string.female) };
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.edit_select_gender)
            .setItems(genders, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The value is stored first, then the view is told to redraw its gender; any
                    // index other than 0 maps to f.
                    setProfileField("gender", which == 0 ? "m" : "f");
                    view.setGender();
                }
            })
            .show();
    }

    @Override
    public void onCloseView(View view) {
        // Back and close both go to the base delegate, not to the edit-profile delegate.
        mDelegate.onBackButtonClicked();
    }

    @Override
    public void onCloseMsc(View view) {
        mDelegate.onCloseButtonClicked();
    }

    /**
     * Extra callbacks the host must provide for the settings that open their own screens.
     */
    public interface MSCEditProfileFragmentDelegate extends MSCBaseFragmentDelegate {
        void onChangeLocationClicked();

        void onChangeAvatarClicked();

        void onChangePrivacyClicked();

        void onChangePasswordClicked();
    }
}
