package com.meldelix.sdk.msc.api.services;

import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used store and query for network id to player id mappings. Deal with notion of player ids into games that use network
 * identities to identify users.
 * 
 * 
 */
public class PlayerId extends UserService {

   // Private members
   static final String LOG_TAG = PlayerId.class.getSimpleName();

   // Method names
   private static final String METHOD_PLAYER_ID_NETWORKIDS = "playerId.getNetworkIds";
   /**
    * This name uses a lower-case "playerid", unlike the camel-case "playerId" in the network-ids
    * method name.
    */
   private static final String METHOD_PLAYER_ID_GET = "playerid.get";
   private static final String METHOD_PLAYER_ID_ASSIGN = "playerid.assign";
   private static final String METHOD_PLAYER_ID_REMOVE = "playerid.remove";

   // Field names
   private static final String PLAYER_IDS_NAME = "playerIds";
   private static final String NETWORK_IDS_NAME = "networkIds";
   private static final String APP_IDS_NAME = "appIds";
   private static final String VALID_SNIDS_NAME = "validNetworkSnids";
   private static final String PLAYER_ID_NAME = "playerId";
   private static final String NETWORK_ID_NAME = "networkId";
   private static final String ZID_NAME = "zid";
   private static final String SNID_NAME = "snId";
   private static final String LIST_NAME = "list";

