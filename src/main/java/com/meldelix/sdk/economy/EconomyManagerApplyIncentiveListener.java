/*
 * Turns the server's reply to an incentive request into a GenericRequestListener result. Success
 * requires a player object whose signatures check out; local transactions are replayed onto it,
 * the data is stored, and the listener then hears success. JSON problems become ParseError, a
 * failed signature becomes ServerCommunicationError, and error replies are mapped by status code
 * alone.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.localstorage.PlayerData;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the apply-incentive reply by checking the player data signatures before storing the
 * player data.
 */
class EconomyManagerApplyIncentiveListener implements RemoteRequestListener {
  final EconomyManager manager;
  final GenericRequestListener listener;

  EconomyManagerApplyIncentiveListener(EconomyManager manager, GenericRequestListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  public void onSuccess(JSONObject response) {
    try {
      // A missing player key throws, so the listener gets ParseError and nothing is stored.
      JSONObject playerJSON = response.getJSONObject("player");
      PlayerData player = LocalStorage.getInstance().parsePlayerData(playerJSON);

      // Unverified player data is never stored and local transactions are not applied to it.
      if (LocalStorage.getInstance().checkPlayerDataSignatures(player)) {
        // Apply the locally completed transactions to the fetched player data
        EconomyTransactionManager.getInstance().applyLocalTransactions(player);

        // Stored only after applyLocalTransactions has run on it, so the stored copy already
        // carries the local changes.
        LocalStorage.getInstance().setPlayerData(player);
        // The player's zid is adopted only when none is configured yet; an existing zid is never
        // overwritten.
        if (EconomyConfiguration.sharedConfiguration().getZid() == null) {
          EconomyConfiguration.sharedConfiguration().setZid(player.getZid());
        }

        // Success is reported last, after the player data and zid are set, so the listener sees
        // the updated state.
        this.listener.onSuccess();
      } else {
        EconomyTrackHelper.logSignatureError("playerData");
        this.listener.onError(EconomyErrorCode.ServerCommunicationError, "could not verify data signature");
      }
    } catch (JSONException e) {
      EconomyLog.e(EconomyManager.LOG_TAG, "Error applying incentive: " + e.getLocalizedMessage(), e);
      // The exception text goes only to the log; the listener receives a fixed message.
      this.listener.onError(EconomyErrorCode.ParseError, "Could not apply the given incentive to the current user");
    }
  }

  public void onError(int statusCode, String message, JSONObject response) {
    // Status 428 and 422 are reported as ApplyIncentiveError; every other status is reported as a
    // communication error.
    if ((statusCode == 428) || (statusCode == 422)) {
      // Example: a 422 reply yields ApplyIncentiveError with the server's message, while a 500
      // yields ServerCommunicationError.
      this.listener.onError(EconomyErrorCode.ApplyIncentiveError, message);
    } else
      this.listener.onError(EconomyErrorCode.ServerCommunicationError, message);
  }
}
