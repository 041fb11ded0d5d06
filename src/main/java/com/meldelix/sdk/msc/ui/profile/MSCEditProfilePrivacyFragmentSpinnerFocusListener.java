/*
 * Hides the privacy-settings spinner of the owning fragment when the spinner loses focus. Gaining
 * focus does nothing, so showing it again is left to the fragment.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.view.View;

class MSCEditProfilePrivacyFragmentSpinnerFocusListener
    implements View.OnFocusChangeListener
{

    final MSCEditProfilePrivacyFragment fragment;

    public void onFocusChange(View view, boolean hasFocus)
    {
        if (!hasFocus)
        {
            // The spinner keeps its layout space.
            fragment.mPrivacySettingsSpinner.setVisibility(View.INVISIBLE);
        }
    }

    MSCEditProfilePrivacyFragmentSpinnerFocusListener(MSCEditProfilePrivacyFragment fragment)
    {
        this.fragment = fragment;
    }
}
