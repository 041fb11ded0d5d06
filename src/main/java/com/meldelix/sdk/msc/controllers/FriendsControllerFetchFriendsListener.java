/*
 * Writes a friends list fetched for one social network into local provider tables: one row per
 * friend, plus play-time and SNID-mapping rows collected from each friend's nested lists. All rows
 * are built first and then written with three bulkInsert calls, friends first, then play times,
 * then mappings. Only after all three does the snid's fetch time go to
 * FriendsController.storeUpdateFriendsFromSNIDTime.
 */
package com.meldelix.sdk.msc.controllers;

import android.content.ContentValues;

import com.meldelix.sdk.msc.api.MscFriends;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.defs.FriendsDefs;
import com.meldelix.sdk.msc.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener for a friends fetch from one social network; on success it stores the friends, their
 * play times and SNID mappings, and records the fetch time for that snid.
 */
class FriendsControllerFetchFriendsListener
implements MscResponseListener<List<MscFriends.MscUser>>
{
	/**
	 * snid keys the stored fetch time, so each network keeps its own freshness time.
	 */
	FriendsControllerFetchFriendsListener(final FriendsController friendsController, final MscSession.SNID snid)
	{
		// Kept for its mContext, which provides the content resolver, and for recording the fetch
		// time once the inserts finish.
		this.friendsController = friendsController;
		this.snid = snid;
	}
	
	@Override
	public void onSuccess(final MscTaskResult<List<MscFriends.MscUser>> taskReturn) 
	{
		// A null result logs an error and leaves the stored time for this snid unchanged.
		if (null != taskReturn)
		{
			// The list is not null-checked; a null list throws on size().
			final List<MscFriends.MscUser> friendsList = taskReturn.getResult();
			// Taken before any row is built. The stored fetch time is read separately after the
			// inserts, so it is never earlier than the rows' timestamp.
			final long currentTime = System.currentTimeMillis();
			
			// insert friends data into the database
			// first the main data for the friends
			final ContentValues[] friendRows = new ContentValues[friendsList.size()];
            // Child rows are gathered across all friends into two lists, because their count
            // depends on each friend's nested data.
            final List<ContentValues> userPlayTimeRows = new ArrayList<ContentValues>();
            final List<ContentValues> userSnidMappingRows = new ArrayList<ContentValues>();
            // Index i keeps friendRows in the list's order, and every slot gets filled, so
            // bulkInsert receives no null entries.
            for (int i = 0; i < friendsList.size(); ++i)
            {
                MscFriends.MscUser friend = friendsList.get(i);
                // row is reused below for child rows after it is stored in friendRows[i], so it
                // must be stored before it is reassigned.
                ContentValues row = new ContentValues();
                // Each profile field goes into its own column. A null field is put as a null value
                // rather than skipped.
                row.put("zid", friend.mZid);
                row.put("snid", friend.mSnid);
                row.put("snuid", friend.mSnuid);
                row.put("firstName", friend.mFirstName);
                row.put("lastName", friend.mLastName);
                row.put("username", friend.mUserName);
                row.put("gender", friend.mGender);
                row.put("location", friend.mLocation);
                row.put("privacy", friend.mPrivacy);
                row.put("image", friend.mImage);
                row.put("imageId", friend.mImageId);
                row.put("imageSquare", friend.mImageSquare);
                row.put("imageLock", friend.mImageLock);
                row.put("textLock", friend.mTextLock);
                row.put("birthday", friend.mBirthday);
                row.put("lastUpdate", friend.mLastUpdate);
                // One timestamp for the whole batch, shared by every friend row.
                row.put("timestamp", currentTime);
                friendRows[i] = row;
                
                // user play time
                if (null != friend.mGames)
                {
                	// A null or empty games list adds no play-time rows for that friend.
                	for (MscFriends.MscUserPlayTime userPlayTime : friend.mGames)
                	{
                		row = new ContentValues();
                		// The zid comes from the play-time entry as given, not from friend.mZid.
                		row.put("zid", userPlayTime.mZid);
                		row.put("gid", userPlayTime.mGameId);
                		row.put("lpt", userPlayTime.mLastPlayTime);
                		userPlayTimeRows.add(row);
                	}
                }

                // SNID Mappings
                if (null != friend.mMapping)
                {
                	// A null mapping list adds no mapping rows for that friend.
                	for (MscFriends.MscUserSnidMapping mapping : friend.mMapping)
                	{
                		row = new ContentValues();
                		// Each mapping row keeps the mapping entry's zid next to the mapped zid,
                		// snid and snuid.
                		row.put("zid", mapping.mZid);
                		row.put("mappedzid", mapping.mMappedZid);
                		row.put("mappedsnid", mapping.mMappedSnid);
                		row.put("mappedsnuid", mapping.mMappedSnuid);
                		userSnidMappingRows.add(row);
                	}
                }
            }
            
            // First insert main friend data
            friendsController.mContext.getContentResolver().bulkInsert(FriendsDefs.FriendColumns.getContentUri(), friendRows);

            // Next insert play time
            final ContentValues[] userPlayTimeArray = new ContentValues[userPlayTimeRows.size()];
            // toArray fills the exactly sized array. An empty list gives a zero-length array, so
            // that insert writes nothing.
            userPlayTimeRows.toArray(userPlayTimeArray);
            friendsController.mContext.getContentResolver().bulkInsert(FriendsDefs.FriendPlayTimeColumns.getContentUri(), userPlayTimeArray);

            // Next insert SNID mapping
            final ContentValues[] userSnidMappingArray = new ContentValues[userSnidMappingRows.size()];
            userSnidMappingRows.toArray(userSnidMappingArray);
            // Mappings are written last. If an earlier bulkInsert throws, the later inserts and
            // the fetch-time store do not run.
            friendsController.mContext.getContentResolver().bulkInsert(FriendsDefs.FriendSnidMappingColumns.getContentUri(), userSnidMappingArray);
            
            // save the timestamp from this fetch
            friendsController.storeUpdateFriendsFromSNIDTime(snid, System.currentTimeMillis());
		}
		else
		{
			// Only a null taskReturn lands here. The result's error field is not checked, so a
			// result carrying an error takes the storing path.
			Log.e(FriendsController.TAG, "Error getting friends data from MSC");
		}
	}

	/**
	 * Errors are only logged; nothing is written and this snid's fetch time is left unchanged.
	 */
	@Override
	public void onError(final MscMeldelixError error) 
	{
		String errorMessage = "";
		// A null error is logged with an empty message instead of throwing.
		if (null != error) { errorMessage = error.getMessage(); }
		Log.e(FriendsController.TAG, "Error getting friends data from MSC: " + errorMessage);
	}
	
	final FriendsController friendsController;
	final MscSession.SNID snid;			// snid where the friend's data originated from
}
