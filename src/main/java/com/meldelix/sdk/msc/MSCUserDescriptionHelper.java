package com.meldelix.sdk.msc;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.msc.controllers.GamesController;
import com.meldelix.sdk.wfn.manager.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Builds the one-line description shown under a user in a friends list, caching each result by zid
 * so a reused row can be filled again without database work.
 */
public class MSCUserDescriptionHelper {

	private static MSCUserDescriptionHelper mInstance;
	private Context mContext;
	/**
	 * Every read and write of this map is synchronized on the map itself, because the worker
	 * thread writes entries while the UI thread reads them.
	 */
	HashMap<String, String> mUserDescriptionCache = new HashMap<String, String>();
	// Use this Executor to set the list item description asynchronously
	// Since we need to perform multiple dbaccess we need to spawn it on a different thread
	private ThreadPoolExecutor mUserDescriptionWorker = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(20), new ThreadPoolExecutor.DiscardOldestPolicy());

	private MSCUserDescriptionHelper(Context context){
		this.mContext = context;
	}

	public static MSCUserDescriptionHelper getInstance(Context context){
		if(mInstance == null){
			// The application context is kept rather than the caller's, so the singleton does not
			// hold an activity alive.
			mInstance = new MSCUserDescriptionHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	public String getDefaultUserDescription(){
		return mContext.getString(R.string.MSC_Friends_Description_Default);
	}

	// Clear user description cache
	public void clearUserDescriptionCache(){
		synchronized(mUserDescriptionCache){
			mUserDescriptionCache.clear();
		}
	}

	// Populate User Description given the zid and textview
	// If entry is not cached in hash, executes a worker thread to set description
	public void setUserDescription(final ListView listView, final TextView textView, int position, final String zid){
		if(textView != null){
			textView.setTag(null);
			if(zid == null){
				// Since this is reused view, should reset the text.
				textView.setText(getDefaultUserDescription());
				return;
			}

			String userDescription = null;
			synchronized(mUserDescriptionCache){
				// Check for fast lookup
				userDescription = mUserDescriptionCache.get(zid);
			}
			if(userDescription != null){
				textView.setText(userDescription);
				return;
			}
			// Set the default placeholder text while the real description is being executed
			textView.setText(getDefaultUserDescription());
			// The tag records which zid this recycled row is waiting for. The posted update
			// compares it, so a late result never overwrites a row that has since been bound to
			// another user.
			textView.setTag(zid);
			// defer the rest of the logic to a different thread
			mUserDescriptionWorker.execute(new Runnable() {

				public void run() {
					// This runs on the executor's single thread, so lookups run one at a time. At
					// most 20 can wait in the queue.
					final String userDescription = buildUserDescription(zid);
					synchronized(mUserDescriptionCache){
						// The default text is cached too, so later calls for the same zid skip the
						// database.
						mUserDescriptionCache.put(zid, userDescription);
					}
					// post the update operation on the ui thread
					textView.post(new Runnable() {
						public void run() {
							// check if the current row for the ui is associated with the same
							// zid. For eg. in case of search the list could have changed.
							if(zid.equals(textView.getTag())){
								textView.setText(userDescription);
								// Clearing the tag means the row is no longer waiting for any
								// lookup.
								textView.setTag(null);
							}
						}
					});
				}
			});
		} 
	}

	/**
	 * Build the description for user. Format is one of the following
Plays <appname> with you
Played <appname> <timeago>
Plays <appname>
Plays <appname> & <count> more
	 * @param zid : id of the user for whom the description should be returned
	 * @return - The description of the user
	 */
	public String buildUserDescription(String zid){
		// The order of checks is: played the current game with you, then the last play time for
		// the current game, then any other games. Whenever no game name is found, the default text
		// is used.
		String userDescription = null;
		String appId = MSCManager.getAppId();
		Map<String, String> lastPlayTimeCache = createLastPlayTimeCache(zid);
		if(lastPlayTimeCache == null){
			userDescription = mContext.getString(R.string.MSC_Friends_Description_Default);
		}
		else {	
			boolean hasPlayed = false;
			// Check if user has played the current game
			ControllerResponse response = FriendsController.getInstance(mContext).getFriendPlayHistory(zid, appId);
			if(response != null && response.getCursor()!= null){
				Cursor cursor = response.getCursor();
				// if cursor contains some entry that means the user has played the game
				if(cursor.moveToFirst()){
					hasPlayed = true;
				}
				// The cursor is only checked for a first row and is always closed afterwards.
				cursor.close();
			}
			String last_played_time = lastPlayTimeCache.get(appId);
			if(hasPlayed){
				String game_name = getGameName(appId);
				if(game_name != null){
					userDescription = "Plays " + game_name + " with you";
				}
			}
			else if(last_played_time != null){
				String game_name = getGameName(appId);
				String lp_string = null;
				try{
					long lpt = Long.parseLong(last_played_time);
					// The last play time is in seconds. Zero or a negative value gives no time
					// text, so the result falls back to "Plays <name>".
					if(lpt > 0){
						lp_string = getLastPlayTimeString(lpt);
					}
				}
				catch(Exception ex){
					// Parsing failed. Don't show the time.
					lp_string = null;
				}
				if(game_name != null && lp_string != null){
					userDescription = "Played " + game_name + " " + lp_string;
				}
				else if(game_name != null){
					userDescription = "Plays " + game_name;
				}			
			}
			else {
				// User either has played other apps (or) has never played any game
				if(lastPlayTimeCache.size() > 1){
					// user has played more than 1 app. Show the first game from the cache
					String recently_played_game = lastPlayTimeCache.keySet().iterator().next();
					String game_name = getGameName(recently_played_game);
					// For example, 3 entries give "Plays X & 2 more". HashMap order is
					// unspecified, so which game counts as "first" is arbitrary.
					int other_games_count = lastPlayTimeCache.size() - 1;
					if(game_name != null){
						userDescription = "Plays " + game_name + " & " + other_games_count + " more";
					}
				}
				else if(lastPlayTimeCache.size() == 1){
					String recently_played_game = lastPlayTimeCache.keySet().iterator().next();
					String game_name = getGameName(recently_played_game);
					if(game_name != null){
						userDescription = "Plays " + game_name;
					}
				}
			}
			
			if(userDescription == null){
				userDescription = getDefaultUserDescription();
			}
		}
		
		return userDescription;
		
	}


	// util method to get the game name for a given game id. 
	public String getGameName(String gameId){
		String name = null;
		ControllerResponse response = GamesController.getSharedInstance(mContext).getGames(MSCManager.getAppId(), gameId);
		if(response != null && response.getCursor() != null){
			Cursor cursor = response.getCursor();
			if(cursor.moveToFirst()){
				try {
					int index = cursor.getColumnIndex("name");
					name = cursor.getString(index);
				}
				catch(Exception ex){
					// To avoid crashing in weird cases
					name = null;
				}
			}
			cursor.close();
		}
		return name;
	}

	// Builds a map of game id to last played time for the given user
	public Map<String, String> createLastPlayTimeCache(String zid){
		Map<String, String> lastPlayTimeCache = new HashMap<String, String>();
		ControllerResponse response = FriendsController.getInstance(mContext).getFriendPlayTimes(zid);
		if(response != null && response.getCursor() != null){
			Cursor cursor = response.getCursor();	
			if(cursor.moveToFirst()){
				do{
					try {
						// A row that throws is skipped without notice. A duplicate gid keeps the
						// value from the later row.
						String gid = cursor.getString(cursor.getColumnIndex("gid"));
						String lpt = cursor.getString(cursor.getColumnIndex("lpt"));
						lastPlayTimeCache.put(gid, lpt);
					}
					catch(Exception ex){
						// To avoid crashing in weird cases
					}
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return lastPlayTimeCache;
	}

	// return a string that represents how long before the given time the current time is
	public static String getLastPlayTimeString(long lastPlayTime){
		String str = null;
		long currentTime = System.currentTimeMillis();
		// lastPlayTime is in seconds
		long diff = currentTime - (lastPlayTime * 1000);
		long diffHour = diff / (1000*60*60);

		if(diffHour >= 24){
			// diffHour is at least 24 here. The cast to int only matters for gaps of hundreds of
			// thousands of years.
			int diffInDays = ((int) diffHour) / 24;
			if(diffInDays >= 7){
				int diffInWeeks = diffInDays / 7;
				if(diffInWeeks > 1){
				}
				else {
					str = diffInWeeks + " week ago";
				}
			}
			else if(diffInDays > 1){
				str = diffInDays + " days ago";
			}
			else if (diffInDays > 0) {
				str = diffInDays + " day ago";
			}
		}
		else {
			if( diffHour > 1){
				str = diffHour + " hours ago";
			}
			else {
				str = diffHour + " hour ago";
			}
		}

		return str;
	}




}
