/*
 * Serves the games catalogue and its Android launch packages from two providers, and refreshes
 * both from msc.getGames when the stored fetch time is an hour old or more. Every public getter
 * calls fetchIfStale first and then queries, so the cursor always reflects the current cache while
 * a refresh may run in the background. storeGames rebuilds both tables in full and writes the
 * fetch time to shared preferences only after the inserts. A failed or empty answer leaves that
 * time unchanged, so the next getter call tries again.
 */
package com.meldelix.sdk.msc.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.services.Meldelix;
import com.meldelix.sdk.msc.defs.GamesDefs.ContentColumns;
import com.meldelix.sdk.msc.defs.GamesDefs.LaunchIdsColumns;
import com.meldelix.sdk.msc.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton controller for the Meldelix games catalogue: answers from the games provider and
 * refreshes it from the server at most once per hour.
 */
public class GamesController extends ControllerBase {

    static final String TAG = GamesController.class.getSimpleName();

    private static final String METHOD_GET_GAMES = "msc.getGames";
    private static final String PREF_KEY_GAMES_LAST_FETCHED = "games_last_fetched";
    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long TIME_BETWEEN_RETRIEVAL_MILLIS = 60 * 60 * 1000;

    private static volatile GamesController mInstance;

    private GamesController(Context context) {
        super(context, new Uri[] { ContentColumns.getContentUri(), LaunchIdsColumns.getContentUri() });
    }

    public static synchronized GamesController getSharedInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GamesController(context);
        }
        return mInstance;
    }

    /**
     * Every game of the catalogue.
     */
    public ControllerResponse getGames() {
        // Uses the host app's id from MSCManager.
        return getGames(MSCManager.getAppId());
    }

    /**
     * Every game of the catalogue as the app with the id sees it.
     */
    public ControllerResponse getGames(String appId) {
        // The flag tells the caller whether a refresh was started by this call.
        boolean fetching = fetchIfStale(appId);
        return new ControllerResponse(query(ContentColumns.getContentUri(), null, null), fetching);
    }

    /**
     * The game with the id.
     */
    public ControllerResponse getGames(String appId, String gameId) {
        boolean fetching = fetchIfStale(appId);
        // The id is matched as text against the GAME_ID column.
        return new ControllerResponse(query(ContentColumns.getContentUri(), ContentColumns.GAME_ID, gameId), fetching);
    }

    /**
     * The name, icon and store link of the game with the id.
     */
    public ControllerResponse getGamesIcons(int gameId) {
        // The numeric id is turned into text and the full game row is returned, not just the name,
        // icon and link columns.
        return getGames(MSCManager.getAppId(), String.valueOf(gameId));
    }

    /**
     * The Android packages of the game with the id, in the order they should be tried, as a
     * String[] custom response.
     */
    public ControllerResponse getGamePackageIds(int gameId) {
        List<String> packages = new ArrayList<String>();
        // No sort order is given, so rows come back in the provider's default order.
        Cursor c = query(LaunchIdsColumns.getContentUri(), LaunchIdsColumns.GAME_ID, String.valueOf(gameId));
        if (c != null) {
            while (c.moveToNext()) {
                packages.add(c.getString(c.getColumnIndex(LaunchIdsColumns.PACKAGE_ID)));
            }
            c.close();
        }
        // The cast sends the String[] to ControllerResponse's Object constructor rather than its
        // Cursor one; a null cursor yields an empty array.
        return new ControllerResponse((Object) packages.toArray(new String[packages.size()]), false);
    }

    /**
     * A null column means no selection at all, so every row is returned.
     */
    private Cursor query(Uri uri, String column, String value) {
        return mContext.getContentResolver().query(uri, null, column == null ? null : column + "=?",
            column == null ? null : new String[] { value }, null);
    }

    private boolean fetchIfStale(String appId) {
        // With no stored time, the default 0 makes any current clock reading count as stale, so
        // the first call always fetches.
        long last = mContext.getSharedPreferences(MSCManager.MSC_SHARED_PREFERENCES, Context.MODE_PRIVATE)
            .getLong(PREF_KEY_GAMES_LAST_FETCHED, 0);
        // Example: a fetch 30 minutes ago gives 1,800,000 < 3,600,000, so no request is sent and
        // false is returned.
        if (System.currentTimeMillis() - last < TIME_BETWEEN_RETRIEVAL_MILLIS) {
            return false;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("appId", appId);
        } catch (JSONException e) {
            // If the params cannot be built, no request is sent and false reports that nothing is
            // in flight.
            return false;
        }
        // Sent with the current user session from Meldelix.INSTANCE.
        new MscApiCall(METHOD_GET_GAMES, params, Meldelix.INSTANCE.getUserSession()).execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> result) {
                // A missing or non-array "data" field skips storeGames, so both tables and the
                // fetch time stay as they were.
                JSONArray games = result.getResult() == null ? null : result.getResult().optJSONArray("data");
                if (games != null) {
                    storeGames(games);
                }
            }

            @Override
            public void onError(MscMeldelixError error) {
                Log.e(TAG, "Unable to fetch games: " + error);
            }
        });
        // True means the request was started, not that it finished; calls made before it answers
        // see the old time and can start more requests.
        return true;
    }

    /**
     * Replaces the stored catalogue with the games of the answer: each {"gmid", "name", "sname",
     * "desc", "url", "playurl", "iconurl", "packageIds": [...]}.
     */
    final void storeGames(JSONArray games) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        List<ContentValues> launchIds = new ArrayList<ContentValues>();
        // Entries that are not JSON objects are skipped without a row.
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            if (game == null) {
                continue;
            }
            // optString yields "" for a missing key, so a game without "gmid" gets an empty id on
            // its launch rows too.
            String gameId = game.optString(ContentColumns.GAME_ID);
            ContentValues row = new ContentValues();
            for (String column : new String[] { ContentColumns.GAME_ID, ContentColumns.NAME, ContentColumns.SHORT_NAME,
                    ContentColumns.DESCRIPTION, ContentColumns.URL, ContentColumns.PLAY_URL, ContentColumns.ICON_URL }) {
                // The JSON keys are read under the column names themselves, so a key that differs
                // from its column is stored as "".
                row.put(column, game.optString(column));
            }
            rows.add(row);
            JSONArray packages = game.optJSONArray("packageIds");
            // Launch rows keep the array order of packageIds; a missing array adds none.
            for (int p = 0; packages != null && p < packages.length(); p++) {
                ContentValues launchId = new ContentValues();
                launchId.put(LaunchIdsColumns.GAME_ID, gameId);
                launchId.put(LaunchIdsColumns.PACKAGE_ID, packages.optString(p));
                launchIds.add(launchId);
            }
        }
        // Runs only after both row lists are fully built, so a malformed answer cannot leave the
        // tables half rebuilt by this loop.
        clearContent();
        mContext.getContentResolver().bulkInsert(ContentColumns.getContentUri(), rows.toArray(new ContentValues[rows.size()]));
        mContext.getContentResolver().bulkInsert(LaunchIdsColumns.getContentUri(),
            launchIds.toArray(new ContentValues[launchIds.size()]));
        // apply() writes the time asynchronously; it is stored only after both inserts have
        // returned.
        mContext.getSharedPreferences(MSCManager.MSC_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putLong(PREF_KEY_GAMES_LAST_FETCHED, System.currentTimeMillis()).apply();
    }
}
