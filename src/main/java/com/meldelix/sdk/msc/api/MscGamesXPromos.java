/*
 * Builds the msc.getPromo request, runs it, and turns its JSON reply into an MscGamesXpromo for
 * the caller's listener. constructGetGamesXPromo assembles the parameters: client ID, game ID,
 * install time, zid, and the caller's per-row ad counters as nested total/today objects.
 * getGamesXPromo executes the call with a wrapping listener. That listener passes the raw reply to
 * parseMscGamesXPromoResponse and forwards either the parsed promo or an error. Parsing reads the
 * version and wait time, then each game entry with its asset URLs, install URL and list of play
 * URLs.
 */
package com.meldelix.sdk.msc.api;

import android.util.Log;

import com.meldelix.sdk.msc.api.services.UserService;
import com.meldelix.sdk.msc.api.services.Meldelix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides method to obtain the GamesXPromo information from
 * dapi.msc.getPromo.
 */
public class MscGamesXPromos extends UserService
{
    //Constants
    private static final String LOG_TAG = MscGamesXPromos.class.getSimpleName();

    private static final String METHOD_GET_PROMO = "msc.getPromo";

    /**
     * Keys of the request parameters object sent with the call.
     */
    private static final String PARAM_GAMEID            = "gameId";
    private static final String PARAM_INSTALL_TIME      = "installTime";
    private static final String PARAM_ZID               = "zid";
    private static final String PARAM_ADS_SHOWN         = "adsShown";
    private static final String PARAM_CLIENTID          = "clientId";

    /**
     * Keys read from the reply's data object and from each game entry under it.
     */
    private static final String PARAM_GAMES             = "games";
    private static final String PARAM_VERSION           = "version";
    private static final String PARAM_WAIT_TIME         = "waitTime";
    private static final String PARAM_ASSET_SQUARE      = "asset_square";
    private static final String PARAM_ASSET_FULL        = "asset_full";
    private static final String PARAM_INSTALL_URL       = "install_url";
    private static final String PARAM_PLAY_URL          = "play_url";

    /**
     * Keys of the counter object written for each row under adsShown.
     */
    private static final String PARAM_TOTAL             = "total";
    private static final String PARAM_TODAY             = "today";

    /**
     * Gets the GamesXPromo information to display to the user.
     *
     * @param gameId        - Game Id
     * @param zid           - Meldelix ID of the user
     * @param installTime   - Install time
     * @param adsShown      - Ads shown so far, keyed by row
     * @param listener      - Listener for obtaining results / error
     *
     * @return The MscApiCall
     */
    public static MscApiCall getGamesXPromo(String gameId, String zid, String installTime, Map<String, MscGamesXpromoStatsItem> adsShown, final MscResponseListener<MscGamesXpromo> listener)
    {
        // The call reports raw JSON; the anonymous listener below converts it so the caller only
        // ever receives the parsed MscGamesXpromo type.
        MscApiCall call = constructGetGamesXPromo(gameId, zid, installTime, adsShown);
        call.execute(new MscResponseListener<JSONObject>()
        {
            @Override
            public void onSuccess(
                        MscTaskResult<JSONObject> result)
            {
                // Parsing can still yield an error after a successful transport, such as an API
                // error key, null data or a missing field, so onSuccess is forwarded only when the
                // parsed result carries no error.
                MscTaskResult<MscGamesXpromo> xpromo = parseMscGamesXPromoResponse(result);
                if (xpromo.getError() == null)
                {
                    listener.onSuccess(xpromo);
                }
                else
                {
                    listener.onError(xpromo.getError());
                }
            }

            @Override
            public void onError(MscMeldelixError error)
            {
                listener.onError(error);
            }
        });

        return call;
    }

