package com.meldelix.sdk.msc.api.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains PlayerId -> (NetworkId, Zid) mapping.
 * 
 * This comes back from the server
 * 
 * {
 * 
 * "playerId": "player-id1",
 * 
 * "networkIds": [ { "snId": "st0", "zid": "..." }, { "snId": "gp", "zid": "..." }], "status": 1 }
 * 
 * 
 * 
 */

public class PlayerNetworkIds {
   /**
    * Stays null until setPlayerId is called; the parser sets it after all network pairs are added.
    */
   private String mPlayerId;
   
   /**
    * Keyed by network id, so each network maps to exactly one zid and a later add for the same
    * network replaces the earlier one.
    */
   private final Map<String, String> mPlayerNetwork = new HashMap<String, String>();

   /**
    * Use this method to add the networkId to zid mapping objects.
    * 
    * @param networkId
    * @param zid
    */
   public void add(String networkId, String zid) {
      mPlayerNetwork.put(networkId, zid);
   }

   /**
    * Returns a map of networkId -> zid mapping.
    * @return Returns a Map of "networkId" to "zid" mapping
    */
   public Map<String, String> getPlayerNetwork() {
      // The live internal map is returned, so changes made by a caller change this object.
      return mPlayerNetwork;
   }

   /**
    * Returns the player id that's passed in to server during call for playerId.getNetworkIds
    * This is the same playerid that is passed in to server
    */
   public String getPlayerId() {
      return mPlayerId;
   }

   /**
    * player Id of the user. (This is same playerid that is sent to the server)
    * @param playerId
    */
   public void setPlayerId(String playerId) {
      // No check is made here, so the id may be null.
      this.mPlayerId = playerId;
   }
}
