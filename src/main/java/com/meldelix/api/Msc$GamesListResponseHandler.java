/*
 * Turns a DAPI games-list response into Msc$MscGame objects for a social listener. The game
 * definitions sit one level down, under the "gdefs" key of the data object, and each entry there
 * is keyed by game ID. onSuccess validates the response, unwraps the definitions and converts
 * them. onError relays transport failures. Both methods report errors with the code fixed at
 * construction.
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

class Msc$GamesListResponseHandler implements ResponseListener<DAPIResponse>
{
    /**
     * Owning Msc instance
     */
    final Msc msc;

    /**
     * Listener to be called when the response has completed
     */
    private final SocialUtil.SocialResponseListener<List<Msc$MscGame>> mListener;
    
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
    public Msc$GamesListResponseHandler(Msc msc,
            SocialUtil.SocialResponseListener<List<Msc$MscGame>> listener, int errorCode)
    {
        this.msc = msc;
        mErrorCode = errorCode;
        mListener = new SocialUtil.SafeSocialResponseListener<List<Msc$MscGame>>(listener);
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers,
            DAPIResponse content)
    {
        // Verify response
        if ((content == null) || !content.isSuccess())
        {
            Log.e(Msc.TAG, "DAPI GamesList call request failed: "
                    + ((content == null) ? null : content.getMsg()));
            mListener
                    .onError(mErrorCode,
                            "GamesList request failed - content null or result is failure");
            return;
        }

        Log.d(Msc.TAG, "onsuccess, responseCode: " + responseCode);
        Log.d(Msc.TAG, "onsuccess, content: " + content);

        // Parse response data into games list
        JSONObject data = null;
        try
        {
            data = content.getDataJSONObject();
            // Unwraps the nested definitions. A missing "gdefs" key, or a value there that is not
            // an object, throws JSONException and fails the request. For data
            // {"gdefs":{"g1":{...}}}, the loop below sees the single key "g1".
            data = (data != null) ? data.getJSONObject("gdefs") : null;
        }
        catch (JSONException e)
        {
            Log.e(Msc.TAG, "Missing data element from DAPI response");
            mListener.onError(mErrorCode, "GamesList request failed");
            return;
        }
        
        Iterator<String> iterator = data.keys();

        // Null rather than empty when "gdefs" holds no entries, so the listener must treat null as
        // success with no games.
        List<Msc$MscGame> gamesList = null;
        int numberOfGames = data.length();
        
        if (numberOfGames > 0)
        {
            // The capacity equals the entry count, since each key adds at most one game.
            gamesList = new ArrayList<Msc$MscGame>(numberOfGames);
            
            while (iterator.hasNext())
            {
                try
                {
                	// The key is passed to Msc$MscGame as its ID, alongside the definition object.
                	String gameID = iterator.next();
                    JSONObject game = data.getJSONObject(gameID);
                    Msc$MscGame parsedGame = new Msc$MscGame(msc, gameID, game);
                    
                    gamesList.add(parsedGame);
                }
                catch (Exception e)
                {
                    // One definition that cannot be parsed abandons the games collected so far and
                    // reports "GamesList request failed" instead of a partial list.
                    Log.e(Msc.TAG, "Error building dapi response", e);
                    mListener.onError(mErrorCode, "GamesList request failed");
                    return;
                }
            }
        }

        // Notify callback
        mListener.onRequestComplete(gamesList);
    }

    /**
     * The error code argument is ignored in favour of mErrorCode, and the message is forwarded
     * unchanged.
     */
    @Override
    public void onError(int errorCode, String message, DAPIResponse content)
    {
        // Notify callback
        Log.e(Msc.TAG, "Error Connecting to DAPI in Social Graph");
        mListener.onError(mErrorCode, message);
    }

}
