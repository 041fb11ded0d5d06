/*
 * Serves player profiles cached in a content provider, looked up by player id, and refreshes stale
 * or missing ones in two network steps. getProfilesByPlayerIds queries the cached rows and picks
 * the ids to refresh, then calls PlayerId.getPlayerNetworkId. The listener from buildListener maps
 * each player's network ids to one zid and calls Profiles.getAllFields. The listener from
 * buildProfileListener turns the profiles into rows through getCVForProfiles and hands them to
 * ProfilesController. The last refresh time is kept in shared preferences and makes the cache
 * expire after REFRESH_INTERVAL_LONG.
 */
package com.meldelix.sdk.msc.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession.SNID;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.services.PlayerId;
import com.meldelix.sdk.msc.api.services.PlayerNetworkIds;
import com.meldelix.sdk.msc.api.services.Profile;
import com.meldelix.sdk.msc.api.services.Profiles;
import com.meldelix.sdk.msc.api.services.UserPrivacy;
import com.meldelix.sdk.msc.defs.ProfilesDefs.ContentColumns;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerIdController extends ControllerBase {

    static final String TAG = PlayerIdController.class.getSimpleName();

    private static volatile PlayerIdController mPlayerIdController;
    /**
     * One minute in milliseconds; after this long since the last refresh all requested ids are
     * refreshed.
     */
    public static final int REFRESH_INTERVAL_LONG = 60 * 1000;

    /**
     * Key in "msc_shared_preferences"; its default of -1 means never refreshed, which always
     * counts as expired.
     */
    public static final String PREFS_KEY_PROFILES_LAST_UPDATE = "profiles_last_update";

    private PlayerIdController(Context _context) {
        super(_context, null);
    }

    /**
     * Synchronized so concurrent first calls create one instance, which keeps only the application
     * context.
     */
    public static synchronized PlayerIdController getSharedInstance(Context _context) {
        if (mPlayerIdController == null) {
            mPlayerIdController = new PlayerIdController(_context.getApplicationContext());
        }

        return mPlayerIdController;
    }

    /**
     * Returns the open cursor, or null if the query failed, together with whether a refresh was
     * started; the caller must close the cursor. Returns null outright when neither supported
     * login exists.
     */
    public ControllerResponse getProfilesByPlayerIds(List<String> fplayerIds, boolean forceRefresh) {
        ArrayList<String> refreshPlayerIds = new ArrayList<String>();
        Cursor c = null;
        // Data is expired when the last refresh is older than now minus one minute; e.g. now
        // 100000 and last refresh 30000 give 40000 > 30000, so it is expired.
        long expiredMillis = System.currentTimeMillis() - REFRESH_INTERVAL_LONG;
        long lastRefreshMillis = mContext.getSharedPreferences("msc_shared_preferences", 0)
                .getLong(PREFS_KEY_PROFILES_LAST_UPDATE, -1);
        boolean doRefresh = false;

        SNID mSnid = null;
        // MeldelixWFN is preferred over Facebook; with neither login null is returned and no query
        // runs.
        Set<SNID> userAuthSet = MSCManager.getUserAuthentications();
        if (userAuthSet != null && userAuthSet.contains(SNID.MeldelixWFN)) {
            mSnid = SNID.MeldelixWFN;
        } else if (userAuthSet != null && userAuthSet.contains(SNID.Facebook)) {
            mSnid = SNID.Facebook;
        } else {
            Log.e(TAG, "No MeldelixWFN or Facebook login");
            return null;
        }

        try {

            String select[] = { "_id", "zid", "firstname",
                    "lastname", "gender", "location",
                    "locationName", "privacy", "birthday",
                    "image", "imageId", "imageLock",
                    "lastUpdate", "textLock", "phone",
                    "username", "playerId", "playerNetwork" };

            StringBuffer selection = new StringBuffer();

            if (fplayerIds != null && fplayerIds.size() > 0) {
                // Quote each id so it is read as a literal value
                List<String> quotedIds = new ArrayList<String>();
                for (String playerId : fplayerIds) {
                    // sqlEscapeString quotes each id and doubles inner quotes, e.g. ids a and b'c
                    // give playerId IN ('a','b''c'); a null id becomes NULL.
                    quotedIds.add(playerId != null ? DatabaseUtils.sqlEscapeString(playerId) : "NULL");
                }
                selection.append("playerId").append(" IN (")
                        .append(StringUtils.join(quotedIds, ",")).append(")");
            }

            // With no ids the selection is null and every cached row is returned.
            c = mContext.getContentResolver().query(ContentColumns.getContentUri(), select,
                    selection.length() > 0 ? selection.toString() : null, null, null);

            // A null fplayerIds reads all cached profiles and requests none for refresh.
            if (forceRefresh || expiredMillis > lastRefreshMillis || c == null || !c.moveToFirst()) {
                // Refresh all if the option is true or data is expired or there is no data found;
                // the refresh time is recorded here, so the data expires a minute after it.
                if (fplayerIds != null) {
                    refreshPlayerIds.addAll(fplayerIds);
                }
                updateLastDBAccess();

            } else {

                // Only requested ids without a cached row are added for refresh.
                if (fplayerIds != null) {
                    refreshPlayerIds.addAll(fplayerIds);
                }
                // The cursor is already on its first row from moveToFirst in the condition above.
                do {
                    String _playerId = c.getString(c.getColumnIndex("playerId"));
                    // Removing a singleton set drops every duplicate of the cached id, e.g.
                    // requested [a, b, a] with a cached leaves [b].
                    refreshPlayerIds.removeAll(Collections.singleton(_playerId));
                } while (c.moveToNext());

            }

            // call profile service if anything needs refresh
            if (refreshPlayerIds.size() > 0 && mSnid != null) {
                doRefresh = true;
                PlayerId.getPlayerNetworkId(refreshPlayerIds, buildListener(mSnid));
            }

        } catch (Throwable e) {
            Log.e(TAG, "Error creating Profiles Cursor", e);
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return new ControllerResponse(c, doRefresh);
    }

    /**
     * The chosen network is captured for the later profile request.
     */
    private MscResponseListener<List<PlayerNetworkIds>> buildListener(final SNID snid) {
        MscResponseListener<List<PlayerNetworkIds>> listener = new MscResponseListener<List<PlayerNetworkIds>>() {

            @Override
            public void onSuccess(MscTaskResult<List<PlayerNetworkIds>> result) {
                if (result == null) {
                    Log.e(TAG, "Missing response for PlayerNetworkIds");
                } else {
                    // zids maps each chosen network id to its player id; fplayerIds maps each
                    // player id to a JSON string of all its network ids, stored later in the
                    // playerNetwork column.
                    HashMap<String, String> zids = new HashMap<String, String>();
                    HashMap<String, String> fplayerIds = new HashMap<String, String>();

                    // The network id is chosen in the order MeldelixWFN, Facebook, GamesWithFriends;
                    // players with none of these get no profile lookup.
                    for (PlayerNetworkIds playerNetworkIds : result.getResult()) {
                        String playerId = playerNetworkIds.getPlayerId();
                        Map<String, String> playerNetwork = playerNetworkIds.getPlayerNetwork();

                        // E.g. player p1 with network map {MeldelixWFN: 123} stores
                        // {"MeldelixWFN":"123"} here and adds 123 -> p1 to zids.
                        fplayerIds.put(playerId, new JSONObject(playerNetwork).toString());

                        if (playerNetwork.containsKey(SNID.MeldelixWFN.toString())) {

                            zids.put(playerNetwork.get(SNID.MeldelixWFN.toString()), playerId);

                        } else if (playerNetwork.containsKey(SNID.Facebook.toString())) {

                            zids.put(playerNetwork.get(SNID.Facebook.toString()), playerId);

                        } else if (playerNetwork.containsKey(SNID.GamesWithFriends.toString())) {

                            zids.put(playerNetwork.get(SNID.GamesWithFriends.toString()), playerId);
                        }

                    }

                    if (!zids.isEmpty()) {

                        // The key set is non-empty here, so the array overload of getJSONArray
                        // returns a non-null array.
                        Profiles.getAllFields(snid,
                                getJSONArray(zids.keySet().toArray(new String[zids.keySet().size()])),
                                buildProfileListener(zids, fplayerIds));
                    }

                }

            }

            @Override
            public void onError(MscMeldelixError result) {
                String errorMsg = "";
                if (result != null) {
                    errorMsg = result.getMessage();
                }

                Log.e(TAG, "Error getting NetworkId data from PlayerId: " + errorMsg);

            }

        };

        return listener;
    }

    protected MscResponseListener<List<Profile>> buildProfileListener(
            final HashMap<String, String> zids, final HashMap<String, String> fplayerIds) {
        final PlayerIdController self = this;

        return new MscResponseListener<List<Profile>>() {

            @Override
            public void onSuccess(MscTaskResult<List<Profile>> result) {
                // Each profile gets its location name resolved with the application context before
                // it is stored; pos always equals x.
                List<Profile> profDetail = result.getResult();
                int y = profDetail.size();
                Profile[] profiles = new Profile[y];
                for (int x = 0, pos = 0; x < y; x++) {
                    Profile p = profDetail.get(x);
                    p.setLocationName(mContext.getApplicationContext());
                    profiles[pos++] = p;
                }


                self.updateProfilesDB(profiles, zids, fplayerIds);

            }

            @Override
            public void onError(MscMeldelixError result) {
                String errorMsg = "";
                if (result != null) {
                    errorMsg = result.getMessage();
                }
                Log.e(TAG, "Error getting Profile data: " + errorMsg);
            }

        };
    }

    /**
     * Builds one row per profile, linking it back to a player id through the profile's zid; a zid
     * missing from zids leaves playerId and playerNetwork null. Returns null for a null or empty
     * array, and privacy is empty when the profile has none.
     */
    public ContentValues[] getCVForProfiles(Profile[] profDetail, Map<String, String> zids,
            Map<String, String> fplayerIds) {
        ContentValues[] values = null;
        if (profDetail != null && profDetail.length > 0) {

            int size = profDetail.length;
            values = new ContentValues[size];

            for (int x = 0; x < size; x++) {
                Profile p = profDetail[x];
                UserPrivacy privacy = p.getPrivacy();
                String privacyValue = privacy != null ? privacy.getValue() : "";

                String playerId = zids.get(p.getZid());

                values[x] = new ContentValues();
                values[x].put("firstname", p.getFirstName());
                values[x].put("lastname", p.getLastName());
                values[x].put("location", p.getLocation());
                values[x].put("locationName", p.getLocationName());
                values[x].put("gender", p.getGender());
                values[x].put("zid", p.getZid());
                values[x].put("birthday", p.getBirthday());
                values[x].put("image", p.getImage());
                values[x].put("imageId", p.getImageId());
                values[x].put("imageLock", p.getImageLock());
                values[x].put("textLock", p.getTextLock());
                values[x].put("lastUpdate", p.getLastUpdate());
                values[x].put("privacy", privacyValue);
                values[x].put("username", p.getUserName());
                values[x].put("playerId", playerId);
                values[x].put("playerNetwork", fplayerIds.get(playerId));
            }

        }

        return values;
    }

    /**
     * Converts the profiles to rows and hands them to ProfilesController, which does the database
     * write.
     */
    final void updateProfilesDB(Profile[] profDetail, Map<String, String> zids, Map<String, String> fplayerIds) {

        ContentValues[] values = getCVForProfiles(profDetail, zids, fplayerIds);

        ProfilesController.getInstance(mContext).updateProfilesDB(values);
    }

    /**
     * Returns null for an empty set, otherwise the ids in the set's iteration order.
     */
    public JSONArray getJSONArray(Set<String> fplayerIds) {
        JSONArray fplayerIdsJSONArr = null;
        if (fplayerIds.size() > 0) {
            fplayerIdsJSONArr = new JSONArray();
            for (Object zid : fplayerIds) {
                fplayerIdsJSONArr.put(zid);
            }
        }
        return fplayerIdsJSONArr;
    }

    /**
     * Records now as the last refresh time that getProfilesByPlayerIds checks for expiry.
     */
    private void updateLastDBAccess() {
        mContext.getSharedPreferences("msc_shared_preferences", 0).edit()
                .putLong(PREFS_KEY_PROFILES_LAST_UPDATE, System.currentTimeMillis()).apply();
    }

    /**
     * Array form used for profile requests; returns null for an empty array.
     */
    public static JSONArray getJSONArray(String[] zids) {
        JSONArray profiles = null;
        if (zids.length > 0) {
            profiles = new JSONArray();
            for (int i = 0; i < zids.length; i++) {
                profiles.put(zids[i]);
            }
        }

        return profiles;
    }
}
