package com.meldelix.draw2.ui.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.draw2.ContactInviteFragment;
import com.meldelix.draw2.InviteFacebookToggleListener;
import com.meldelix.draw2.InviteButtonClickListener;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.cells.UserSettingsCell;

/**
 * Invite menu with Facebook and contacts cells (a contact is invited by SMS or email); the static
 * helpers let the external listeners reach private members.
 */
public class InviteMainFragment extends ContactInviteFragment {

    // Called via the listener
    public static void openFacebookInvite(InviteMainFragment fragment) {
        fragment.launchFacebookInvite();
    }

    // Called via the listener
    public static void refresh(InviteMainFragment fragment) {
        fragment.refreshContent();
    }

    // Called via the listener: the contacts cell picks a contact to invite by SMS or email
    public static void dismiss(InviteMainFragment fragment) {
        fragment.pickContact();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates with attachToRoot false, so the fragment manager adds the view to the
        // container.
        final View view = inflater.inflate(R.layout.invite_main_fragment, container, false);

        final UserSettingsCell facebookCell = (UserSettingsCell) view.findViewById(R.id.invite_facebook);
        final UserSettingsCell contactsCell = (UserSettingsCell) view.findViewById(R.id.invite_contacts);

        facebookCell.setOnClickListener(new InviteFacebookToggleListener(this));
        contactsCell.setOnClickListener(new InviteButtonClickListener(this));

        return view;
    }

    // Opens the Facebook invite screen and closes this one
    private void launchFacebookInvite() {
        startActivity(new Intent(getActivity(), InviteFacebookActivity.class));
        // Finishing after starting the next screen keeps this one out of the back stack;
        // getActivity() must be non-null here.
        getActivity().finish();
    }

    @Override
	protected void onPrimaryAction() {
        launchFacebookInvite();
	}
}
