/*
 * Inflates the parental-controls panel and labels its single button "activate" or "deactivate"
 * depending on whether a PIN is stored. The button's clicks go to the host activity, which must be
 * a ParentalControlsActivity.
 */
package com.meldelix.draw2.ui.parentalcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldelix.draw2.BaseFragment;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMParentalControlModel;
import com.meldelix.draw2.ui.SMTextView;

public class ParentalControlsFragment extends BaseFragment
{
    private boolean isActivating;
    private LinearLayout toggleButton;
    private SMTextView buttonText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.parental_control_fragment, null);
        // A null PIN means no lock is set, so the button offers activation.
        isActivating = SMParentalControlModel.getInstance().getPinCode() == null;

        toggleButton = (LinearLayout)v.findViewById(R.id.button);
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        toggleButton.setOnClickListener((ParentalControlsActivity)getActivity());

        buttonText = (SMTextView)v.findViewById(R.id.button_text);
        buttonText.setLocalizedText(R.string.package_parentalcontrols, (isActivating ? R.string.key_parentalcontrols_activate_button : R.string.key_parentalcontrols_deactivate_button));
        return v;
    }
}
