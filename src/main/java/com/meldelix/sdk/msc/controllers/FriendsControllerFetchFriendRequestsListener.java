/*
 * Stores a fetched list of pending friend requests in the local provider tables. Each request
 * becomes one row in the requests table, and its games and zid mappings become rows in the shared
 * play-time and SNID-mapping tables. All rows are built in one pass and then written with three
 * bulkInsert calls. After that, the fetch time is saved under "friends_requests_last_fetched".
 */
package com.meldelix.sdk.msc.controllers;

import android.content.ContentValues;

import com.meldelix.sdk.msc.api.MscFriends;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.defs.FriendsDefs;
import com.meldelix.sdk.msc.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Response listener for the friend-requests fetch; it stores the requests plus their play times
 * and SNID mappings.
 */
class FriendsControllerFetchFriendRequestsListener
implements MscResponseListener<List<MscFriends.MscFriendRequest>>
{
	FriendsControllerFetchFriendRequestsListener(final FriendsController friendsController)
	{
		// The controller supplies both the context used for the content resolver and the
		// storeUpdateTime method that records the fetch.
		this.friendsController = friendsController;
	}
	
	@Override
	public void onSuccess(final MscTaskResult<List<MscFriends.MscFriendRequest>> taskReturn)
	{
		// Unlike the other fetch listeners, the fetch time is stored below even when taskReturn is
		// null, so a null result still counts as a fetch.
		if (null != taskReturn)
		{
			final long currentTime = System.currentTimeMillis();
			// The result list is not null-checked; a null list throws on size().
			final List<MscFriends.MscFriendRequest> friendRequests = taskReturn.getResult();
			
			// Sized to the list so each request fills its own index. An empty list gives a
			// zero-length array and a bulkInsert that writes nothing.
			final ContentValues[] friendRows = new ContentValues[friendRequests.size()];
			// The number of child rows per request is not fixed, so they collect in lists and
			// become arrays only for the insert.
			final List<ContentValues> userPlayTimeRows = new ArrayList<ContentValues>();
			final List<ContentValues> userSnidMappingRows = new ArrayList<ContentValues>();
			for (int i = 0; i < friendRequests.size(); ++i)
			{
				final MscFriends.MscFriendRequest fr = friendRequests.get(i);
				final ContentValues row = new ContentValues();
				row.put("zid", fr.mZid);
				row.put("firstName", fr.mFirstName);
				row.put("lastName", fr.mLastName);
				row.put("username", fr.mUserName);
				row.put("location", fr.mLocation);
				row.put("image", fr.mImage);
				// One timestamp for the whole batch, taken once before the loop.
				row.put("timestamp", currentTime);
				// A request with a null or empty games list adds no play-time rows.
				if (null != fr.mGames)
				{
					for (MscFriends.MscUserPlayTime userPlayTime : fr.mGames)
					{
						final ContentValues playTimeRow = new ContentValues();
						// The play-time row takes its zid from the play-time entry itself, not
						// from the request's zid.
						playTimeRow.put("zid", userPlayTime.mZid);
						playTimeRow.put("gid", userPlayTime.mGameId);
						playTimeRow.put("lpt", userPlayTime.mLastPlayTime);
						userPlayTimeRows.add(playTimeRow);
					}					
				}
				// SNID Mappings
				if (null != fr.mMapping)
				{
					for (MscFriends.MscUserSnidMapping mapping : fr.mMapping)
					{
						final ContentValues mappingRow = new ContentValues();
						// The mapping row's zid also comes from the mapping entry, stored next to
						// the mapped zid, snid and snuid.
						mappingRow.put("zid", mapping.mZid);
						mappingRow.put("mappedzid", mapping.mMappedZid);
						mappingRow.put("mappedsnid", mapping.mMappedSnid);
						mappingRow.put("mappedsnuid", mapping.mMappedSnuid);
						userSnidMappingRows.add(mappingRow);
					}
				}
				// The row is stored only after its child rows are collected, but index i keeps
				// friendRows in the same order as friendRequests.
				friendRows[i] = row;
			}
			
			// Request rows go in first, then play times, then mappings, each as its own
			// bulkInsert.
			friendsController.mContext.getContentResolver().bulkInsert(FriendsDefs.FriendRequestsColumns.getContentUri(), friendRows);

			// toArray into an exactly sized array fills that array in place, so its return value
			// is not needed.
			final ContentValues[] userPlayTimeArray = new ContentValues[userPlayTimeRows.size()];
			userPlayTimeRows.toArray(userPlayTimeArray);
			friendsController.mContext.getContentResolver().bulkInsert(FriendsDefs.FriendPlayTimeColumns.getContentUri(), userPlayTimeArray);
			
			final ContentValues[] userSnidMappingArray = new ContentValues[userSnidMappingRows.size()];
			userSnidMappingRows.toArray(userSnidMappingArray);
			friendsController.mContext.getContentResolver().bulkInsert(FriendsDefs.FriendSnidMappingColumns.getContentUri(), userSnidMappingArray);
		}
		else
		{
			// Only a null taskReturn reaches this branch. A result that carries an error still
			// goes through the storing branch above.
			Log.e(FriendsController.TAG, "Error getting friend requests data");
		}
		
		// save the timestamp from this fetch
		friendsController.storeUpdateTime("friends_requests_last_fetched", System.currentTimeMillis());
	}

	/**
	 * Errors are only logged; the fetch time is not updated on this path.
	 */
	@Override
	public void onError(MscMeldelixError error) 
	{
		// A null error is logged with an empty message rather than throwing.
		String errorMessage = "";
		if (null != error) { errorMessage = error.getMessage(); }
		Log.e(FriendsController.TAG, "Error getting friend requests data: " + errorMessage);
	}
	
	/**
	 * Used only to read mContext and to call storeUpdateTime; it is never replaced.
	 */
	final FriendsController friendsController;
}
