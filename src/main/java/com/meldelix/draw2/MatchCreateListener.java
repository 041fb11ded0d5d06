/*
 * Progress and completion callback for a match started from the contact invite flow. Progress
 * messages and hiding the progress go to the activity only when it is a LoadingView. A non-null
 * match finishes the activity, while a null match leaves it open.
 */
package com.meldelix.draw2;

import android.app.Activity;

import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchListModel$ShowMatchListener;
import com.meldelix.draw2.model.match.SMMatchVO;

class MatchCreateListener implements SMMatchListModel$ShowMatchListener 
{

	@Override
	public void onComplete(SMMatchVO match) 
	{
		if (activity instanceof LoadingView)
		{
			((LoadingView)activity).hideProgress();
		}
		if (match != null)
		{
			activity.finish();
		}
	}

	@Override
	public void showProgress(String message) 
	{
		if (activity instanceof LoadingView)
		{
			((LoadingView)activity).setProgressMessage(message);
		}
	}

	final ContactInviteFragment owner;
	final Activity activity;
	MatchCreateListener(final ContactInviteFragment o, final Activity act)
	{
		owner = o;
		activity = act;
	}
}