   /**
    * Gets Network IDs for an array of player IDs in an async way.
    * 
    * @param playerIds. (Type:ArrayList&lt;String&gt;) (Required). Array of player IDs whose Network IDs are fetched.
    * @param listener. (Type:MscResponseListener&lt;List&lt;PlayerNetworkIds&gt;&gt;) (Required). The async call back
    *           handler which handles the response of the API call.
    * @return The <code>com.meldelix.sdk.msc.api.MscApiCall</code> represented by this method so that the returned
    *         <code>MscApiCall</code> object can be archived and used or cancelled if needed.
    */
   public static MscApiCall getPlayerNetworkId(ArrayList<String> playerIds,
            final MscResponseListener<List<PlayerNetworkIds>> listener) {

      // The builder returns null if parameter assembly hits a JSONException; the listener is then
      // never called.
      MscApiCall call = constructGetPlayerNetworkId(playerIds, listener);

      if (call != null) {
         call.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> jsonResponse) {
               // The parse method returns an empty list on malformed JSON.
               MscTaskResult<List<PlayerNetworkIds>> result = parseGetPlayerNetworkIdResponse(jsonResponse);

               if (result.getError() == null) {
                  listener.onSuccess(result);
               } else {
                  listener.onError(result.getError());
               }
            }

            @Override
            public void onError(MscMeldelixError error) {
               listener.onError(error);
            }
         });
      }

      // May be null when the request could not be built, so callers must check before keeping or
      // cancelling it.
      return call;
   }

   /**
    * Gets a player ID that corresponds to the given network ID.
    * 
    * @param networkIds. (Type:ArrayList&lt;String&gt;) (Required). List of networkIds.
    * @param appIds. (Type:ArrayList&lt;String&gt;) (Required). List of Application Ids.(Eg.:&nbsp;cg,&nbsp;sga)
    * @param validSnids. (Type:ArrayList&lt;String&gt;) (Required). List of network snids.(Eg.:&nbsp;st0,&nbsp;st4)
    * @param listener. (Type:MscResponseListener&lt;String&gt;) (Required). The async call back handler which handles
    *           the response of the API call.
    * @return The <code>com.meldelix.sdk.msc.api.MscApiCall</code> represented by this method so that the returned
    *         <code>MscApiCall</code> object can be archived and used or cancelled if needed.
    */
   public static MscApiCall getPlayerId(ArrayList<String> networkIds, ArrayList<String> appIds,
            ArrayList<String> validSnids, final MscResponseListener<String> listener) {

      // Any null list is left out of the request instead of being sent as empty.
      MscApiCall call = constructGetPlayerId(networkIds, appIds, validSnids, listener);

      if (call != null) {
         call.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> jsonResponse) {

               // The parser is built with null as its default value.
               StringResponseParser parser = new StringResponseParser(null);

               MscTaskResult<String> result = parser.getResult(LOG_TAG, METHOD_PLAYER_ID_GET, jsonResponse);

               if (result.getError() == null) {
                  listener.onSuccess(result);
               } else {
                  listener.onError(result.getError());
               }
            }

            @Override
            public void onError(MscMeldelixError error) {
               listener.onError(error);
            }
         });
      }

      return call;
   }

   /**
    * Assigns the current logged in player an ID based on the network ID. If there's already a mapping, the request will
    * be denied.
    * 
    * @param networkId. (Type:String) (Required). NetworkIds.
    * @param playerId. (Type:String) (Required). It is a Game developer assigned player ID or UUID(Eg.:&nbsp;facebook_user_id_xyz)
    * @param listener. (Type:MscResponseListener&lt;Boolean&gt;) (Required). The async call back handler which handles
    *           the response of the API call.
    * @return The <code>com.meldelix.sdk.msc.api.MscApiCall</code> represented by this method so that the returned
    *         <code>MscApiCall</code> object can be archived and used or cancelled if needed.
    */
   public static MscApiCall assignPlayerId(String networkId, String playerId,
            final MscResponseListener<Boolean> listener) {

      // Both values are put into the request even when null; JSONObject.put with null removes the
      // key, so the key is simply left out.
      MscApiCall call = constructAssignPlayerId(networkId, playerId, listener);

      if (call != null) {
         call.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> jsonResponse) {

               // null is passed as the default value, unlike the false default used by
               // Leaderboard.
               BooleanResponseParser parser = new BooleanResponseParser(null);

               MscTaskResult<Boolean> result = parser.getResult(LOG_TAG, METHOD_PLAYER_ID_ASSIGN, jsonResponse);

               if (result.getError() == null) {
                  listener.onSuccess(result);
               } else {
                  listener.onError(result.getError());
               }
            }

            @Override
            public void onError(MscMeldelixError error) {
               listener.onError(error);
            }
         });
      }

      return call;
   }

   /**
    * Removes the player ID and all associated mappings to network IDs.
    * 
    * @param listener. (Type:MscResponseListener&lt;Boolean&gt;) (Required). The async call back handler which handles
    *           the response of the API call.
    * @return The <code>com.meldelix.sdk.msc.api.MscApiCall</code> represented by this method so that the returned
    *         <code>MscApiCall</code> object can be archived and used or cancelled if needed.
    */
   public static MscApiCall removePlayerId(String playerId, final MscResponseListener<Boolean> listener) {

      // A null call means nothing was sent and no callback will follow.
      MscApiCall call = constructRemovePlayerId(playerId, listener);

      if (call != null) {
         call.execute(new MscResponseListener<JSONObject>() {
            @Override
            public void onSuccess(MscTaskResult<JSONObject> jsonResponse) {

               BooleanResponseParser parser = new BooleanResponseParser(null);

               MscTaskResult<Boolean> result = parser.getResult(LOG_TAG, METHOD_PLAYER_ID_REMOVE, jsonResponse);

               if (result.getError() == null) {
                  listener.onSuccess(result);
               } else {
                  listener.onError(result.getError());
               }
            }

            @Override
            public void onError(MscMeldelixError error) {
               listener.onError(error);
            }
         });
      }

      return call;
   }

   /*********************************
    * Private methods for API calls.
    *********************************/

   private static MscApiCall constructGetPlayerNetworkId(ArrayList<String> playerIds,
            MscResponseListener<List<PlayerNetworkIds>> listener) {

      // playerIds must not be null; its iterator is taken without a check and would throw
      // NullPointerException.
      JSONObject jsonParameters = new JSONObject();
      MscApiCall call = null;

      MscSession session = getUserSession();

      // Each id is wrapped as {"playerId": id}, so ["a","b"] becomes
      // [{"playerId":"a"},{"playerId":"b"}].
      JSONArray playerIdsArray = new JSONArray();
      try {
         Iterator<String> iter = playerIds.iterator();

         while (iter.hasNext()) {
            JSONObject playerIdObj = new JSONObject();
            playerIdObj.put(PLAYER_ID_NAME, iter.next());

            playerIdsArray.put(playerIdObj);
         }

         jsonParameters.put(PLAYER_IDS_NAME, playerIdsArray);

         // Built only after all ids are added; a JSONException leaves call null.
         call = new MscApiCall(METHOD_PLAYER_ID_NETWORKIDS, jsonParameters, session);

      } catch (JSONException ex) {
         Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_PLAYER_ID_NETWORKIDS + "' call: "
                  + ex.toString());
      }

      return call;
   }

   /**
    * The listener parameter is unused while building; it only matches the public method's
    * signature.
    */
   private static MscApiCall constructGetPlayerId(ArrayList<String> networkIds, ArrayList<String> appIds,
            ArrayList<String> validSnids, MscResponseListener<String> listener) {

      JSONObject jsonParameters = new JSONObject();
      MscApiCall call = null;

      MscSession session = getUserSession();

      try {
         if (networkIds != null) {
            // Each list is copied into a JSONArray as a whole, with no wrapping objects, unlike
            // getPlayerNetworkId.
            jsonParameters.put(NETWORK_IDS_NAME, new JSONArray(networkIds));
         }

         if (appIds != null) {
            jsonParameters.put(APP_IDS_NAME, new JSONArray(appIds));
         }

         if ((validSnids != null)) {
            jsonParameters.put(VALID_SNIDS_NAME, new JSONArray(validSnids));
         }

         // Created even when every list was null, which sends an empty parameter object.
         call = new MscApiCall(METHOD_PLAYER_ID_GET, jsonParameters, session);

      } catch (JSONException ex) {
         Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_PLAYER_ID_GET + "' call: "
                  + ex.toString());
      }

      return call;
   }

   private static MscApiCall constructAssignPlayerId(String networkId, String playerId,
            MscResponseListener<Boolean> listener) {
      JSONObject jsonParameters = new JSONObject();
      MscApiCall call = null;

      MscSession session = getUserSession();

      try {
         jsonParameters.put(NETWORK_ID_NAME, networkId);
         jsonParameters.put(PLAYER_ID_NAME, playerId);

         // The network id and player id are sent as they are, with no check for empty values.
         call = new MscApiCall(METHOD_PLAYER_ID_ASSIGN, jsonParameters, session);

      } catch (JSONException ex) {
         Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_PLAYER_ID_ASSIGN + "' call: "
                  + ex.toString());
      }

      return call;
   }

   private static MscApiCall constructRemovePlayerId(String playerId, MscResponseListener<Boolean> listener) {
      JSONObject jsonParameters = new JSONObject();
      MscApiCall call = null;

      MscSession session = getUserSession();

      try {
         // The player id is the only parameter; the session identifies the caller.
         jsonParameters.put(PLAYER_ID_NAME, playerId);

         call = new MscApiCall(METHOD_PLAYER_ID_REMOVE, jsonParameters, session);

      } catch (JSONException ex) {
         Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_PLAYER_ID_REMOVE + "' call: "
                  + ex.toString());
      }

      return call;
   }

   /**
    * Returns an empty list on any JSONException, discarding entries already parsed; a missing "list" gives
    * an empty list carrying the response's error.
    */
   static MscTaskResult<List<PlayerNetworkIds>> parseGetPlayerNetworkIdResponse(MscTaskResult<JSONObject> jsonResponse) {
      Log.d(LOG_TAG, "onsuccess, response: " + jsonResponse);

      List<PlayerNetworkIds> list;
      try {
         // optJSONArray gives null for a missing or non-array "list", which is treated as zero
         // entries.
         JSONArray responseList = jsonResponse.getResult().optJSONArray(LIST_NAME);

         final int listLength = (responseList == null ? 0 : responseList.length());

         list = new ArrayList<PlayerNetworkIds>(listLength);

         for (int i = 0; i < listLength; ++i) {
            final JSONObject playerNetworkObj = responseList.getJSONObject(i);
            // playerId is required for each entry, but networkIds may be absent, giving an empty
            // mapping.
            final String playerId = playerNetworkObj.getString(PLAYER_ID_NAME);

            final PlayerNetworkIds tempPlayerNetwork = new PlayerNetworkIds();

            final JSONArray networkIdsList = playerNetworkObj.optJSONArray(NETWORK_IDS_NAME);

            final int networkIdsLength = (networkIdsList == null ? 0 : networkIdsList.length());

            for (int j = 0; j < networkIdsLength; ++j) {
               final JSONObject networkObj = networkIdsList.getJSONObject(j);

               String snId = networkObj.getString(SNID_NAME);
               String zid = networkObj.getString(ZID_NAME);

               // A repeated snId overwrites the earlier zid, so only the last pairing for each
               // network is kept.
               tempPlayerNetwork.add(snId, zid);

            }

            tempPlayerNetwork.setPlayerId(playerId);

            list.add(tempPlayerNetwork);
         }
      } catch (JSONException ex) {
         Log.e(LOG_TAG, "Cant get string value from response");
         return new MscTaskResult<List<PlayerNetworkIds>>(new ArrayList<PlayerNetworkIds>(), jsonResponse.getError());
      }

      // The transport error from the raw response is passed through with the parsed list.
      return new MscTaskResult<List<PlayerNetworkIds>>(list, jsonResponse.getError());

   }

}
