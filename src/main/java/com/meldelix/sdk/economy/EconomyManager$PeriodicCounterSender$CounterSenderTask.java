/*
 * Timer task that pushes counters to the remote service while the periodic counter sender is
 * running. It syncs when the in-memory cache flags a timer sync or its counter collection already
 * holds entries. In that case it appends any ready-to-sync counters to the collection, serializes
 * the whole collection to JSON and passes it to RemoteService.storeCounters.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.Counter;
import com.meldelix.sdk.economy.remoteservice.RemoteService;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

 class EconomyManager$PeriodicCounterSender$CounterSenderTask
  extends TimerTask
{
  final EconomyManager$PeriodicCounterSender sender;
  
  EconomyManager$PeriodicCounterSender$CounterSenderTask(EconomyManager$PeriodicCounterSender sender)
  {
    this.sender = sender;
  }
  
  public void run()
  {
    // After stop() clears the flag, a run already queued on the timer thread does nothing.
    if (this.sender.mIsRunning.get())
    {
      EconomyLog.i(this.sender.LOG_TAG, "counter :: Sending task has started");
      boolean shouldSyncCountersOnTimer = LocalStorage.getInstance().getInMemoryCache().shouldSyncCountersOnTimer();
      boolean hasPendingCounters;
      if (!LocalStorage.getInstance().getInMemoryCache().getCountersCollection().isEmpty()) {
        hasPendingCounters = true;
      } else {
        hasPendingCounters = false;
      }
      EconomyLog.i(this.sender.LOG_TAG, "counter :: Are new counters present? (" + shouldSyncCountersOnTimer + ") and are pending counters present? (" + hasPendingCounters + ")");
      if ((shouldSyncCountersOnTimer) || (hasPendingCounters))
      {
        EconomyLog.i(this.sender.LOG_TAG, "counter :: We should sync with server");
        List<Counter> countersToSync = LocalStorage.getInstance().getInMemoryCache().getCountersToSync();
        if (!countersToSync.isEmpty())
        {
          EconomyLog.i(this.sender.LOG_TAG, "counter :: ready to sync queue is not empty");
          // The ready counters are merged before serializing, so the payload holds both the
          // pending counters and the newly ready ones.
          LocalStorage.getInstance().getInMemoryCache().getCountersCollection().addAll(countersToSync);
        }
        JSONObject jsonCounters = LocalStorage.getInstance().getInMemoryCache().getCountersCollection().toJson();
        // The same JSON object goes to the listener, so the listener gets exactly the payload that
        // was sent.
        RemoteService.getInstance().storeCounters(jsonCounters, new CounterSenderTaskStoreCountersListener(this, jsonCounters));
      }
    }
  }
}