    /**
     * Parses the response from msc.getPromo.
     *
     * NOTE: Made package private to make it unit testable
     */
    static MscTaskResult<MscGamesXpromo> parseMscGamesXPromoResponse(MscTaskResult<JSONObject> result)
    {
        // The same empty MscGamesXpromo object is returned on every path; when result is null
        // nothing is parsed and the error stays null.
        MscMeldelixError error = null;
        MscGamesXpromo xpromo = new MscGamesXpromo();

        if (result != null)
        {
            try
            {
                // verifyResult stores API-level problems on result itself instead of throwing, so
                // the error is read back from result here and again below.
                JSONObject data = MscResponseParser.verifyResult(result, LOG_TAG, METHOD_GET_PROMO);
                if (result.getError() == null)
                {
                    // A missing data, version or waitTime key throws into the outer catch; fields
                    // parsed before that point, such as mVersion, stay set on the returned object.
                    JSONObject jsonXPromo = data.getJSONObject(MscResponseParser.PLUGIN_DATA_KEY);
                    xpromo.mVersion = jsonXPromo.getInt(PARAM_VERSION);
                    xpromo.mWaitTime = jsonXPromo.getInt(PARAM_WAIT_TIME);

                    JSONObject jsonGames = null;
                    try
                    {
                        // Hack to handle JSONArray instead of JSONObject
                        jsonGames = jsonXPromo.getJSONObject(PARAM_GAMES);
                    }
                    catch (JSONException e)
                    {
                        // Any JSONException here, including a missing games key, gives an empty
                        // games object rather than an error.
                        Log.d(LOG_TAG, "Got empty JSONArray instead of empty JSONObject. No games xPromo to display anyway (GamesXpromo)");
                        // An empty games array is treated as an empty games object.
                        jsonGames = new JSONObject();
                    }

                    // Once the reply gets this far, mGames is a non-null map, possibly empty.
                    xpromo.mGames = new HashMap<String, MscGamesXpromoItem>();
                    // An empty games object or array leaves mGames as an empty map.
                    if (jsonGames.length() > 0)
                    {
                        Iterator<String> keys = jsonGames.keys();
                        while (keys.hasNext())
                        {
                            // The key is taken inside the try, so when one entry fails to parse,
                            // the iterator has already moved past it and the loop goes on to the
                            // next key.
                            try
                            {
                                String key = keys.next();
                                JSONObject jsonGamesItem = jsonGames.getJSONObject(key);

                                MscGamesXpromoItem xpromoItem = new MscGamesXpromoItem();
                                // Each of these getters throws if its key is absent; a missing
                                // asset, install URL or play_url array drops that whole game
                                // entry.
                                xpromoItem.mAssetSquare = jsonGamesItem
                                        .getString(PARAM_ASSET_SQUARE);
                                xpromoItem.mAssetFull =  jsonGamesItem.getString(PARAM_ASSET_FULL);
                                xpromoItem.mInstallUrl =  jsonGamesItem.getString(PARAM_INSTALL_URL);

                                JSONArray playUrls = jsonGamesItem.getJSONArray(PARAM_PLAY_URL);
                                // The list is sized to the array up front; an empty play_url array
                                // gives an empty list, not null.
                                xpromoItem.mPlayUrl = new ArrayList<String>(playUrls.length());
                                for (int i = 0; i < playUrls.length(); i++)
                                {
                                    xpromoItem.mPlayUrl.add(playUrls.getString(i));
                                }

                                // The put comes last, so mGames never holds a partly filled item.
                                xpromo.mGames.put(key, xpromoItem);
                            }
                            catch (JSONException e)
                            {
                                Log.e(LOG_TAG, "Missing data element from DAPI response (MscGamesXpromos)", e);
                            }
                        }
                    }
                }
                error = result.getError();
            }
            catch (JSONException e)
            {
                // Code 0 marks a local parse failure, while verifyResult uses code 1 for a null
                // reply or an API error object.
                error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0,
                        "JSON exception iterating response for " + METHOD_GET_PROMO + ": " + e.toString());
                Meldelix.log(android.util.Log.ERROR, LOG_TAG, error.getMessage());
            }
        }

        return new MscTaskResult<MscGamesXpromo>(xpromo, error);
    }

    /**
     * Constructs dapi required parameters for msc.getPromo
     * @param gameId - Game Id
     * @param zid - Meldelix ID of the user
     * @param installTime - Install time
     * @param adsShown - Ads shown so far, keyed by row
     *
     * @return MscApiCall - The msc.getPromo call, or null if the parameters could not be assembled
     */
    private static MscApiCall constructGetGamesXPromo(String gameId, String zid, String installTime, Map<String, MscGamesXpromoStatsItem> adsShown)
    {
        // Build object of parameters for the call
        JSONObject params = new JSONObject();
        MscApiCall call = null;

        try
        {
            // The client ID comes from the application singleton, not from the caller.
            params.put(PARAM_CLIENTID, MscMeldelixApplication.INSTANCE.getClientId());
            params.put(PARAM_GAMEID, gameId);
            params.put(PARAM_INSTALL_TIME, installTime);
            params.put(PARAM_ZID, zid);

            // adsShown is always sent; a null map becomes an empty object. For example, a row "r1"
            // with counters (5, 2) becomes {"r1":{"total":5,"today":2}}.
            JSONObject jsonAdsShown = new JSONObject();

            if (adsShown != null)
            {
                // Go thru the items
                Set<Entry<String, MscGamesXpromoStatsItem>> entrySet = adsShown.entrySet();
                for (Entry<String, MscGamesXpromoStatsItem> entry : entrySet)
                {
                    JSONObject adsObject = new JSONObject();
                    MscGamesXpromoStatsItem item = entry.getValue();
                    adsObject.put(PARAM_TOTAL, item.mTotal);
                    adsObject.put(PARAM_TODAY, item.mToday);
                    jsonAdsShown.put(entry.getKey(), adsObject);
                }
            }

            params.put(PARAM_ADS_SHOWN, jsonAdsShown);

            call = new MscApiCall(METHOD_GET_PROMO, params, null);
        }
        catch (JSONException e)
        {
            // On a JSONException the call is not built, and null is returned.
            Meldelix.log(android.util.Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_PROMO + "' call: " + e.toString());
        }

        return call;
    }

    /**
     * Per-row counters that the caller supplies; constructGetGamesXPromo writes them under the
     * total and today keys.
     */
    public static class MscGamesXpromoStatsItem
    {
        // Members
        public int mTotal;
        public int mToday;

        /**
         *  Constructor for stats information
         */
        public MscGamesXpromoStatsItem(int total, int today)
        {
            mTotal = total;
            mToday = today;
        }
    }
}
