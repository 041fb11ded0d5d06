/*
 * Parses the permission tree returned by getPermissionList into two channel records, one from
 * "game" and one from "promo", and answers queries about the game side. It reports which game ids
 * have settings and which message types are on for the Android channel of one game. Construction
 * fails with an Exception wrapping the JSONException when a required key is missing.
 */
package com.meldelix.api;

import com.meldelix.core.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the server side permissions for this user's
 * notification settings.
 *
 */
public class PushNotificationPermissions {

    private static final String TAG =
            PushNotificationPermissions.class.getSimpleName();

    /**
     * Each channel needs "master", "channel" and "game" keys; master is true only for exactly
     * "on".
     */
    class PushChannelPermissions {
        boolean mMaster;
        JSONObject mChannel;
        JSONObject mGame;
        public PushChannelPermissions(JSONObject permissions)
                throws JSONException {
            mMaster = permissions.getString("master").equals("on");
            mChannel = permissions.getJSONObject("channel");
            mGame = permissions.getJSONObject("game");
        }

        public JSONObject getGame() {
            return mGame;
        }

        public JSONObject getChannel() {
            return mChannel;
        }

        public boolean isMaster() {
            return mMaster;
        }
    }

    private PushChannelPermissions mGames;
    private PushChannelPermissions mPromos;

    public PushNotificationPermissions(JSONObject permissions) throws Exception {
        try {
            mGames = new PushChannelPermissions(permissions.getJSONObject("game"));
            mPromos = new PushChannelPermissions(permissions.getJSONObject("promo"));
        } catch (JSONException e) {
            Log.e(TAG, "Cannot initialize push permissions", e);
            throw new Exception(e);
        }
    }

    /**
     * Ids are the keys of the game channel's per-game object, in JSONObject iteration order.
     */
    public List<String> getGameIds() {
        List<String> gameIds = new ArrayList<String>();
        Iterator<?> itr = mGames.getGame().keys();
        while (itr.hasNext()) {
            gameIds.add((String) itr.next());
        }

        return gameIds;
    }

    /**
     * Expects game, then gameId, then event, then a numeric type id, then channel, then android.
     * Example: event {"7":{"channel":{"android":"off"}}} yields {7=false}; any value other than
     * "off" counts as subscribed, and a missing or empty value skips that type.
     */
    public Map<Integer, Boolean> getSubscribedMessageTypesForGame(String gameId) {
        Map<Integer, Boolean> result = new HashMap<Integer, Boolean>();
        try {
            JSONObject events = mGames.getGame().getJSONObject(gameId).getJSONObject("event");
            Iterator<?> itr = events.keys();
            while (itr.hasNext()) {
                String channelId = (String) itr.next();
                JSONObject gevent = events.getJSONObject(channelId).getJSONObject("channel");
                // Only the android channel setting is read.
                String value = gevent.optString("android");
                if (value != null && !"".equals(value)) {
                    result.put(Integer.valueOf(channelId), !value.equals("off"));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not get permissions for game " + gameId, e);
            // Entries already collected are discarded, so an unknown gameId or a malformed event
            // returns an empty map.
            result.clear();
        }

        return result;
    }
}
