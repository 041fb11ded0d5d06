/*
 * A TimerTask that, when it fires, changes the ConnectionManager burst interval and restarts the
 * burst timer. It then removes its Timer from MSCManager.mTimers.
 */
package com.meldelix.sdk.msc;

import com.meldelix.core.net.ConnectionManager;
import com.meldelix.sdk.msc.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer task that sets the connection burst interval to two minutes and then drops its
 * own timer from the shared list.
 */
final class MSCManagerBurstIntervalResetTask extends TimerTask {
   /**
    * The Timer removed from MSCManager.mTimers once this task has run.
    */
   final Timer timer;

   MSCManagerBurstIntervalResetTask(Timer timer) {
      this.timer = timer;
   }

   public void run() {
      ConnectionManager.INSTANCE.setBurstTimer(120000L);
      ConnectionManager.INSTANCE.restartBurstTimer();
      Log.d("MSCManager", "Set ConnectionManager.BURST_INTERVAL to 120000");
      // mTimers is shared across threads, so removal holds its lock.
      synchronized(MSCManager.mTimers) {
         MSCManager.mTimers.remove(this.timer);
      }
   }
}
