/*
 * Runs when a suggested-friends fetch answers, with the owning FriendsController supplying both
 * the Context used to reach the content resolver and storeUpdateTime. Each user listed in
 * mUserIdOrdering becomes one friend row, and that user's games, SNID mappings and play history
 * become child rows gathered into lists shared across all users. The four tables are then written
 * in a fixed order, and only after that is the fetch time recorded under
 * "friends_suggested_last_fetched". A failed fetch only logs, so no tables and no fetch time
 * change.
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
import java.util.Map;

/**
 * Response listener for a suggested-friends fetch; on success it writes the friends, their play
 * times, SNID mappings and play history into four content-provider tables.
 */
class FriendsControllerFetchSuggestedFriendsListener
implements MscResponseListener<MscFriends.MscSuggestedFriends>
{
	/**
	 * Keeps the controller so that the callbacks, which may run after this constructor returns,
	 * can reach its context and its fetch-time store.
	 */
	FriendsControllerFetchSuggestedFriendsListener(final FriendsController friendsController)
	{
		this.friendsController = friendsController;
	}
	
	@Override
	public void onSuccess(final MscTaskResult<MscFriends.MscSuggestedFriends> taskReturn) 
	{
		// A null result only logs an error, and the fetch time is not stored, so a later call will
		// still see the data as stale.
		if (null != taskReturn)
		{
			// insert suggestedFriends data into the database
			final long currentTime = System.currentTimeMillis();
			// getResult() is not null-checked; an empty result with a null ordering or map throws
			// here.
			final MscFriends.MscSuggestedFriends suggestedFriends = taskReturn.getResult();
			// This list drives the loop, and the map is only looked up by its ids, so users
			// present in the map but missing from the ordering are never written.
			final List<String> userIdOrdering = suggestedFriends.mUserIdOrdering;
			final Map<String, MscFriends.MscUser> friendsMap = suggestedFriends.mFriendsMap;
			// One friend row per id in mUserIdOrdering, so the rows follow the server's ordering,
			// not the map's iteration order.
			final ContentValues[] friendRows = new ContentValues[userIdOrdering.size()];
			// Child rows go into lists because each user can bring any number of them, and all
			// users' rows of one kind end up in a single insert.
			final List<ContentValues> userPlayTimeRows = new ArrayList<ContentValues>();
			final List<ContentValues> userSnidMappingRows = new ArrayList<ContentValues>();
			final List<ContentValues> userPlayHistoryRows = new ArrayList<ContentValues>();
			
			// Example: three ids, where the first user has two games and the others have none,
			// give three friend rows and two play-time rows.
			for (int i =0; i < userIdOrdering.size(); ++i)
			{
				// Assumes every ordered id has an entry in friendsMap; a missing id gives null and
				// the next field read throws.
				final MscFriends.MscUser fof = friendsMap.get(userIdOrdering.get(i));
				// The row variable is reassigned to a new object for every child row, so the
				// friend row already stored in friendRows[i] is never changed by later puts.
				ContentValues row = new ContentValues();
				// Friend data
				row.put("zid", fof.mZid);
				row.put("snid", fof.mSnid);
				row.put("snuid", fof.mSnuid);
				row.put("firstName", fof.mFirstName);
				row.put("lastName", fof.mLastName);
				row.put("username", fof.mUserName);
				row.put("gender", fof.mGender);
				row.put("location", fof.mLocation);
				row.put("privacy", fof.mPrivacy);
				row.put("image", fof.mImage);
				row.put("imageId", fof.mImageId);
				row.put("imageSquare", fof.mImageSquare);
				row.put("imageLock", fof.mImageLock);
				row.put("textLock", fof.mTextLock);
				row.put("birthday", fof.mBirthday);
				row.put("lastUpdate", fof.mLastUpdate);
				// Every row in one response shares the same timestamp, so a whole batch can be
				// told apart from older rows.
				row.put("timestamp", currentTime);
				friendRows[i] = row;
				
				// Last play time
				if (null != fof.mGames)
				{
					// Play-time rows take their zid from each entry, not from fof.mZid, and carry
					// no timestamp column.
					for (MscFriends.MscUserPlayTime userPlayTime : fof.mGames)
					{
						row = new ContentValues();
						row.put("zid", userPlayTime.mZid);
						row.put("gid", userPlayTime.mGameId);
						row.put("lpt", userPlayTime.mLastPlayTime);
						userPlayTimeRows.add(row);
					}
				}
				
				// SNID Mappings
				if (null != fof.mMapping)
				{
					// Each mapping adds one row that links the entry's zid to a mapped zid, snid
					// and snuid.
					for (MscFriends.MscUserSnidMapping mapping : fof.mMapping)
					{
						row = new ContentValues();
						row.put("zid", mapping.mZid);
						row.put("mappedzid", mapping.mMappedZid);
						row.put("mappedsnid", mapping.mMappedSnid);
						row.put("mappedsnuid", mapping.mMappedSnuid);
						userSnidMappingRows.add(row);
					}
				}
				
				// PlayHistory
				if (null != fof.mPlayHistory)
				{
					// Play-history rows keep per-game wins, losses, draws, days and totals,
					// together with the user's total play count.
					for (MscFriends.MscUserPlayHistory playHistory : fof.mPlayHistory)
					{
						row = new ContentValues();
						row.put("zid", playHistory.mZid);
						row.put("totalplaycount", playHistory.mPlayCountUserTotal);
						row.put("gid", playHistory.mGameId);
						row.put("wins", playHistory.mWins);
						row.put("losses", playHistory.mLosses);
						row.put("draws", playHistory.mDraws);
						row.put("days", playHistory.mDays);
						row.put("total", playHistory.mTotal);
						userPlayHistoryRows.add(row);
					}
				}
			}
			
			// Friend rows are inserted before the child tables, and each bulkInsert is a separate
			// call, so a failure part way leaves earlier tables written.
			friendsController.mContext.getContentResolver().bulkInsert(FriendsDefs.FriendsSuggestedColumns.getContentUri(), friendRows);
			
			// An empty list gives a zero-length array, which is still passed to bulkInsert.
			final ContentValues[] userPlayTimeArray = new ContentValues[userPlayTimeRows.size()];
			// The array is presized to the list length, so toArray fills it in place rather than
			// allocating a new one.
			userPlayTimeRows.toArray(userPlayTimeArray);
			friendsController.mContext.getContentResolver().bulkInsert(FriendsDefs.FriendPlayTimeColumns.getContentUri(), userPlayTimeArray);
			
			final ContentValues[] userSnidMappingArray = new ContentValues[userSnidMappingRows.size()];
			userSnidMappingRows.toArray(userSnidMappingArray);
			friendsController.mContext.getContentResolver().bulkInsert(FriendsDefs.FriendSnidMappingColumns.getContentUri(), userSnidMappingArray);
            
			final ContentValues[] userPlayHistoryArray = new ContentValues[userPlayHistoryRows.size()];
			userPlayHistoryRows.toArray(userPlayHistoryArray);
			// After this insert returns, the fetch time is stored from a fresh clock reading, so
			// it can be slightly later than the timestamp column written into the friend rows.
			friendsController.mContext.getContentResolver().bulkInsert(FriendsDefs.FriendPlayHistoryColumns.getContentUri(), userPlayHistoryArray);
            
            // save the timestamp from this fetch
            friendsController.storeUpdateTime("friends_suggested_last_fetched", System.currentTimeMillis());
		}
		else
		{
			// Reached only when taskReturn itself is null; no table is touched.
			Log.e(FriendsController.TAG, "Error getting suggested friends data");
		}
	}

	/**
	 * A failed fetch is only logged; no data is written and the fetch time is left unchanged.
	 */
	@Override
	public void onError(final MscMeldelixError error) 
	{
		// A null error still logs, with an empty message.
		String errorMessage = "";
		if (null != error) { errorMessage = error.getMessage(); }
		Log.e(FriendsController.TAG, "Error getting suggested friends data: " + errorMessage);
	}
	
	/**
	 * Shared by both callbacks: it supplies the context for the inserts and the store for the
	 * fetch time.
	 */
	final FriendsController friendsController;
}
