/*
 * GenericRequestListener used for a startup retry. It resets the manager's mFetchingStartupData
 * flag on both outcomes, so a retry never leaves the flag set, and then forwards to the wrapped
 * listener.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.util.EconomyLog;

/**
 * Wraps a startup retry so the fetching-startup flag is cleared on both outcomes before the
 * optional listener runs.
 */
class EconomyManagerRetryStartupListener implements GenericRequestListener {
  final EconomyManager manager;
  /**
   * May be null, in which case both callbacks only reset the flag.
   */
  final GenericRequestListener listener;

  EconomyManagerRetryStartupListener(EconomyManager manager, GenericRequestListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  public void onSuccess() {
    // The flag is cleared before calling back, so the listener can start another fetch.
    this.manager.mFetchingStartupData.getAndSet(false);
    if (this.listener != null) {
      this.listener.onSuccess();
    }
  }

  public void onError(EconomyErrorCode code, String message) {
    EconomyLog.w(EconomyManager.LOG_TAG, "Retry startup failed");

    // A failed retry also clears the flag, so the next attempt is not blocked.
    this.manager.mFetchingStartupData.getAndSet(false);
    if (this.listener != null) {
      this.listener.onError(code, message);
    }
  }
}
