package com.meldelix.sdk.msc.ui.profile;

import android.view.View;

class MSCEditProfilePrivacyFragment$1
    implements View.OnFocusChangeListener
{

    final MSCEditProfilePrivacyFragment fragment;

    public void onFocusChange(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            // 4 is View.INVISIBLE. The spinner keeps its layout space.
            fragment.mPrivacySettingsSpinner.setVisibility(4);
        }
    }

    MSCEditProfilePrivacyFragment$1(MSCEditProfilePrivacyFragment fragment)
    {
        this.fragment = fragment;
    }
}
