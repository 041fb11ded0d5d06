/*
 * Defines the callbacks a profile edit view sends to its delegate, one per editable field, plus
 * two close events. Each callback receives the view that raised it, and the four field callbacks
 * for email, first name, last name, mobile number and user name also carry a string. The two close
 * callbacks receive a plain View instead.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.view.View;

public interface MSCEditProfileView$MSCEditProfileViewDelegate {
    void onChangeAvatarClick(MSCEditProfileView view);

    void onChangeEmailClick(MSCEditProfileView view, String str);

    void onChangeFirstNameClick(MSCEditProfileView view, String str);

    void onChangeGenderClick(MSCEditProfileView view);

    void onChangeLastNameClick(MSCEditProfileView view, String str);

    void onChangeLocationClick(MSCEditProfileView view);

    void onChangeMobileNumberClick(MSCEditProfileView view, String str);

    void onChangePasswordClick(MSCEditProfileView view);

    void onChangePrivacyClick(MSCEditProfileView view);

    void onChangeUserNameClick(MSCEditProfileView view, String str);

    void onCloseMsc(View view);

    void onCloseView(View view);
}
