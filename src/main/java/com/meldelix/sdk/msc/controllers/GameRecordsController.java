/*
 * getUserGameRecords returns a cursor over the player's cached rows right away and, at the same
 * time, starts an asynchronous msc.getGameStats request. When that request answers, storeGameStats
 * turns each GameStat into one row. It skips the write when isStored reports that the same rows
 * are already present; otherwise it deletes the player's rows and bulk-inserts the new set. Rows
 * are keyed by zid, and the snid of the request is stored with each one.
 */
package com.meldelix.sdk.msc.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.api.GameStat;
import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscGamesStats;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.defs.GameRecordsDefs.GameStatsColumns;
import com.meldelix.sdk.msc.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton controller for the players' records per game (wins, losses, draws): answers from the
 * game records provider and refreshes a player's rows from the server.
 */
public class GameRecordsController extends ControllerBase {

    static final String TAG = GameRecordsController.class.getSimpleName();

    private static final String METHOD_GET_GAME_STATS = "msc.getGameStats";

    /**
     * Holds the one instance, created lazily by the synchronized getInstance.
     */
    private static volatile GameRecordsController mInstance;

    private GameRecordsController(Context context) {
        // Passes the game-stats URI to ControllerBase, the only provider this controller uses.
        super(context, new Uri[] { GameStatsColumns.getContentUri() });
    }

    /**
     * The first caller's Context is kept for the process; later calls ignore their argument.
     */
    public static synchronized GameRecordsController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GameRecordsController(context);
        }
        return mInstance;
    }

    /**
     * The cached records of the player with the zid (the signed-in player for null), and a
     * refresh from the server.
     */
    public ControllerResponse getUserGameRecords(final MscSession.SNID snid, String zid) {
        // The session is needed to resolve a null zid, and it is passed to the API call even when
        // it is null because the caller gave a zid.
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(snid);
        if (zid == null) {
            if (session == null) {
                return null;
            }
            zid = session.getZid();
        }
        // Copied into a final local so the anonymous listener can capture it after zid has been
        // reassigned.
        final String playerZid = zid;
        // The query runs before the request starts, so the cursor shows the cached rows and the
        // fresh data arrives only later.
        Cursor cursor = mContext.getContentResolver().query(GameStatsColumns.getContentUri(), null,
            GameStatsColumns.ZID + "=?", new String[] { playerZid }, null);

        JSONObject params = new JSONObject();
        try {
            params.put("zid", playerZid);
        } catch (JSONException e) {
            // The false flag reports that no refresh was started; the caller still gets the cached
            // cursor.
            return new ControllerResponse(cursor, false);
        }
        new MscApiCall(METHOD_GET_GAME_STATS, params, session).execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> result) {
                // When the answer has no "data" object, null is passed on, which yields a stats
                // object for the zid with whatever MscGamesStats builds from null.
                JSONObject data = result.getResult() == null ? null : result.getResult().optJSONObject("data");
                // The snid captured from the request is stored on every row, so snid must be
                // non-null by the time this runs.
                storeGameStats(snid, new MscGamesStats(playerZid, data));
            }

            @Override
            public void onError(MscMeldelixError error) {
                Log.e(TAG, "Unable to fetch game records of " + playerZid + ": " + error);
            }
        });
        // The true flag reports that a refresh is in flight when this method returns.
        return new ControllerResponse(cursor, true);
    }

    final void storeGameStats(MscSession.SNID snid, MscGamesStats stats) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        // A null stats map produces zero rows; unless isStored matches that, the player's existing
        // rows are deleted and nothing is inserted.
        for (GameStat stat : stats.mGameStats == null ? new ArrayList<GameStat>() : stats.mGameStats.values()) {
            ContentValues row = new ContentValues();
            row.put(GameStatsColumns.SNID, snid.getStringValue());
            row.put(GameStatsColumns.ZID, stats.mZid);
            row.put(GameStatsColumns.GAME_ID, stat.mGameID);
            row.put(GameStatsColumns.GAMES, stat.mNumGames);
            row.put(GameStatsColumns.WINS, stat.mWins);
            row.put(GameStatsColumns.LOSSES, stat.mLosses);
            row.put(GameStatsColumns.DRAWS, stat.mDraws);
            row.put(GameStatsColumns.DAYS, stat.mNumDays);
            // The timestamp comes from the server's stat (mLastTS), not from the device clock.
            row.put(GameStatsColumns.TIMESTAMP, stat.mLastTS);
            rows.add(row);
        }
        ContentValues[] values = rows.toArray(new ContentValues[rows.size()]);
        // A refresh that brings what is stored already writes nothing.
        if (isStored(GameStatsColumns.getContentUri(), GameStatsColumns.ZID, stats.mZid, values)) {
            return;
        }
        // The delete and the insert are two separate resolver calls, so a reader between them can
        // briefly see no rows for the player.
        mContext.getContentResolver().delete(GameStatsColumns.getContentUri(), GameStatsColumns.ZID + "=?",
            new String[] { stats.mZid });
        mContext.getContentResolver().bulkInsert(GameStatsColumns.getContentUri(), values);
    }
}
