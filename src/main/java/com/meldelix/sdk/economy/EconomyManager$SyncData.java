/*
 * Both listener callbacks pass the same fullSync flag and start time to checkSyncTimeout. Success
 * passes true and error passes false.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;

import java.util.Date;
import java.util.TimerTask;

/**
 * One tick of the player sync timer: a full sync (startup data) once the full sync threshold has
 * passed since the last one, otherwise a fetch of the player details. The outcome goes to
 * checkSyncTimeout.
 */
class EconomyManager$SyncData
  extends TimerTask
{
  final EconomyManager manager;

  EconomyManager$SyncData(EconomyManager manager)
  {
    this.manager = manager;
  }

  public void run()
  {
    // Captured once and final, so both callbacks report when the tick began, not when the reply
    // arrived.
    final Date now = new Date();
    // A threshold of zero or less disables full syncs. Example: with a threshold of 3600000 ms, a
    // last full run 4000000 ms ago gives a full sync, and one 1000000 ms ago gives a
    // player-details fetch.
    final boolean fullSync = this.manager.mFullSyncThreshold > 0
        && now.getTime() - this.manager.mFullSyncLastRun.getTime() >= this.manager.mFullSyncThreshold;

    GenericRequestListener listener = new GenericRequestListener()
    {
      public void onSuccess()
      {
        EconomyManager$SyncData.this.manager.checkSyncTimeout(true, fullSync, now);
      }

      public void onError(EconomyErrorCode code, String message)
      {
        EconomyManager$SyncData.this.manager.checkSyncTimeout(false, fullSync, now);
      }
    };

    if (fullSync) {
      this.manager.fetchStartupData(listener);
    } else {
      this.manager.fetchPlayerDetails(listener);
    }
  }
}
