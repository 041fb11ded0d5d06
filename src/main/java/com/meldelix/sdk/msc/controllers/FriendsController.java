package com.meldelix.sdk.msc.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscFriends;
import com.meldelix.sdk.msc.api.MscListener;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.services.Friend;
import com.meldelix.sdk.msc.api.services.Friends;
import com.meldelix.sdk.msc.defs.FriendsDefs;
import com.meldelix.sdk.msc.util.Log;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton controller for managing friends. Friend data is read from the local content providers and refreshed
 * from the network at most once per hour (or when an update is forced).
 */
public class FriendsController extends ControllerBase {

    static final String TAG = FriendsController.class.getSimpleName().toString();

    /**
     * Preference key used to store when the most recent successful query for all friends was performed.
     */
    public static final String PREF_KEY_FRIENDS_LAST_FETCHED = "friends_last_fetched";

    /**
     * Preference key used to store when the most recent successful query for friend requests was performed.
     */
    public static final String PREF_KEY_FRIENDS_REQUESTS_LAST_FETCHED = "friends_requests_last_fetched";

    /**
     * Preference key used to store when the most recent successful query for suggested friends was performed.
     */
    public static final String PREF_KEY_FRIENDS_SUGGESTED_LAST_FETCHED = "friends_suggested_last_fetched";

    public static final int STATUS_NO_SESSION = 601;

    public static final int STATUS_MISSING_ZID = 602;

    public static final int STATUS_INVALID_SNID = 603;

    /**
     * Singleton instance
     */
    private static volatile FriendsController mControllerInstance = null;

    /**
     * The time before a new fetch is ready to go to update the friends list. 1 hour
     */
    private static final long TIME_BETWEEN_RETRIEVAL_MILLIS = 60 * 60 * 1000;

    /**
     * Columns of data are fetched from the friends list.
     * This array follows convention of first column being the id
     */
    private static String[] FETCH_COLUMNS_FRIENDS = null;

    /**
     * Columns of data are fetched from the suggested friends list.
     * This array follows convention of first column being the id
     */
    private static String[] FETCH_COLUMNS_FRIENDS_SUGGESTED = null;

    /**
     * Columns of data are fetched from the friend requests list.
     * This array follows convention of first column being the id
     */
    private static String[] FETCH_COLUMNS_FRIEND_REQUESTS = null;

    /**
     * Columns of data are fetched from the friend play times list
     */
    private static String[] FETCH_COLUMNS_FRIEND_PLAY_TIMES = null;

    /**
     * Columns of data are fetched from the friend SNID mapping list
     */
    private static String[] FETCH_COLUMNS_FRIEND_SNID_MAPPINGS = null;

    /**
     * Columns of data are fetched from the friend play history list
     */
    private static String[] FETCH_COLUMNS_FRIEND_PLAY_HISTORY = null;

    /**
     * Columns of data are fetched from the friend invited list
     */
    private static String[] FETCH_COLUMNS_FRIEND_INVITED = null;

    /**
     * Private constructor
     */
    private FriendsController(Context context) {
        super(context,
                new Uri[]{
                        FriendsDefs.FriendColumns.getContentUri(),
                        FriendsDefs.FriendInvitedColumns.getContentUri(),
                        FriendsDefs.FriendPlayHistoryColumns.getContentUri(),
                        FriendsDefs.FriendPlayTimeColumns.getContentUri(),
                        FriendsDefs.FriendRequestsColumns.getContentUri(),
                        FriendsDefs.FriendSnidMappingColumns.getContentUri(),
                        FriendsDefs.FriendsSuggestedColumns.getContentUri()});

        if (FETCH_COLUMNS_FRIENDS == null) {
            FETCH_COLUMNS_FRIENDS = new String[]{
                    "_id",
                    "zid",
                    "snid",
                    "snuid",
                    "firstName",
                    "lastName",
                    "username",
                    "gender",
                    "location",
                    "privacy",
                    "image",
                    "imageId",
                    "imageSquare",
                    "imageLock",
                    "textLock",
                    "birthday",
                    "lastUpdate",
                    "timestamp"
            };
        }

        if (FETCH_COLUMNS_FRIENDS_SUGGESTED == null) {
            FETCH_COLUMNS_FRIENDS_SUGGESTED = new String[]{
                    "_id",
                    "zid",
                    "snid",
                    "snuid",
                    "firstName",
                    "lastName",
                    "username",
                    "gender",
                    "location",
                    "privacy",
                    "image",
                    "imageId",
                    "imageSquare",
                    "imageLock",
                    "textLock",
                    "birthday",
                    "lastUpdate",
                    "ignored",
                    "timestamp"
            };
        }

        if (FETCH_COLUMNS_FRIEND_REQUESTS == null) {
            FETCH_COLUMNS_FRIEND_REQUESTS = new String[]{
                    "_id",
                    "zid",
                    "snid",
                    "snuid",
                    "firstName",
                    "lastName",
                    "username",
                    "gender",
                    "location",
                    "privacy",
                    "image",
                    "imageId",
                    "imageSquare",
                    "imageLock",
                    "textLock",
                    "birthday",
                    "lastUpdate",
                    "ignored",
                    "timestamp"
            };
        }

        if (FETCH_COLUMNS_FRIEND_PLAY_TIMES == null) {
            FETCH_COLUMNS_FRIEND_PLAY_TIMES = new String[]{
                    "_id",
                    "zid",
                    "gid",
                    "lpt"
            };
        }

        if (FETCH_COLUMNS_FRIEND_SNID_MAPPINGS == null) {
            FETCH_COLUMNS_FRIEND_SNID_MAPPINGS = new String[]{
                    "_id",
                    "zid",
                    "mappedzid",
                    "mappedsnid",
                    "mappedsnuid"
            };
        }

        if (FETCH_COLUMNS_FRIEND_PLAY_HISTORY == null) {
            FETCH_COLUMNS_FRIEND_PLAY_HISTORY = new String[]{
                    "_id",
                    "zid",
                    "totalplaycount",
                    "gid",
                    "wins",
                    "losses",
                    "draws",
                    "days",
                    "total"
            };
        }

        if (FETCH_COLUMNS_FRIEND_INVITED == null) {
            FETCH_COLUMNS_FRIEND_INVITED = new String[]{
                    "_id",
                    "zid",
                    "timestamp"
            };
        }
    }

    /**
     * Get the singleton instance for this class
     */
    public static FriendsController getInstance(Context context) {
        if (mControllerInstance == null) {
            mControllerInstance = new FriendsController(context.getApplicationContext());
        }

        return mControllerInstance;
    }

