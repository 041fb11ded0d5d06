package com.meldelix.sdk.msc.ui.profile;

import android.view.View;

/**
 * Callbacks from the edit profile view; every listener checks for a null delegate before calling,
 * so all methods are optional to wire.
 */
public interface MSCEditProfileView$MSCEditProfileViewDelegate {
    void onChangeAvatarClick(MSCEditProfileView mSCEditProfileView);

    void onChangeEmailClick(MSCEditProfileView mSCEditProfileView, String str);

    void onChangeFirstNameClick(MSCEditProfileView mSCEditProfileView, String str);

    void onChangeGenderClick(MSCEditProfileView mSCEditProfileView);

    void onChangeLastNameClick(MSCEditProfileView mSCEditProfileView, String str);

    void onChangeLocationClick(MSCEditProfileView mSCEditProfileView);

    void onChangeMobileNumberClick(MSCEditProfileView mSCEditProfileView, String str);

    void onChangePasswordClick(MSCEditProfileView mSCEditProfileView);

    void onChangePrivacyClick(MSCEditProfileView mSCEditProfileView);

    void onChangeUserNameClick(MSCEditProfileView mSCEditProfileView, String str);

    void onCloseMsc(View view);

    void onCloseView(View view);
}
