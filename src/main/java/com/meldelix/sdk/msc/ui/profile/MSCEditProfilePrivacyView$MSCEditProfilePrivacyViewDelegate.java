/*
 * Callbacks that the owner of MSCEditProfilePrivacyView implements: three row-specific privacy
 * change requests, plus the header's close and back taps, which the view forwards as onCloseMsc
 * and onCloseView.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.view.View;

public interface MSCEditProfilePrivacyView$MSCEditProfilePrivacyViewDelegate
{

    public abstract void onChangeFirstNamePrivacyClick(MSCEditProfilePrivacyView privacyView);

    public abstract void onChangeLastNamePrivacyClick(MSCEditProfilePrivacyView privacyView);

    public abstract void onChangeLocationPrivacyClick(MSCEditProfilePrivacyView privacyView);

    public abstract void onCloseMsc(View view);

    public abstract void onCloseView(View view);
}
