/*
 * Builds a list of Msc$MscGamesStats from a DAPI response whose data object maps game IDs to
 * per-game stats objects, then reports the list to a social listener. onSuccess validates the
 * response and walks the keys, passing each ID and its object to the Msc$MscGamesStats constructor
 * along with the owning Msc. onError relays transport failures. Every failure reaches the listener
 * as onError with the error code given at construction.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SafeSocialResponseListener;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class Msc$GameStatsResponseHandler implements ResponseListener<DAPIResponse>
{
    /**
     * Owning Msc instance
     */
    final Msc msc;

    /**
     * Listener to be called when the response has completed
     */
    private final SocialUtil.SocialResponseListener<List<Msc$MscGamesStats>> mListener;
    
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
    public Msc$GameStatsResponseHandler(Msc msc,
            SocialUtil.SocialResponseListener<List<Msc$MscGamesStats>> listener, int errorCode)
    {
        this.msc = msc;
        mErrorCode = errorCode;
        // The listener is stored only in its SafeSocialResponseListener wrapper, so all callbacks
        // go through that wrapper.
        mListener = new SocialUtil.SafeSocialResponseListener<List<Msc$MscGamesStats>>(listener);
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers,
            DAPIResponse content)
    {
        // Verify response
        if ((content == null) || !content.isSuccess())
        {
            Log.e(Msc.TAG, "DAPI Friends  call request failed: "
                    + ((content == null) ? null : content.getMsg()));
            mListener
                    .onError(mErrorCode,
                            "Friends request failed - content null or result is failure");
            return;
        }

        Log.d(Msc.TAG, "onsuccess, responseCode: " + responseCode);
        Log.d(Msc.TAG, "onsuccess, content: " + content);

        // Parse response data into game stats list
        JSONObject data = null;
        try
        {
            data = content.getDataJSONObject();
        }
        catch (JSONException e)
        {
            Log.e(Msc.TAG, "Missing data element from DAPI response");
            mListener.onError(mErrorCode, "Friends request failed");
            return;
        }
        
        Iterator<String> iterator = data.keys();

        // Left null when the data object has no keys. A successful but empty response therefore
        // reaches the listener as onRequestComplete(null), not as an empty list.
        List<Msc$MscGamesStats> gameStats = null;
        int numberOfGames = data.length();
        
        if (numberOfGames > 0)
        {
            gameStats = new ArrayList<Msc$MscGamesStats>(numberOfGames);
            
            while (iterator.hasNext())
            {
                try
                {
                    // The key doubles as the game ID. For data {"g7":{...}}, one stats object is
                    // built from "g7" and the inner object.
                    String gameID = iterator.next();
                    JSONObject game = data.getJSONObject(gameID);
                    Msc$MscGamesStats parsedGame = new Msc$MscGamesStats(msc, gameID,
                            game);
                    
                    gameStats.add(parsedGame);
                }
                catch (Exception e)
                {
                    // A value that is not a JSON object, or a failure in the constructor, drops
                    // every stats entry parsed so far and ends the request with an error.
                    Log.e(Msc.TAG, "Error building dapi response", e);
                    mListener.onError(mErrorCode, "Friends request failed");
                    return;
                }
            }
        }

        // Notify callback
        mListener.onRequestComplete(gameStats);
    }

    /**
     * The supplied error code is replaced by mErrorCode, and only the message is passed through.
     */
    @Override
    public void onError(int errorCode, String message, DAPIResponse content)
    {
        // Notify callback
        Log.e(Msc.TAG, "Error Connecting to DAPI in Social Graph");
        mListener.onError(mErrorCode, message);
    }

}
