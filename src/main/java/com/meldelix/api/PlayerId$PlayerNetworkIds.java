/*
 * Holds one player's id and a map of network ids; the network-id response handler creates one per
 * reply entry, fills the map through add and then calls setPlayerId.
 */
package com.meldelix.api;

import java.util.HashMap;
import java.util.Map;

public class PlayerId$PlayerNetworkIds {
    public String mPlayerId;
    public Map<String, String> mPlayerNetwork;

    final PlayerId owner;
    public PlayerId$PlayerNetworkIds(PlayerId owner) {
        this.owner = owner;
        mPlayerNetwork = new HashMap<>();
    }

    public void add(String netId,String networkId) {
        // A repeated netId replaces the value stored before it.
        mPlayerNetwork.put(netId, networkId);
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public void setPlayerId(String mPlayerId) {
        this.mPlayerId = mPlayerId;
    }
}
