/*
 * A successful reply must carry a player object whose signatures check out. Local transactions are
 * replayed onto it before it is stored, and its zid is adopted if none is set. The
 * virtual_transaction object then becomes a TransactionRecord whose adjustments are parsed from
 * three optional arrays. Error replies are mapped by their error_reason field to one of two coupon
 * codes. Both paths pass catalog_version to the manager whenever a reply body exists.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.ApplyCouponListener;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.localstorage.PlayerData;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;
import com.meldelix.sdk.economy.util.EqualsUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the apply-coupon reply: it verifies and stores the player data, then builds a finished
 * TransactionRecord for the listener.
 */
class EconomyManagerApplyCouponListener implements RemoteRequestListener {
  final EconomyManager manager;
  final ApplyCouponListener listener;

  EconomyManagerApplyCouponListener(EconomyManager manager, ApplyCouponListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  public void onSuccess(JSONObject response) {
    try {
      // A missing player key throws before anything is stored.
      JSONObject playerJSON = response.getJSONObject("player");
      PlayerData player = LocalStorage.getInstance().parsePlayerData(playerJSON);

      // On a signature mismatch nothing is stored and the listener gets a communication error.
      if (LocalStorage.getInstance().checkPlayerDataSignatures(player)) {
        // Apply the locally completed transactions to the fetched player data
        EconomyTransactionManager.getInstance().applyLocalTransactions(player);

        // Stored before virtual_transaction is read, so a malformed virtual_transaction still
        // leaves the new player data stored while the listener hears an error.
        LocalStorage.getInstance().setPlayerData(player);
        if (EconomyConfiguration.sharedConfiguration().getZid() == null) {
          EconomyConfiguration.sharedConfiguration().setZid(player.getZid());
        }

        // getJSONObject throws when the key is absent, so a reply without "virtual_transaction"
        // goes to the catch block and does not skip it.
        JSONObject virtualTransactionJSON = response.getJSONObject("virtual_transaction");

        if (virtualTransactionJSON != null)
        {
          // getString throws when transaction_identifier, occurred_at or reason is missing, which
          // sends the reply to the catch block.
          String transactionId = virtualTransactionJSON.getString("transaction_identifier");
          // occurred_at is parsed by DateUtils as an ISO 8601 timestamp.
          Date occurredAt = DateUtils.dateFromISO8601(virtualTransactionJSON.getString("occurred_at"));
          String reason = virtualTransactionJSON.getString("reason");
          // The three adjustment arrays are read with optJSONArray, so each may be absent.
          List<AccountAdjustmentRecord> adjustments = Item.parseAdjustments(virtualTransactionJSON.optJSONArray("virtual_currency_adjustments"),
              virtualTransactionJSON.optJSONArray("good_adjustments"),
              virtualTransactionJSON.optJSONArray("good_adjustment_expiries"));
          // The record is built as already FINISHED, with no local checkpoint data.
          TransactionRecord transaction = new TransactionRecord(transactionId, occurredAt, TransactionRecord.Status.FINISHED,
              null, reason, -1, -1, null, null, false, null);
          // The parsed adjustments are attached to the record before the listener receives it.
          transaction.setAdjustments(adjustments);
          this.listener.onSuccess(transaction);
        }

        // The catalog version is passed on after the listener has been told of success.
        if (response != null)
          this.manager.handleCatalogVersion(response.optString("catalog_version"));
      } else {
        EconomyTrackHelper.logSignatureError("playerData");
        this.listener.onError(EconomyErrorCode.ServerCommunicationError, "could not verify data signature");
      }
    } catch (JSONException e) {
      // Parse failures are reported to the listener as a communication error.
      this.listener.onError(EconomyErrorCode.ServerCommunicationError, "could not parse response: " + e.getMessage());
    }
  }

  /**
   * statusCode is never consulted; only the body's error_reason decides which code the listener
   * gets.
   */
  public void onError(int statusCode, String message, JSONObject response)
  {
    if (this.listener != null) {
      String errorCode = null;
      // When a body exists, optString yields an empty string for a missing error_reason, which
      // also maps to InvalidCouponCodeError.
      if (response != null) {
        // When there is no response body the error code stays null and the error becomes
        // InvalidCouponCodeError.
        errorCode = response.optString("error_reason", "");
      }

      // Both a coupon already used by this player and a fully used-up coupon map to
      // AlreadyUsedCouponCodeError.
      if ((EqualsUtils.areEqual(errorCode, "COUPON_CODE_USED_BY_PLAYER")) || (EqualsUtils.areEqual(errorCode, "COUPON_CODE_USED_UP"))) {
        // Example: error_reason COUPON_CODE_USED_UP gives AlreadyUsedCouponCodeError, whatever the
        // HTTP status.
        this.listener.onError(EconomyErrorCode.AlreadyUsedCouponCodeError, message);
      } else {
        // Any other reason, including an empty one, gives InvalidCouponCodeError.
        this.listener.onError(EconomyErrorCode.InvalidCouponCodeError, message);
      }
    }

    // The catalog version is still handled on error, even when no listener is set.
    if (response != null)
      this.manager.handleCatalogVersion(response.optString("catalog_version"));
  }
}
