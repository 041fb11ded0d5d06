/*
 * Wraps the caller's listener for denying friend requests. A success deletes the listed zids'
 * request rows through the controller and then forwards the map unchanged. A failure is logged
 * under FriendsController.TAG and forwarded.
 */
package com.meldelix.sdk.msc.controllers;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.util.Log;

import java.util.Map;

/**
 * Listener for denying friend requests; on success it does the same local delete as confirming,
 * dropping the zids from the requests table.
 */
class FriendsControllerDenyFriendRequestsListener
implements MscResponseListener<Map<String,Boolean>>
{
	FriendsControllerDenyFriendRequestsListener(FriendsController friendsController, final String[] friendZids, final MscResponseListener listener)
	{
		this.friendsController = friendsController;
		// Stored by reference, so any change to the array before the reply arrives changes which
		// rows are deleted.
		this.friendZids = friendZids;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(final MscTaskResult<Map<String, Boolean>> taskReturn)
	{
		// The rows go before the caller is told, so the callback sees the requests already
		// removed.
		friendsController.deleteFriendRequestsFromDB(friendZids);
		// listener must be non-null, or this throws after the delete.
		listener.onSuccess(taskReturn);
	}
	
	/**
	 * On error the failure is logged and passed on to the caller's listener.
	 */
	@Override
	public void onError(final MscMeldelixError error)
	{
		String errorMessage = "";
		// Guards only the log message: a null error gives an empty message here but is still
		// forwarded as null.
		if (null != error) { errorMessage = error.getMessage(); }
		Log.e(FriendsController.TAG, "Error denying friend: " + errorMessage);
		listener.onError(error);
	}
	
	final FriendsController friendsController;
	final MscResponseListener listener;
	final String[] friendZids;
}
