/*
 * Callback for one counter upload. It keeps the task, used for its sender's log tag, and the JSON
 * counters that were sent. On failure it writes that snapshot to local storage; on success it
 * clears the stored counters.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;
import com.meldelix.sdk.economy.util.EconomyLog;

import org.json.JSONObject;

class CounterSenderTaskStoreCountersListener
  implements RemoteRequestListener
{
  final EconomyManager$PeriodicCounterSender$CounterSenderTask task;
  final JSONObject jsonCounters;
  
  CounterSenderTaskStoreCountersListener(EconomyManager$PeriodicCounterSender$CounterSenderTask task, JSONObject jsonCounters)
  {
    this.task = task;
    this.jsonCounters = jsonCounters;
  }
  
  /**
   * errorCode and message only feed the log, and response is not read.
   */
  public void onError(int errorCode, String message, JSONObject response)
  {
    // On failure the counters are written to disk so they are not lost; the log text says the send
    // went "to disk" but the request went to the server.
    EconomyLog.i(this.task.sender.LOG_TAG, "counter :: failed to send counters to disk, saving them to disk with error " + errorCode + ": " + message);
    // Writes the exact JSON snapshot that was sent, not whatever the cache holds now.
    boolean saved = LocalStorage.getInstance().writeCountersToDisk(this.jsonCounters);
    // The save result is only logged; a failed save is not retried here.
    EconomyLog.i(this.task.sender.LOG_TAG, "counter :: Did file get saved? " + saved);
  }
  
  public void onSuccess(JSONObject response)
  {
    EconomyLog.i(this.task.sender.LOG_TAG, "counter :: successfully sent counters to server, deleting old counters if present (on disk and in-memory");
    // Clears both the stored and the in-memory counters only after the server has accepted them.
    LocalStorage.getInstance().clearCounters();
  }
}
