/*
 * Click handler for the profile screen's invite-friends cell; it logs an analytics event and then
 * starts InviteMainActivity through the owning fragment.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.invite.InviteMainActivity;

class InviteFriendsClickListener implements View.OnClickListener {
	
	@Override
	public void onClick(final View v) {
		
		 AnalyticsTracker.getInstance().logFlowSimple("invite_friends", "", "clicked", "");

		final Intent intent = new Intent(owner.getActivity(), InviteMainActivity.class);
		owner.startActivity(intent);
	}
	
	final ProfileFragment2 owner;
	InviteFriendsClickListener(final ProfileFragment2 f)
	{
		owner = f;
	}
}
