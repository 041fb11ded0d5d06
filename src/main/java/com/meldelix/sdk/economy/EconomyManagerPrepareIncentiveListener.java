/*
 * Adapter between the remote prepare-incentive request and a GenericRequestListener. The reply's
 * prepared flag chooses between onSuccess and onError.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;

import org.json.JSONObject;

/**
 * Maps the prepare-incentive reply onto a listener; every failure is reported as
 * PrepareIncentiveError.
 */
class EconomyManagerPrepareIncentiveListener implements RemoteRequestListener {
  final EconomyManager manager;
  final GenericRequestListener listener;

  EconomyManagerPrepareIncentiveListener(EconomyManager manager, GenericRequestListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  public void onSuccess(JSONObject response) {
    // A missing "prepared" field counts as false, so a reply without it is treated as a rejected
    // prepare.
    boolean accepted = response.optBoolean("prepared", false);
    // Only a true value succeeds. Both false and an absent field reach onError with a fixed
    // message.
    if (accepted) {
      this.listener.onSuccess();
    } else
      this.listener.onError(EconomyErrorCode.PrepareIncentiveError, "Could not prepare the given incentive to the current user");
  }

  public void onError(int statusCode, String message, JSONObject response)
  {
    // The server's status code and JSON body are dropped, and only its message reaches the
    // listener.
    this.listener.onError(EconomyErrorCode.PrepareIncentiveError, message);
  }
}
