/*
 * Completion of the cached-user lookup for one email. If the fragment still has an activity, it
 * hides the progress and then either creates matches, when at least one user came back, or sends
 * an email invite when the set is null or empty.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.Set;

class UsersByEmailCallback implements SMUserCacheModel.GetMultipleUserVOsCallback 
{

	@Override
	public void completion(Set<SMUserVO> users) 
	{
		// A fragment that has lost its activity skips everything, including hiding the progress.
		if(owner.getActivity() != null)
		{
			((BaseActivity)owner.getActivity()).hideProgress();
			if(users != null && users.size() > 0)
			{
				owner.createMatchForEmail(email);
			}
			else
			{
				owner.sendEmailInvite(email);
			}
		}
	}

	final ContactInviteFragment owner;
	final String email;
	UsersByEmailCallback(final ContactInviteFragment o, final String e)
	{
		owner = o;
		email  = e;
	}
}