    /**
     * Returns a list of friends linked by a Facebook SNID. See {@link
     * #getFriends(com.meldelix.sdk.msc.api.MscSession.SNID, java.util.List, boolean)} with a
     * {@link com.meldelix.sdk.msc.api.MscSession.SNID#Facebook} constant passed into the snid parameter.
     * @return
     */
    public ControllerResponse getFacebookFriends() {
        return this.getFriends(MscSession.SNID.Facebook, null, false);
    }

    /**
     * Returns a list of friends linked by a Facebook SNID. See {@link
     * #getFriends(com.meldelix.sdk.msc.api.MscSession.SNID, java.util.List, boolean)} with a
     * {@link com.meldelix.sdk.msc.api.MscSession.SNID#Facebook} constant passed into the snid parameter.
     * @param forceUpdate True if an update is to be forced.
     * @return
     */
    public ControllerResponse getFacebookFriends(boolean forceUpdate) {
        return this.getFriends(MscSession.SNID.Facebook, null, forceUpdate);
    }

    /**
     * Returns a list of friends linked by a Meldelix SNID. See {@link
     * #getFriends(com.meldelix.sdk.msc.api.MscSession.SNID, java.util.List, boolean)} with a
     * {@link com.meldelix.sdk.msc.api.MscSession.SNID#MeldelixWFN} constant passed into the snid parameter.
     * @return
     */
    public ControllerResponse getMeldelixFriends() {
        return this.getFriends(MscSession.SNID.MeldelixWFN, null, false);
    }

    /**
     * Returns the Meldelix friends whose zids are in the list passed into this method.
     * @param zids List of zids that are used as friends specific to returning to the client.
     * @return
     */
    public ControllerResponse getMeldelixFriends(List<String> zids) {
        return this.getFriends(MscSession.SNID.MeldelixWFN, zids, false);
    }

    /**
     * Returns a list of friends linked by a Meldelix SNID. See {@link
     * #getFriends(com.meldelix.sdk.msc.api.MscSession.SNID, java.util.List, boolean)} with a
     * {@link com.meldelix.sdk.msc.api.MscSession.SNID#MeldelixWFN} constant passed into the snid parameter.
     * @param forceUpdate True if an update is to be forced.
     * @return
     */
    public ControllerResponse getMeldelixFriends(boolean forceUpdate) {
        return this.getFriends(MscSession.SNID.MeldelixWFN, null, forceUpdate);
    }

    /*
     *
     * Suggested Friends
     *
     */

    /**
     * Returns a list of suggested friends (independent of SNID).
     * {@link FriendsController#getSuggestedFriends(String, boolean, boolean)}
     * @param includeIgnored True if you wish to include friends in your cursor that are ignored. False otherwise.
     *
     * @return
     */
    public ControllerResponse getSuggestedFriends(boolean includeIgnored, boolean includeInvited) {
        return this.getSuggestedFriends(null, includeIgnored, includeInvited);
    }

    /**
     * Returns a list of suggested friends, optionally restricted to an SNID.
     *
     * @param snid SNID value to restrict the suggested friends to, or null for all.
     * @param includeIgnored True if ignored suggested users should show. False otherwise.
     * @param includeInvited True if invited suggested users should show. False otherwise.
     * @return
     */
    public ControllerResponse getSuggestedFriends(String snid, boolean includeIgnored, boolean includeInvited) {
        return this.getSuggestedFriends(snid, includeIgnored, includeInvited, false);
    }

    /**
     * Returns a list of suggested friends, optionally restricted to an SNID. See {@link
     * #getSuggestedFriends(String, boolean, boolean)}
     *
     * @param snid
     * @param includeIgnored
     * @param includeInvited
     * @param forceUpdate
     * @return
     */
    public ControllerResponse getSuggestedFriends(String snid, boolean includeIgnored, boolean includeInvited, boolean
            forceUpdate) {
        Cursor suggestedCursor = null;
        try {
            StringBuilder selectionClauseBuilder = new StringBuilder();
            List<String> selectionArgs = new ArrayList<String>();

            // If user wants to constrain by snid, add it here.
            if (snid != null) {
                selectionClauseBuilder.append("snid").append("=").append("?");
                selectionArgs.add(snid.toString());
            }

            if (!includeIgnored) {
                // Add the AND statement to separate the previous clause
                if (selectionClauseBuilder.length() > 0) {
                    selectionClauseBuilder.append(" AND ");
                }

                // Ignored entries are excluded by comparing against the 'FALSE' string.
                selectionClauseBuilder.append("ignored").append(" = 'FALSE'");
            }

            if (!includeInvited) {
                if (selectionClauseBuilder.length() > 0) {
                    selectionClauseBuilder.append(" AND ");
                }

                selectionClauseBuilder.append("zid").append(" NOT IN (");
                selectionClauseBuilder.append("SELECT ").append("zid");
                selectionClauseBuilder.append(" FROM ").append("friendinvited").append
                        (")");
            }

            ContentResolver resolver = mContext.getContentResolver();

            // Execute the query
            suggestedCursor = resolver
                    .query(FriendsDefs.FriendsSuggestedColumns.getContentUri(), FETCH_COLUMNS_FRIENDS_SUGGESTED,
                            selectionClauseBuilder.toString(),
                            selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]),
                            null);

            long lastRetrievalTime;
            // Forcing stores 0 as the last fetch time, so the staleness check below always passes
            // and a fetch starts; the stored 0 also makes later calls refetch until a fetch
            // succeeds.
            if (forceUpdate) {
                this.storeUpdateTime(PREF_KEY_FRIENDS_SUGGESTED_LAST_FETCHED, 0);
                lastRetrievalTime = 0;
            } else {
                lastRetrievalTime = this.retrieveUpdateTime(PREF_KEY_FRIENDS_SUGGESTED_LAST_FETCHED);
            }

            boolean isFetchingData = false;
            // See if we need to update
            if ((System.currentTimeMillis() - lastRetrievalTime) > TIME_BETWEEN_RETRIEVAL_MILLIS) {
                isFetchingData = true;
                // The fetch is asynchronous; the returned cursor holds only what is already on
                // device, and isFetchingData tells the caller newer data may arrive.
                fetchAndUpdateSuggestedFriends();
            }

