/*
 * Reads a DAPI cross-promotion response into one Msc$MscGamesXpromo that holds a version, a wait
 * time and a map of promoted games keyed by name. onSuccess fills the result in steps: the
 * required header fields first, then the optional games object, then one Msc$MscGamesXpromoItem
 * per game with its asset and URL fields. The result reaches the listener only when every step
 * succeeds. Any failure is reported through onError with the code chosen at construction.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SafeSocialResponseListener;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Msc$GamesXpromoResponseHandler implements ResponseListener<DAPIResponse>
{
    /**
     * Owning Msc instance
     */
    final Msc msc;

    /**
     * Listener to be called when the response has completed
     */
    private final SocialUtil.SocialResponseListener<Msc$MscGamesXpromo> mListener;
    
    /**
     * Default error code to return on error
     */
    private final int mErrorCode;

    
    /**
     * Default constructor
     * 
     * @param msc
     *            Owning Msc instance
     * @param listener
     *            Callback to be called when the Mobile Services response is
     *            complete
     * @param errorCode
     *            Default error code to return
     */
    public Msc$GamesXpromoResponseHandler(Msc msc,
            SocialUtil.SocialResponseListener<Msc$MscGamesXpromo> listener, int errorCode)
    {
        this.msc = msc;
        mErrorCode = errorCode;
        mListener = new SocialUtil.SafeSocialResponseListener<Msc$MscGamesXpromo>(listener);
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse content)
    {
        // The result is created before validation, but every error path discards it without
        // delivering it.
        Msc$MscGamesXpromo result = new Msc$MscGamesXpromo(msc);

        if ((content == null) || !content.isSuccess())
        {
            // This message includes the response code and goes both to the log and to the
            // listener.
            String msg = "DAPI GamesXpromo call request failed"
                         + ": " + ((content == null) ? null : content.getMsg())
                         + ", responseCode=" + responseCode;
            Log.e(Msc.TAG, msg);
            mListener.onError(mErrorCode, msg);
            return;
        }

        Log.d(Msc.TAG, "onsuccess, responseCode: " + responseCode);
        Log.d(Msc.TAG, "onsuccess, content: " + content);

        // Parse response data into GamesXpromo object
        JSONObject data = null;
        try
        {
            data = content.getDataJSONObject();
            // version and waitTime are required. If either is missing or not a number, getInt
            // throws and the outer catch fails the whole request.
            result.version = data.getInt("version");
            result.waitTime = data.getInt("waitTime");
            try
            {
                // games is optional. A missing key, or a value that is not an object such as an
                // empty array, is caught here and replaced by an empty object, so the request
                // still succeeds.
                data = data.getJSONObject("games");
            }
            catch (JSONException e2)
            {
                // No games to return
                
                String msg = "Got empty JSONArray instead of empty JSONObject. No games xPromo to display anyway (GamesXpromo)";
                Log.d(Msc.TAG, msg);
                // On this path an empty games map is delivered to the listener.
                data = new JSONObject();
            }
        }
        catch (JSONException e)
        {
            Log.e(Msc.TAG, "Missing data element from DAPI response (GamesXpromo)",e);
            mListener.onError(mErrorCode, "GamesXpromo request failed");
            return;
        }
        
        // Parse games
        result.games = new HashMap<String, Msc$MscGamesXpromoItem>();
        int numberOfGames = data.length();
        
        if (numberOfGames > 0)
        {
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext())
            {
                try
                {
                	String gameName = iterator.next();
                    JSONObject game = data.getJSONObject(gameName);
                    Msc$MscGamesXpromoItem parsedItem = new Msc$MscGamesXpromoItem(msc);
                
                    // Every item needs asset_square, asset_full, install_url and a play_url array.
                    // If any of them is missing, an exception is thrown and the whole result is
                    // aborted.
                    parsedItem.assetSquare = game.getString("asset_square");
                    parsedItem.assetFull = game.getString("asset_full");
                    parsedItem.installUrl = game.getString("install_url");
                    
                    JSONArray a = game.getJSONArray("play_url");
                    // play_url entries are copied in array order. For example, ["a","b"] gives a
                    // playUrl of a then b, and an empty array gives an empty list.
                    parsedItem.playUrl = new ArrayList<String>(a.length());
                    for (int i=0; i < a.length(); i++)
                    {
                        String url = a.getString(i);
                        parsedItem.playUrl.add(url);
                    }
                    result.games.put(gameName, parsedItem);
                }
                catch (Exception e)
                {
                    // One malformed game discards the partly filled result, including games
                    // already added, and reports an error.
                    Log.e(Msc.TAG, "Error building dapi response", e);
                    mListener.onError(mErrorCode, "GamesXpromo request failed");
                    return;
                }
            }
        }

        // Notify callback
        mListener.onRequestComplete(result);
    }

    /**
     * Relays the message with mErrorCode in place of the supplied code.
     */
    @Override
    public void onError(int errorCode, String message, DAPIResponse content)
    {
        // Notify callback
        Log.e(Msc.TAG, "Error Connecting to DAPI in Social Graph");
        mListener.onError(mErrorCode, message);
    }

}
