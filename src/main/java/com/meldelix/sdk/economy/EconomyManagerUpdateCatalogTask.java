/*
 * Runnable that starts a catalog fetch on the shared manager. Its anonymous listener only writes
 * the outcome to the log.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.util.EconomyLog;

/**
 * Refreshes the catalog in the background; the result is only logged and is not reported to
 * anyone.
 */
class EconomyManagerUpdateCatalogTask implements Runnable {
  final EconomyManager manager;

  EconomyManagerUpdateCatalogTask(EconomyManager manager) {
    this.manager = manager;
  }

  public void run() {
    // This uses the shared manager, not the stored one.
    EconomyManager.getSharedManager().fetchCatalog(new GenericRequestListener() {
      public void onSuccess() {
        EconomyLog.i(EconomyManager.LOG_TAG, "Update catalog succeeded.");
      }

      public void onError(EconomyErrorCode code, String message) {
        // Failures are logged at info level, and no retry is scheduled here.
        EconomyLog.i(EconomyManager.LOG_TAG, "Update catalog failed: " + message);
      }
    });
  }
}
