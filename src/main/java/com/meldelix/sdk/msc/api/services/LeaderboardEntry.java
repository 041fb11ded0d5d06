package com.meldelix.sdk.msc.api.services;

/**
 * Contains leaderboard entry information returned in JSON data from 'leaderboard.getList' call.
 */
public class LeaderboardEntry {
   /**
    * The zid, score and timestamp are stored exactly as parsed from getList, with no validation.
    */
   private String mZid;
   private long mValue;
   private long mTs;

   public LeaderboardEntry(String zid, long value, long ts) {
      mZid = zid;
      mValue = value;
      mTs = ts;
   }

   /**
    * Gets player's Meldelix Id.
    */
   public String getZid() {
      return mZid;
   }

   /**
    * Gets player's current score on the specified leaderboard
    */
   public long getValue() {
      return mValue;
   }

   /**
    * Returns timestamp of when player's entry was updated or created on the leaderboard
    */
   public long getTs() {
      return mTs;
   }

}
