/*
 * Holds one leaderboard's sort order and period settings, built by Leaderboard.assembleConfig from
 * a 'leaderboard.getConfig' response and stored under the leaderboard's name by its config parser.
 * The constructor replaces null units with INFINITE.
 */
package com.meldelix.sdk.msc.api.services;

import android.util.Log;

/**
 * Class to hold information returned in JSON object with response data from 'leaderboard.getConfig' call.
 */
public class LeaderboardConfig {

   private static final String LOG_TAG = "LeaderboardConfig";

   private boolean mIsSortedDescending = true;
   private PeriodUnits mPeriodUnits = PeriodUnits.INFINITE;
   private int mPeriod = 1;
   private int mPeriodCount = 1;
   private long mPeriodStart = 0;

   public LeaderboardConfig(boolean isSortedDescending, PeriodUnits units, int tzPeriod,
            int periodCount, long periodStart) {

      // assembleConfig gets units through valueOf, which throws on an unknown name, so null only
      // comes from other callers.
      if (units == null) {
         units = PeriodUnits.INFINITE;
         Meldelix.log(Log.WARN, LOG_TAG, "Supplied period units invalid, defaulted to 'INFINITE'");
      }

      mIsSortedDescending = isSortedDescending;
      mPeriodUnits = units;
      mPeriod = tzPeriod;
      mPeriodCount = periodCount;
      mPeriodStart = periodStart;
   }

   public boolean isSortedDescending() {
      return mIsSortedDescending;
   }

   public PeriodUnits getPeriodUnits() {
      return mPeriodUnits;
   }

   public int getPeriod() {
      return mPeriod;
   }

   public int getPeriodCount() {
      return mPeriodCount;
   }

   public long getPeriodStart() {
      return mPeriodStart;
   }

   /**
    * Used to provide type safety to specify unit type for leaderboard period.
    */
   public enum PeriodUnits {
       /**
        * assembleConfig upper-cases the server's "periodUnits" string before matching, so "weeks"
        * becomes WEEKS.
        */
       DAYS, WEEKS, MONTHS, INFINITE
   }

}
