/*
 * Wraps the caller's listener for a remove-friend request so that local state follows the server.
 * On success, the zids given at construction are deleted through FriendsController before the
 * caller's onSuccess runs. On failure, the error is logged and passed on unchanged, and nothing
 * local is deleted.
 */
package com.meldelix.sdk.msc.controllers;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.util.Log;

import java.util.Map;

/**
 * Listener for a remove-friend call: on success it drops the given zids from the local friends
 * table, then forwards the result.
 */
class FriendsControllerRemoveFriendsListener
implements MscResponseListener<Map<String,Boolean>>
{
	/**
	 * The zids are held from request time, so the delete removes exactly what was asked for,
	 * whatever the server's Map<String,Boolean> answer says for each zid.
	 */
	FriendsControllerRemoveFriendsListener(final FriendsController friendsController, final String[] friendZids, final MscResponseListener listener)
	{
		this.friendsController = friendsController;
		this.friendZids = friendZids;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(final MscTaskResult<Map<String,Boolean>> taskReturn)
	{
		// The local delete runs before the caller is notified, so the caller sees the database
		// already updated.
		friendsController.deleteFriendsFromDB(friendZids);
		// listener must be non-null; a null listener throws here after the delete has already run.
		listener.onSuccess(taskReturn);
	}
	
	/**
	 * The failure is logged and then forwarded to the caller's listener.
	 */
	@Override
	public void onError(final MscMeldelixError error)
	{
		String errorMessage = "";
		if (null != error) { errorMessage = error.getMessage(); }
		Log.e(FriendsController.TAG, "Error removing friend: " + errorMessage);
		// The error goes to the caller even when it is null.
		listener.onError(error);
	}
	
	final FriendsController friendsController;
	final MscResponseListener listener;
	/**
	 * Used only on success, as the argument to deleteFriendsFromDB.
	 */
	final String[] friendZids;
}
