/*
 * Dialog click handler for the contact chooser: the tapped row's text picks the invite path, with
 * entries containing "@" going to the email user lookup and all others to an SMS invite.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import java.util.List;

class ContactChoiceListener implements DialogInterface.OnClickListener 
{

	@Override
	public void onClick(final DialogInterface dialog, final int which) 
	{
		if(contacts.get(which).contains("@"))
		{
			owner.inviteUserByEmail(contacts.get(which));
		}
		else
		{
			owner.sendSmsInvite(contacts.get(which));
		}
	}

	final ContactInviteFragment owner;
	final List<String> contacts;
	ContactChoiceListener(final ContactInviteFragment o, final List<String> c)
	{
		owner = o;
		contacts  = c;
	}
}
