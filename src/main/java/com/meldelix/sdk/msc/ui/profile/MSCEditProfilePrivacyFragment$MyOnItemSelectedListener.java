/*
 * Handles a choice in the fragment's privacy spinner. It turns the chosen position into a display
 * string and an API value, and writes that value into the fragment's UserPrivacy under the field
 * that mCurrentSelection names. It then updates the matching cell, saves the whole privacy object
 * through ProfilesController and hides the spinner. It reads the fragment's package-visible fields
 * directly, so onCreateView must already have filled PRIVACY_VALUES, mPrivacy and the views.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.view.View;
import android.widget.AdapterView;

import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.services.UserPrivacy;
import com.meldelix.sdk.msc.controllers.ProfilesController;

public class MSCEditProfilePrivacyFragment$MyOnItemSelectedListener
    implements AdapterView.OnItemSelectedListener
{

    private static final int NO_POSITION = -1;
    /**
     * Position of the last applied choice. It starts at 0, so a selection event for position 0 is
     * ignored until some other position has been applied.
     */
    private int lastPosition;
    final MSCEditProfilePrivacyFragment fragment;

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // A repeat of the last applied position does nothing: with lastPosition 2, choosing 2
        // again, even for another row, leaves the data untouched.
        if (lastPosition != -1 && lastPosition != position)
        {
            lastPosition = position;
            String selectedPrivacy = MSCEditProfilePrivacyFragment.PRIVACY_VALUES[position];
            String selectedPrivacyApi = UserPrivacy.getValue(selectedPrivacy);
            // An mCurrentSelection outside 0 to 2 changes no field, but the privacy is still saved
            // and the spinner hidden.
            if (fragment.mCurrentSelection == 0)
            {
                fragment.mPrivacy.setPrivacy("firstName", selectedPrivacyApi);
                fragment.mMscProfileView.mFirstNameCell.setDataValue(selectedPrivacy);
            } else
            if (fragment.mCurrentSelection == 1)
            {
                fragment.mPrivacy.setPrivacy("lastName", selectedPrivacyApi);
                fragment.mMscProfileView.mLastNameCell.setDataValue(selectedPrivacy);
            } else
            if (fragment.mCurrentSelection == 2)
            {
                fragment.mPrivacy.setPrivacy("location", selectedPrivacyApi);
                fragment.mMscProfileView.mLocationCell.setDataValue(selectedPrivacy);
            }
            MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
            // Saved for the MeldelixWFN session's zid after every change.
            ProfilesController.getInstance(fragment.getActivity().getApplicationContext()).setProfilePrivacyInfo(MscSession.SNID.MeldelixWFN, session.getZid(), fragment.mPrivacy);
            fragment.mPrivacySettingsSpinner.setVisibility(View.INVISIBLE);
        }
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    public MSCEditProfilePrivacyFragment$MyOnItemSelectedListener(MSCEditProfilePrivacyFragment fragment)
    {
        this.fragment = fragment;
        lastPosition = 0;
    }
}
