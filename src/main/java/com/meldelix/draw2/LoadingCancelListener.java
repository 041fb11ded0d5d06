/*
 * Cancel listener passed to the progress dialog shown during the email user lookup; its callback
 * takes no action.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnCancelListener 
{
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		
	}
	final ContactInviteFragment owner;
	LoadingCancelListener(final ContactInviteFragment o)
	{
		owner = o;
	}
}