            // On success the caller owns the cursor and must close it.
            return new ControllerResponse(suggestedCursor, isFetchingData);

        } catch (Throwable t) {
            // Any failure closes the cursor and yields null, so callers must handle a null
            // response.
            if (suggestedCursor != null) {
                suggestedCursor.close();
            }
        }

        return null;
    }

    /**
     * Fetch suggested friends for the Meldelix user.
     */
    private void fetchAndUpdateSuggestedFriends() {
        // Without a MeldelixWFN session nothing is fetched and the locally stored suggestions are
        // still returned.
        MscSession meldelixSession = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        if (meldelixSession == null) {
            Log.e(TAG, "MeldelixWFN MscSession is required when attempting to fetch suggested friends.");
            return;
        }
        // The closure stores the suggested friends and, on success, the fetch time.
        MscResponseListener<MscFriends.MscSuggestedFriends> listener = new FriendsControllerFetchSuggestedFriendsListener(this);
        MscFriends.getSuggestedFriends(meldelixSession.getZid(), MSCManager.getAppId(), listener);
    }

    /*
     * END of suggested friends.
     */

    /**
     * Returns a list of friends linked by a generic SNID. If you pass in {@link
     * com.meldelix.sdk.msc.api.MscSession.SNID#MeldelixWFN} you can pass in a list of zids in order to
     * only return the friends with the zids that were passed in.
     *
     * @param snid   The SNID that you want to query a list of friends for.
     * @param zids   The filter parameter that will only filter the friends available by the one that is associated with
     *               the specified SNID
     * @param forceUpdate Force update flag for the SDK to refetch the list of friends from the network.
     * @return A ControllerResponse holding a {@link android.database.Cursor} over the friends available on device and
     * whether a network fetch was started, or null on failure.
     */
    public ControllerResponse getFriends(MscSession.SNID snid,
                                         List<String> zids,
                                         boolean forceUpdate) {
        Cursor friendCursor = null;
        try {

            // Create the SQLite query string. We start with certain friend fields as the parameter for the cursor.
            // Setup the WHERE statements for the query.
            StringBuffer selectionClauseBuffer = new StringBuffer();
            // The snid name is written into the clause itself, not bound as an argument, unlike
            // the zids below.
            selectionClauseBuffer.append("snid").append("="); // snid=
            // A null snid throws here, which the catch turns into a null response.
            selectionClauseBuffer.append(snid.toString()); // snid=<snid name>
            String[] selectionArgs = null;

            // An empty zid list applies no zid filter and returns all friends for the snid.
            if (zids != null && zids.size() > 0) {
                // Restrict to the given zids
                selectionClauseBuffer.append(" AND ").append("zid");
                selectionClauseBuffer.append(" IN (");

                // The order of selectionArgs must match the '?' placeholders built in the loop
                // below, one per zid. For example, three zids give "IN (?,?,?)".
                selectionArgs = zids.toArray(new String[zids.size()]);
                for (int zidIdx = 0; zidIdx < zids.size(); zidIdx++) {
                    selectionClauseBuffer.append('?');
                    if (zidIdx != zids.size() - 1) {
                        selectionClauseBuffer.append(',');
                    }
                }

                selectionClauseBuffer.append(")");
            }

            // Get resolver for the ContentProvider
            ContentResolver resolver = mContext.getContentResolver();

            // The inner string is SQLite functions that operate on the string. In this case we're making the
            // string uppercase.
            String orderByString = null;
            // Facebook friends are sorted by first name and all others by username. UPPER makes
            // the sort case-insensitive.
            if (snid == MscSession.SNID.Facebook) {
                orderByString = "UPPER(firstName) ASC";
            } else {
                orderByString = "UPPER(username) ASC";
            }

            // Execute the query
            friendCursor = resolver.query(FriendsDefs.FriendColumns.getContentUri(), FETCH_COLUMNS_FRIENDS,
                    selectionClauseBuffer.toString(), selectionArgs, orderByString);

            // We're getting results for a particular snid. Start fetching the friend list from this snid.
            long lastRetrievalTime;
            // The per-SNID time is kept in one JSON preference keyed by snid name, so forcing one
            // snid leaves the others as they are.
            if (forceUpdate) {
                // Save the timestamp.
                this.storeUpdateFriendsFromSNIDTime(snid, 0);
                lastRetrievalTime = 0;
            } else {
                lastRetrievalTime = this.retrieveUpdateFriendsFromSNIDTime(snid);
            }

            boolean isFetchingData = false;
            // See if we need to update
            if ((System.currentTimeMillis() - lastRetrievalTime) > TIME_BETWEEN_RETRIEVAL_MILLIS) {
                isFetchingData = true;
                fetchAndUpdateFriends(snid);
            }

            return new ControllerResponse(friendCursor, isFetchingData);

        } catch (Throwable t) {
            if (friendCursor != null) {
                friendCursor.close();
            }
        }

        return null;
    }

    /*
     *
     * Friend Requests
     *
     */

    /**
     * Get the friend requests stored on device. This method overloads {@link #getFriendRequests(boolean, boolean)}
     * and only supplies a boolean flag for whether or not to show ignored requests.
     * @param includeIgnored True if you wish to include friend requests that are flagged as ignored. False otherwise.
     * @return
     */
    public ControllerResponse getFriendRequests(boolean includeIgnored) {
        return this.getFriendRequests(includeIgnored, false);
    }

    /**
     * Returns a list of friend requests that are currently saved in the SQLite database.
     * @param includeIgnored True if you wish to include friend requests that are flagged as ignored. False otherwise.
     * @param forceUpdate True if you wish to force an update.
     * @return
     */
    public ControllerResponse getFriendRequests(boolean includeIgnored, boolean forceUpdate) {
        String sqlQueryString = null;
        Cursor requestsCursor = null;
        if (!includeIgnored) {
            sqlQueryString = "ignored = 'FALSE'";
        }

        try {
            requestsCursor = mContext.getContentResolver().query(
                    FriendsDefs.FriendRequestsColumns.getContentUri(),
                    FETCH_COLUMNS_FRIEND_REQUESTS,
                    sqlQueryString,
                    null,
                    "UPPER(username) ASC");

            // Keep track as to whether or not we are fetching data over the network.
            long lastFriendRequestsFetchedMillis = 0;
            // When forcing, lastFriendRequestsFetchedMillis stays 0, so the check below always
            // triggers a fetch.
            if (forceUpdate) {
                this.storeUpdateTime(PREF_KEY_FRIENDS_REQUESTS_LAST_FETCHED, 0);
            } else {
                lastFriendRequestsFetchedMillis = this.retrieveUpdateTime(PREF_KEY_FRIENDS_REQUESTS_LAST_FETCHED);
            }

            boolean isFetchingData = false;
            if ((System.currentTimeMillis() - lastFriendRequestsFetchedMillis) > TIME_BETWEEN_RETRIEVAL_MILLIS) {
                this.fetchAndUpdateFriendRequests();
                isFetchingData = true;
            }

            return new ControllerResponse(requestsCursor, isFetchingData);
        } catch (Throwable t) {
            if (requestsCursor != null) {
                requestsCursor.close();
            }
        }

        return null;
    }

    /**
     * Fetch the friend requests for the Meldelix WFN session.
     */
    private void fetchAndUpdateFriendRequests() {
        MscSession meldelixSession = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        // Without a MeldelixWFN session or zid, nothing is fetched and the stored time is left
        // unchanged, so every later call tries again.
        if (meldelixSession != null && meldelixSession.getZid() != null) {
            MscFriends.getFriendRequests(meldelixSession.getZid(), null, new FriendsControllerFetchFriendRequestsListener(this));
        } else {
            Log.e(TAG, "MeldelixWFN MscSession is required when attempting to fetch friend requests.");
        }
    }

    /*
     *
     * Extra Data (AKA NON-cached data from other modules for each friend)
     *
     */

    /**
     * Returns a list of play times for a user specified by the zid argument. This method calls {@link
     * #getFriendPlayTimes(String, String)} with a null value for the gid parameter.
     *
     * @param zid Represents the Meldelix's user Id.
     * @return
     */
    public ControllerResponse getFriendPlayTimes(String zid) {
        return this.getFriendPlayTimes(zid, null);
    }

    /**
     * Returns info about a user with regard to a particular game they have played.
     *
     * @param zid The Meldelix id of the user.
     * @param gid The game id for a particular game. If this value is null, all games specific to the zid are returned.
     * @return
     */
    public ControllerResponse getFriendPlayTimes(String zid, String gid) {
        Cursor playTimeCursor = null;

        try {

            // Build a query
            StringBuffer queryStringBuffer = new StringBuffer();
            List<String> queryArgs = new ArrayList<String>();

            if (zid != null) {
                queryStringBuffer.append("zid").append(" = ?");
                queryArgs.add(zid);
            }

            // If both the zid and the game id are available, an append AND to the query string buffer.
            if (zid != null && gid != null) {
                queryStringBuffer.append(" AND ");
            }

            if (gid != null) {
                queryStringBuffer.append("gid").append(" = ?");
                queryArgs.add(gid);
            }

            // Make the query now.
            playTimeCursor = mContext.getContentResolver().query(FriendsDefs.FriendPlayTimeColumns.getContentUri(),
                    FETCH_COLUMNS_FRIEND_PLAY_TIMES, ((queryStringBuffer.length() > 0) ? queryStringBuffer.toString()
                            : null), queryArgs.isEmpty() ? null : queryArgs.toArray(new String[queryArgs.size()]),
                    null);

            // Wrap and return response.
            return new ControllerResponse(playTimeCursor, false);
        } catch (Throwable t) {
            if (playTimeCursor != null) {
                playTimeCursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the snid mappings stored for the user identified by zid.
     *
     * @param zid   The zid of the user you wish to look up snid mappings for.
     * @return
     */
    public ControllerResponse getFriendSnidMapping(String zid) {
        return this.getFriendSnidMapping(zid, null);
    }

    /**
     * Returns the snid mappings stored for the user identified by zid, optionally restricted to one mapped snid.
     *
     * @param zid   The zid of the user you wish to look up snid mappings for.
     * @param snid  The mapped snid to restrict the results to, or null for all mappings of the zid.
     * @return
     */
    public ControllerResponse getFriendSnidMapping(String zid, String snid) {
        Cursor snidMappingCursor = null;

        try {
            // Build a query
            StringBuffer queryStringBuffer = new StringBuffer();
            List<String> queryArgs = new ArrayList<String>();

            if (zid != null) {
                queryStringBuffer.append("zid").append(" = ?");
                queryArgs.add(zid);
            }

            // If both the zid and the snid are available, an append AND to the query string buffer.
            if (zid != null && snid != null) {
                queryStringBuffer.append(" AND ");
            }

            if (snid != null) {
                queryStringBuffer.append("mappedsnid").append(" = ?");
                queryArgs.add(snid);
            }

            snidMappingCursor = mContext.getContentResolver()
                    .query(FriendsDefs.FriendSnidMappingColumns.getContentUri(),
                            FETCH_COLUMNS_FRIEND_SNID_MAPPINGS,
                            (queryStringBuffer.length() > 0) ? queryStringBuffer.toString() : null,
                            queryArgs.isEmpty() ? null : queryArgs.toArray(new String[queryArgs.size()]),
                            null);
            return new ControllerResponse(snidMappingCursor, false);
        } catch (Throwable t) {
            if (snidMappingCursor != null) {
                snidMappingCursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the win/loss record of the user specified by the passed in zid. Calling this function will not
     * kickoff a network fetch to update the local data cache.
     *
     * @param zid         Meldelix id of the user you wish to look up info for.
     * @return
     */
    public ControllerResponse getFriendPlayHistory(String zid) {
        return this.getFriendPlayHistory(zid, null);
    }

    /**
     * Returns the win/loss record of the user specified by the passed in zid and a game id parameter. Calling this
     * function will not kickoff a network fetch to update the local data cache.
     *
     * @param zid       Meldelix id of the user you wish to look up info for.
     * @param gameId    Id of the game that we want to get the play history record for
     * @return
     */
    public ControllerResponse getFriendPlayHistory(String zid, String gameId) {
        Cursor playHistoryCursor = null;
        try {
            // Build a query
            StringBuffer queryStringBuffer = new StringBuffer();
            List<String> queryArgs = new ArrayList<String>();

            if (zid != null) {
                queryStringBuffer.append("zid").append(" = ?");
                queryArgs.add(zid);
            }

            // If both the zid and the game id are available, an append AND to the query string buffer.
            if (zid != null && gameId != null) {
                queryStringBuffer.append(" AND ");
            }

            if (gameId != null) {
                queryStringBuffer.append("gid").append(" = ?");
                queryArgs.add(gameId);
            }

            playHistoryCursor = mContext.getContentResolver()
                    .query(FriendsDefs.FriendPlayHistoryColumns.getContentUri(),
                            FETCH_COLUMNS_FRIEND_PLAY_HISTORY,
                            (queryStringBuffer.length() > 0) ? queryStringBuffer.toString() : null,
                            queryArgs.isEmpty() ? null : queryArgs.toArray(new String[queryArgs.size()]),
                            null);

            return new ControllerResponse(playHistoryCursor, false);
        } catch (Throwable t) {
            if (playHistoryCursor != null) {
                playHistoryCursor.close();
            }
        }

        return null;
    }

    /**
     * Calls {@link #getFriendInvited(java.lang.String)} with a null parameter.
     */
    public ControllerResponse getFriendInvited() {
        return this.getFriendInvited(null);
    }

    /**
     * Returns the users that have been invited by this user. If the zid parameter is specified then the cursor that
     * is returned back represents the info for that zid only.
     *
     * @param zid The zid that represents a particular row queried only by that particular Meldelix user Id.
     * @return
     */
    public ControllerResponse getFriendInvited(String zid) {
        Cursor friendInvitedCursor = null;
        try {
            String sqlWhereClause = null;
            String[] sqlWhereClauseArgs = null;

            // A null zid returns every invited row.
            if (zid != null) {
                sqlWhereClause = "zid = ?";
                sqlWhereClauseArgs = new String[]{
                        zid
                };
            }

            friendInvitedCursor = mContext.getContentResolver().query(FriendsDefs.FriendInvitedColumns
                            .getContentUri(), FETCH_COLUMNS_FRIEND_INVITED, sqlWhereClause, sqlWhereClauseArgs,
                    null);

            return new ControllerResponse(friendInvitedCursor, false);

        } catch (Throwable t) {
            if (friendInvitedCursor != null) {
                friendInvitedCursor.close();
            }
        }

        return null;
    }

    /**
     * Returns a list of friends that you have played the game with since the given timestamp.
     *
     * @param gameId     The game id to query friend play times with.
     * @param maxResults Maximum number of play time rows to read; -1 means no limit.
     * @param timeStamp  the timestamp that you want to get the recently played friends
     * @return
     */
    public ControllerResponse getPlayedRecentlyFriends(String gameId, int maxResults, long timeStamp) {
        Cursor ftpCursor = null;
        List<String> zidResults = new ArrayList<String>();
        try {
            // Get Meldelix players touched per gameId AND the time they were touched, and if they were touched
            // after the cutoff unix timestamp, then we will add it.
            try {
                ftpCursor = mContext.getContentResolver()
                        .query(FriendsDefs.FriendPlayTimeColumns.getContentUri(),
                                FETCH_COLUMNS_FRIEND_PLAY_TIMES,
                                "gid = ?",
                                new String[]{
                                        gameId
                                },
                                "lpt DESC");

            } catch (Exception ex) {
                Log.e(TAG, "Error while retrieving recently played zids.", ex);
            }

            // Move to first and iterate through the items.
            if (ftpCursor != null && ftpCursor.getCount() > 0) {
                // maxResults of 0 or below other than -1 reads no rows, so the method returns
                // null.
                if (ftpCursor.moveToFirst() && (maxResults == -1 || maxResults > 0)) {
                    int resultsCount = 0;
                    do {
                        try {
                            Long lastPlayTime = ftpCursor.getLong(ftpCursor.getColumnIndex("lpt"));

                            // Rows are read in descending lpt, but the scan does not stop at the
                            // first older row. maxResults counts rows read, not matches, so with
                            // maxResults 5 and two of the first five rows older than timeStamp,
                            // only three zids are returned.
                            if(lastPlayTime >= timeStamp) {
                                zidResults.add(ftpCursor.getString(ftpCursor.getColumnIndex("zid")));
                            }

                        } catch (Exception ex) {
                            // A row that cannot be read is logged and still counts toward
                            // maxResults.
                            Log.e(TAG, "Error while retrieving recently played user.", ex);
                        }

                        resultsCount++;

                        // Stop once maxResults rows have been read; -1 means no limit.
                    } while (ftpCursor.moveToNext() && (maxResults == -1 || resultsCount < maxResults));
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error while retrieving recently played zids.", ex);
        } finally {
            // The play-time cursor is always closed here, before the friends query opens its own
            // cursor.
            if (ftpCursor != null) {
                ftpCursor.close();
            }
        }

        // If we have recently played friend zids, then look up those friends.
        if (zidResults.size() > 0) {
            return this.getFriends(MscSession.SNID.MeldelixWFN, zidResults, false);
        }

        // Returns null both when nothing matched and when the query failed.
        return null;
    }

    /**
     * Set a friend request the user ignored or not.
     * @param xid
     * @param isIgnored If set to true, then the ignored value will become true, and false otherwise.
     */
    public void setFriendRequestIgnored(String xid, boolean isIgnored) {
        ContentValues cv = new ContentValues();
        // The value is stored as a Boolean. The read queries exclude ignored rows by comparing
        // against the string 'FALSE', so the two forms have to agree in the provider.
        cv.put("ignored", isIgnored);

        StringBuilder whereClauseBuilder = new StringBuilder();
        whereClauseBuilder.append("zid").append(" = ").append("?");

        String[] args = new String[]{
                xid
        };

        // This updates the local table only; nothing is sent to the network.
        mContext.getContentResolver().update(
                FriendsDefs.FriendRequestsColumns.getContentUri(),
                cv,
                whereClauseBuilder.toString(),
                args);
    }

    /**
     * Marks the suggested friend by xid as ignored or not.
     * @param xid The Meldelix id of a user you wish to flag as ignored.
     */
    public void setSuggestedFriendIgnored(String xid, boolean isIgnored) {

        ContentValues cv = new ContentValues();
        cv.put("ignored", isIgnored);

        StringBuilder whereClauseBuilder = new StringBuilder();
        whereClauseBuilder.append("zid").append(" = ").append("?");

        String[] args = new String[]{
                xid
        };

        mContext.getContentResolver().update(
                FriendsDefs.FriendsSuggestedColumns.getContentUri(),
                cv,
                whereClauseBuilder.toString(),
                args);
    }

    /**
     * Add an xid and mark them as being invited by the user.
     * @param xid
     * @param timestamp
     */
    public void setFriendInvited(String xid, long timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("zid", xid);
        cv.put("timestamp", timestamp);

        // Only the local invited table is written. getSuggestedFriends excludes zids found here
        // unless includeInvited is set.
        mContext.getContentResolver().insert(FriendsDefs.FriendInvitedColumns.getContentUri(), cv);
    }

    /**
     * Remove Meldelix Friends from this MscSession's friend list. Note: that this method will fail if the SDK does not
     * have a {@link com.meldelix.sdk.msc.api.MscSession.SNID#MeldelixWFN} session.
     *
     * @param context  Application context.
     * @param zids List of zids that, once successfully removed from the MscSession, will also be removed from the
     *             locally cached list of friends in the FriendsController (SQLite database).
     * @param zfrResponseListener Listener that will be called with a response.
     */
    public void removeWFNFriends(Context context, String[] zids, MscResponseListener<Map<String, Boolean>>
            zfrResponseListener) {
        // A null listener throws right away, because every outcome, including an error, is
        // reported through it.
        if (zfrResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        // Empty input is reported through onSuccess with an error attached. The map is keyed by
        // the error message, not by any zid.
        if (zids == null || zids.length == 0) {
            // Callback with error. No zids to remove.
            MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, STATUS_NO_SESSION,
                    "Null or empty request zids.");

            Map<String, Boolean> errorResponseMap = new HashMap<String, Boolean>();
            errorResponseMap.put(error.getMessage(), Boolean.FALSE);

            zfrResponseListener.onSuccess(new MscTaskResult(errorResponseMap, error));
            return;
        }

        // Check if we have a Meldelix WFN session
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        if (session == null) {
            MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, STATUS_NO_SESSION,
                    "Meldelix WFN MscSession required.");

            Map<String, Boolean> errorResponseMap = new HashMap<String, Boolean>();
            errorResponseMap.put(error.getMessage(), Boolean.FALSE);

            zfrResponseListener.onSuccess(new MscTaskResult(errorResponseMap, error));
            return;
        }


        // Every zid is sent in one request, and the response is matched back to the zids per
        // entry.
        JSONArray removableZids = new JSONArray();
        for (String zid : zids) {
            removableZids.put(zid);
        }

        // Use API call to remove the zids.
        MscListener<JSONArray> removeListener = new MscListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray data) {
                Map<String, Boolean> responseMap = new HashMap<String, Boolean>();

                // Every zid counts as failed until the response says otherwise.
                for (String zid : zids) {
                    responseMap.put(zid, Boolean.FALSE);
                }

                // Check if the request was successful
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        try {
                            JSONObject responseJson = data.getJSONObject(i);

                            // Get the zid.
                            String zid = responseJson.getString("zid");

                            // Get the status response code.
                            int statusCode = responseJson.getInt("status_code");

                            // Only status 200 counts as success for a zid.
                            boolean success = (statusCode == 200) ? true : false;
                            if (success) {
                                // Remove zid from the cached friends if the removal was successful.
                                FriendsController.this.deleteFriendsFromDB(new String[]{
                                        zid
                                });
                            }

                            // A zid returned by the server that was not in the request is still
                            // added to the map.
                            responseMap.put(zid, success);
                        } catch (Exception ex) {
                            // Skip malformed entries.
                        }
                    }


                    zfrResponseListener.onSuccess(new MscTaskResult(responseMap, null));
                } else {
                    // Callback with error. No response data.
                    MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, 400,
                            "The request data was not found.");
                    // A null response still returns the map with every requested zid set to FALSE.
                    zfrResponseListener.onSuccess(new MscTaskResult(responseMap, error));
                }
            }
        };

        Friends.remove(removableZids, removeListener);
    }

    /**
     * Calls the platform API to accept a list of zids as valid confirmed Meldelix friends when using a Meldelix SNID.
     *
     * @param context  Application context.
     * @param zids List of zids to accept through the platform API.
     * @param zfrResponseListener Listener to callback with the response data.
     */
    public void confirmWFNFriendRequests(Context context, String[] zids, MscResponseListener<Map<String, Boolean>>
            zfrResponseListener) {

        if (zfrResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        if (zids == null || zids.length == 0) {
            // Callback with error. No zids to confirm.
            MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, STATUS_NO_SESSION,
                    "Null or empty request zids.");

            Map<String, Boolean> errorResponseMap = new HashMap<String, Boolean>();
            errorResponseMap.put(error.getMessage(), Boolean.FALSE);

            zfrResponseListener.onSuccess(new MscTaskResult(errorResponseMap, error));
            return;
        }

        // Check if we have a Meldelix WFN session
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        if (session == null) {
            MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, STATUS_NO_SESSION,
                    "Meldelix WFN MscSession required.");

            Map<String, Boolean> errorResponseMap = new HashMap<String, Boolean>();
            errorResponseMap.put(error.getMessage(), Boolean.FALSE);

            zfrResponseListener.onSuccess(new MscTaskResult(errorResponseMap, error));
            return;
        }

        // Construct the JSONArray object to be passed into the call to the MSC api
        JSONArray confirmableZids = new JSONArray();
        for (String zid : zids) {
            confirmableZids.put(zid);
        }

        // Use API call to confirm friends of the zids.
        MscListener<JSONArray> confirmRequestsListener = new MscListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray data) {
                Map<String, Boolean> responseMap = new HashMap<String, Boolean>();
                // Every zid counts as failed until the response says otherwise.
                for (String zid : zids) {
                    responseMap.put(zid, Boolean.FALSE);
                }

                // Check if the request was successful
                if (data != null) {

                    for (int i = 0; i < data.length(); i++) {
                        try {
                            JSONObject confirmResponse = data.getJSONObject(i);

                            String confirmedFriendId = confirmResponse.getString("zid");
                            int statusCode = confirmResponse.getInt("status_code");

                            boolean result = statusCode == 200;

                            // A confirmed zid is removed from the local request table. It is not
                            // added to the friends table here, so it appears there only after the
                            // next friends fetch.
                            if (result) {
                                // Remove from local database
                                FriendsController.this.deleteFriendRequestsFromDB(new String[]{
                                        confirmedFriendId
                                });
                            }

                            // Set the value in the response map.
                            responseMap.put(confirmedFriendId, result);

                        } catch (Exception ex) {
                            // Skip malformed entries.
                        }
                    }

                    // Callback response handler
                    zfrResponseListener.onSuccess(new MscTaskResult(responseMap, null));

                } else {
                    // Callback with error. No response data.
                    MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, 400,
                            "The request data was not found.");
                    zfrResponseListener.onSuccess(new MscTaskResult(responseMap, error));
                }
            }
        };
        Friends.confirm(confirmableZids, confirmRequestsListener);
    }

    /**
     * Calls the platform API to deny a list of zids as invalid confirmed Meldelix friends when using a Meldelix SNID.
     *
     * @param context Application context.
     * @param zids List of zids to deny through the platform API.
     * @param zfrResponseListener Listener to callback with the response data.
     */
    public void denyWFNFriendRequests(Context context, String[] zids, MscResponseListener<Map<String, Boolean>>
            zfrResponseListener) {

        if (zfrResponseListener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        // This path reports STATUS_MISSING_ZID, while remove and confirm use STATUS_NO_SESSION for
        // the same case.
        if (zids == null || zids.length == 0) {
            // Callback with error. No zids to deny.
            MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, STATUS_MISSING_ZID,
                    "Null or empty request zids.");

            Map<String, Boolean> errorResponseMap = new HashMap<String, Boolean>();
            errorResponseMap.put(error.getMessage(), Boolean.FALSE);

            zfrResponseListener.onSuccess(new MscTaskResult(errorResponseMap, error));
            return;
        }

        // Check if we have a Meldelix WFN session
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        if (session == null) {
            MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, STATUS_NO_SESSION,
                    "Meldelix WFN MscSession required.");

            Map<String, Boolean> errorResponseMap = new HashMap<String, Boolean>();
            errorResponseMap.put(error.getMessage(), Boolean.FALSE);

            zfrResponseListener.onSuccess(new MscTaskResult(errorResponseMap, error));
            return;
        }

        // Construct the JSONArray object to be passed into the call to the MSC api
        JSONArray denyableZids = new JSONArray();
        for (String zid : zids) {
            denyableZids.put(zid);
        }

        // Use API call to deny zids.
        MscListener<JSONArray> denyFriendRequestsListener = new MscListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray data) {
                Map<String, Boolean> responseMap = new HashMap<String, Boolean>();
                // Every zid counts as failed until the response says otherwise.
                for (String zid : zids) {
                    responseMap.put(zid, Boolean.FALSE);
                }

                // Check if the request was successful
                if (data != null) {

                    for (int i = 0; i < data.length(); i++) {
                        try {
                            JSONObject confirmResponse = data.getJSONObject(i);

                            String confirmedFriendId = confirmResponse.getString("zid");
                            int statusCode = confirmResponse.getInt("status_code");

                            // Denied requests are not deleted locally here, so they stay in the
                            // request table until a later refresh or deletion.
                            boolean result = statusCode == 200;

                            // Set the value in the response map.
                            responseMap.put(confirmedFriendId, result);

                        } catch (Exception ex) {
                            // Skip malformed entries.
                        }
                    }

                    // Callback response handler
                    zfrResponseListener.onSuccess(new MscTaskResult(responseMap, null));

                } else {
                    // Callback with error. No response data.
                    MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, 400,
                            "The request data was not found.");
                    zfrResponseListener.onSuccess(new MscTaskResult(responseMap, error));
                }
            }
        };

        // Call the endpoint
        Friends.deny(denyableZids, denyFriendRequestsListener);
    }

    /*
    * Delete Cached Data
    */

    /**
     * Deletes the friends with a zid specified as a param from the local friends cache.
     * @param zids The zids to delete.
     * @return The number of deleted rows, or -1 if no zids were given.
     */
    final int deleteFriendsFromDB(String[] zids) {
        // An empty array returns -1 instead of running a delete, since "zid in ()" would not be a
        // valid clause.
        if (zids == null || zids.length == 0) {
            return -1;
        }

        // This is the SQLite query code required to delete zids from the friends table.
        StringBuilder deleteListBuilder = new StringBuilder();
        // There is one placeholder per zid. The zids array is passed as the bound arguments in the
        // same order.
        deleteListBuilder.append("zid")
                .append(" in (")
                .append(FriendsController.buildStringList(zids))
                .append(")");

        return mContext.getContentResolver().delete(FriendsDefs.FriendColumns.getContentUri(), deleteListBuilder.toString(),
                zids);
    }

    final int deleteFriendRequestsFromDB(String[] zids) {
        if (zids == null || zids.length == 0) {
            return -1;
        }

        // This is the SQLite query code required to delete zids from the friend requests table.
        StringBuilder deleteListBuilder = new StringBuilder();
        deleteListBuilder.append("zid")
                .append(" in (")
                .append(FriendsController.buildStringList(zids))
                .append(")");

        return mContext.getContentResolver().delete(FriendsDefs.FriendRequestsColumns.getContentUri(), deleteListBuilder
                .toString(), zids);
    }

    /**
     * Builds "?,?,?" for three elements. Callers must pass a non-empty array.
     */
    private static String buildStringList(String[] elements) {
        StringBuffer removeDataBuffer = new StringBuffer();

        int size = elements.length;
        for (int i = 0; i < size; i++) {
            removeDataBuffer.append('?');
            if (i != size - 1) {
                removeDataBuffer.append(',');
            }
        }

        return removeDataBuffer.toString();
    }

    /**
     *
     * Delete the suggested friend by zid
     *
     * @param zid The Meldelix id of a user you wish to delete
     * @return the number of rows affected.
     */
    public int deleteSuggestedFriend(String zid) {
        StringBuilder builder = new StringBuilder();
        builder.append("zid").append(" = ?");
        return mContext.getContentResolver().delete(FriendsDefs.FriendsSuggestedColumns.getContentUri(), builder
                .toString(), new String[]{zid});
    }

    /**
     * Deletes all the friend data from the SQLite db on the local device.
     * @return The number of deleted rows.
     */
    public int deleteAllFriends() {
        // First clear the friend list preference keys to force each SNID to force refetch.
        this.clearUpdateFriendFromAllSNIDTime();

        // The fetch times are cleared before the rows, so the next getFriends call for any snid
        // refetches.
        return mContext.getContentResolver().delete(FriendsDefs.FriendColumns.getContentUri(), null, null);
    }

    /**
     * Deletes all of the suggested friend list from the local sqlite database.
     * @return the number of deleted rows
     */
    public int deleteAllSuggestedFriends() {
        // The time is reset before deleting, so the next read starts a refetch.
        this.storeUpdateTime(PREF_KEY_FRIENDS_SUGGESTED_LAST_FETCHED, 0);
        return mContext.getContentResolver().delete(FriendsDefs.FriendsSuggestedColumns.getContentUri(), null, null);
    }

    /**
     * Deletes all of the friend requests from the local sqlite database.
     * @return the number of deleted rows
     */
    public int deleteAllFriendRequests() {
        this.storeUpdateTime(PREF_KEY_FRIENDS_REQUESTS_LAST_FETCHED, 0);
        return mContext.getContentResolver().delete(FriendsDefs.FriendRequestsColumns.getContentUri(), null, null);
    }

    /**
     * Delete the snid mapping, play time and play history data from the internal database.
     * @return true if any rows were deleted, false otherwise
     */
    public boolean deleteExtraData() {
        // Only deleteCount greater than zero is checked, so emptying already-empty tables returns
        // false.
        int deleteCount = 0;
        deleteCount += mContext.getContentResolver().delete(FriendsDefs.FriendSnidMappingColumns.getContentUri(), null,
                null);
        deleteCount += mContext.getContentResolver().delete(FriendsDefs.FriendPlayTimeColumns.getContentUri(), null,
                null);
        deleteCount += mContext.getContentResolver().delete(FriendsDefs.FriendPlayHistoryColumns.getContentUri(), null,
                null);
        return (deleteCount > 0);
    }

    /*
     * Data fetchers and downloaders.
     */

    /**
     * Fetches the list of friends for the given snid.
     */
    private void fetchAndUpdateFriends(MscSession.SNID snid) {
        MscResponseListener<List<MscFriends.MscUser>> listener = this.buildListener(snid);
        // Only the MeldelixWFN session is used for every snid. The Facebook path passes that
        // session's user id.
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);

        // Friends are fetched through the Meldelix WFN session.
        if (session == null) {
            Log.e(TAG, "No MscSession available with this snid");
            MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, STATUS_INVALID_SNID, "snid not supported");

            List<MscFriends.MscUser> emptyList = new ArrayList<MscFriends.MscUser>();
            // The error is delivered to the listener directly. Since isSuccess is expected to be
            // false, no time is stored and the next call retries.
            listener.onSuccess(new MscTaskResult<List<MscFriends.MscUser>>(emptyList, error));
            return;
        }

        if (snid == MscSession.SNID.Facebook) {
            MscFriends.getFacebookFriends(session.getUserId(), MSCManager.getAppId(), listener);
        } else if (snid == MscSession.SNID.MeldelixWFN) {
            MscFriends.getMeldelixFriends(session.getZid(), listener);
        } else {
            // Callback with error. Invalid request SNID
            MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, STATUS_INVALID_SNID, "snid not supported");

            List<MscFriends.MscUser> emptyList = new ArrayList<MscFriends.MscUser>();
            listener.onSuccess(new MscTaskResult<List<MscFriends.MscUser>>(emptyList, error));
        }
    }

    /**
     * Get the mutual friends data from a user specified by the zid parameter.
     *
     * @param snid     The social network id of the user.
     * @param zid      The unique identifier of the user.
     * @param listener Receives the callback response with the data containing mutual friends associated to the user.
     */
    public void fetchMutualFriends(MscSession.SNID snid, String zid, MscResponseListener<List<Friend>> listener) {
        // The snid argument is not used; only the zid is passed on.
        Friends.getMutualFriends(zid, listener);
    }

    /*
    *
    * Save and store preferences for friend last fetched dates.
    */

    final void storeUpdateFriendsFromSNIDTime(MscSession.SNID snid, long timestamp) {
        // Save this object's data into SharedPreferences.
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("msc_shared_preferences", Context
                .MODE_PRIVATE);

        // Retrieve the last fetched preference and update the value.
        String friendLastFetchedPref = sharedPrefs.getString(PREF_KEY_FRIENDS_LAST_FETCHED, "{}");

        try {
            JSONObject friendsFetchedDict = new JSONObject(friendLastFetchedPref);
            // This replaces only this snid's entry and keeps the others.
            friendsFetchedDict.put(snid.toString(), timestamp);

            sharedPrefs.edit().putString(PREF_KEY_FRIENDS_LAST_FETCHED, friendsFetchedDict.toString()).apply();
        } catch (Exception ex) {

        }
    }

    /**
     * Retrieve the last friend update time for the given SNID from the common preference.
     *
     * @return The time stamp of the last friend update for the SNID, or 0 if there is none.
     */
    private long retrieveUpdateFriendsFromSNIDTime(MscSession.SNID snid) {
        long timeUpdated = 0;

        SharedPreferences sharedPrefs = mContext.getSharedPreferences("msc_shared_preferences", Context
                .MODE_PRIVATE);

        String updateMapStr = sharedPrefs.getString(PREF_KEY_FRIENDS_LAST_FETCHED, "{}");

        // The preference holds a JSON object keyed by SNID.
        try {
            JSONObject updateMap = new JSONObject(updateMapStr);
            // optLong gives 0 for a missing key, which counts as stale and triggers a fetch.
            timeUpdated = updateMap.optLong(snid.toString());
        } catch (Exception ex) {
            timeUpdated = 0;
        }

        return timeUpdated;
    }

    /**
     * Clears the shared preference state regarding when the last snid provider last updated its friend list.
     */
    public void clearUpdateFriendFromAllSNIDTime() {
        // This removes the per-snid map for all snids at once.
        mContext.getSharedPreferences("msc_shared_preferences", Context.MODE_PRIVATE).edit()
                .remove(PREF_KEY_FRIENDS_LAST_FETCHED).apply();
    }

    /**
     * Save the timestamp as an update specified by the passed in preference key.
     *
     * @param preferenceKey The preference key to store the timestamp under.
     * @param timeStamp     The timestamp.
     */
    final void storeUpdateTime(String preferenceKey, long timeStamp) {
        mContext.getSharedPreferences("msc_shared_preferences", Context.MODE_PRIVATE).edit()
                .putLong(preferenceKey, timeStamp).apply();
    }

    /**
     * This method will retrieve the time stamp stored under the key specified in
     * {@link #storeUpdateTime(String, long)}. This is intended to be used with the timestamp preference keys specified
     * as public static final strings within this class.
     *
     * @param preferenceKey The preference key of the associated timestamp that you want to retrieve.
     */
    private long retrieveUpdateTime(String preferenceKey) {
        return mContext.getSharedPreferences("msc_shared_preferences", Context.MODE_PRIVATE)
                .getLong(preferenceKey, 0);
    }

    /*
     *
     * Helper methods to create listeners and such.
     */
    private MscResponseListener<List<MscFriends.MscUser>> buildListener(final MscSession.SNID snid) {

        // The closure stores the friends and, on success, the fetch time for the snid.
        return new FriendsControllerFetchFriendsListener(this, snid);
    }
}
