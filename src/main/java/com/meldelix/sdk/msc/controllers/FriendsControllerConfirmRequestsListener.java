/*
 * Wraps the caller's listener for a friend-request confirmation that reports a per-zid Boolean
 * map. On success it removes the given zids' rows through deleteFriendRequestsFromDB and then
 * passes the map on unchanged. On failure it logs under FriendsController.TAG and forwards the
 * error.
 */
package com.meldelix.sdk.msc.controllers;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.util.Log;

import java.util.Map;

/**
 * Listener for confirming friend requests: on success it removes the confirmed zids from the local
 * requests table and forwards the result.
 */
class FriendsControllerConfirmRequestsListener
implements MscResponseListener<Map<String,Boolean>>
{
	FriendsControllerConfirmRequestsListener(FriendsController friendsController, final String[] friendZids, final MscResponseListener listener)
	{
		this.friendsController = friendsController;
		// The array is held by reference, so changing its contents before the reply arrives
		// changes which rows are deleted.
		this.friendZids = friendZids;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(final MscTaskResult<Map<String, Boolean>> taskReturn)
	{
		// The request rows are deleted before the caller hears of success, so a reload in the
		// callback no longer sees them.
		friendsController.deleteFriendRequestsFromDB(friendZids);
		// A null listener throws here after the local delete.
		listener.onSuccess(taskReturn);
	}
	
	/**
	 * Errors are logged and forwarded to the caller's listener.
	 */
	@Override
	public void onError(final MscMeldelixError error)
	{
		String errorMessage = "";
		// A null error is logged with an empty message instead of throwing, and the null is still
		// passed to the listener.
		if (null != error) { errorMessage = error.getMessage(); }
		Log.e(FriendsController.TAG, "Error confirming friend: " + errorMessage);
		listener.onError(error);
	}
	
	final FriendsController friendsController;
	final MscResponseListener listener;
	final String[] friendZids;
}
