/*
 * Hosts the privacy editor. onCreateView inflates the layout, loads the first profile's
 * UserPrivacy, hands it to MSCEditProfilePrivacyView and wires a spinner to
 * MyOnItemSelectedListener. A row tap reaches the matching delegate callback, which records the
 * row in mCurrentSelection (0 first name, 1 last name, 2 location). showPrivacyPicker then shows
 * the spinner, preselected to that row's stored privacy, and opens it. The listener writes the
 * choice back and saves it. Header close and back taps are passed on to mDelegate.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.meldelix.sdk.msc.api.services.Profile;
import com.meldelix.sdk.msc.api.services.UserPrivacy;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfilePrivacyFragment extends MSCBaseFragment implements MSCEditProfilePrivacyView$MSCEditProfilePrivacyViewDelegate
{
    private static final String TAG = "MSCEditProfilePrivacyFragment";
    public MSCEditProfilePrivacyView mMscProfileView;

    Spinner mPrivacySettingsSpinner;
    static String[] PRIVACY_VALUES;
    /**
     * Holds -1 until a row is tapped. The delegate callbacks set it to 0, 1 or 2, and both the
     * listener and getPrivacyIndexForSelection branch on it.
     */
    int mCurrentSelection = -1;
    /**
     * Also given to the view through setUserPrivacy. The listener edits this object in place and
     * saves it.
     */
    UserPrivacy mPrivacy;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mscRoot = inflater.inflate(R.layout.zln_profile_fragment_edit_privacy, container, false);

        mMscProfileView = (MSCEditProfilePrivacyView) mscRoot.findViewById(R.id.msc_edit_profile_privacy_view);

        mMscProfileView.setDelegate(this);

        Resources res = getActivity().getResources();

        // Shared statically with MyOnItemSelectedListener, which indexes it by spinner position.
        // Its order must match R.array.privacy_values, which fills the spinner.
        PRIVACY_VALUES = new String[]{
                res.getString(R.string.privacy_everyone),
                res.getString(R.string.privacy_friends),
                res.getString(R.string.privacy_only_me)
        };

        // getProfile reaches its context through getView, so mMscProfileView must be assigned
        // first, and setUserPrivacy must come before refreshUI, which reads the privacy.
        mPrivacy = getProfile().getPrivacy();

        mMscProfileView.setUserPrivacy(mPrivacy);

        mMscProfileView.refreshUI();

        mPrivacySettingsSpinner = (Spinner) mscRoot.findViewById(R.id.profile_privacy_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.privacy_values, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mPrivacySettingsSpinner.setAdapter(adapter);

        mPrivacySettingsSpinner.setOnItemSelectedListener(new MSCEditProfilePrivacyFragment$MyOnItemSelectedListener(this));

        mPrivacySettingsSpinner.setOnFocusChangeListener(new MSCEditProfilePrivacyFragmentSpinnerFocusListener(this));

        return mscRoot;
    }

    @Override
    public MSCEditProfilePrivacyView getView()
    {
        return mMscProfileView;
    }

    private Profile getProfile()
    {
        // Uses the profile at index 0 of the controller's array.
        return ProfilesController.getInstance(getView().getContext().getApplicationContext()).getProfiles()[0];
    }

    @Override
    public void onChangeLastNamePrivacyClick(MSCEditProfilePrivacyView mscEditProfilePrivacyView)
    {
        mCurrentSelection = 1;
        showPrivacyPicker();
    }

    @Override
    public void onChangeFirstNamePrivacyClick(MSCEditProfilePrivacyView mscEditProfilePrivacyView)
    {
        mCurrentSelection = 0;
        showPrivacyPicker();
    }

    @Override
    public void onChangeLocationPrivacyClick(MSCEditProfilePrivacyView mscEditProfilePrivacyView)
    {
        mCurrentSelection = 2;
        showPrivacyPicker();
    }

    private void showPrivacyPicker()
    {
        mPrivacySettingsSpinner.setVisibility(View.VISIBLE);
        // The selection is set before performClick, so the list opens with the row's current value
        // marked.
        mPrivacySettingsSpinner.setSelection(getPrivacyIndexForSelection());
        mPrivacySettingsSpinner.performClick();
    }

    /**
     * Maps the stored privacy of the selected row to its position in R.array.privacy_values. It
     * falls back to 0 when no row matches or no row is selected.
     */
    private int getPrivacyIndexForSelection()
    {
        String key = "";
        String[] pickerValues = getActivity().getResources().getStringArray(R.array.privacy_values);

        if (mCurrentSelection == 0)
        {
            key = mPrivacy.getPrivacy(MSCEditProfilePrivacyView.FIRST_NAME_KEY);
        }
        else if (mCurrentSelection == 1)
        {
            key = mPrivacy.getPrivacy(MSCEditProfilePrivacyView.LAST_NAME_KEY);
        }
        else if (mCurrentSelection == 2)
        {
            key = mPrivacy.getPrivacy(MSCEditProfilePrivacyView.LOCATION_KEY);
        }

        for (int i = 0; i < pickerValues.length; i++)
        {
            // Stored values are API values, so getKey turns each into display text before it is
            // compared with the picker entries; a match on the second entry returns 1.
            if (UserPrivacy.getKey(key).equals(pickerValues[i]))
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * Back taps from the header arrive here through the view's delegate and go on to
     * mDelegate.onBackButtonClicked.
     */
    public void onCloseView(View view)
    {
        mDelegate.onBackButtonClicked();
    }

    @Override
    public void onCloseMsc(View view)
    {
        mDelegate.onCloseButtonClicked();
    }
}
