/*
 * Turns the reply to a purchase-screening request into a ScreenPurchaseListener call. Success
 * passes the reply's reject flag, and failure passes ServerCommunicationError. Each outcome is
 * also tracked.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.ScreenPurchaseListener;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

import org.json.JSONObject;

/**
 * Passes the screening verdict to the listener; a missing "reject" field means the purchase is not
 * rejected.
 */
class EconomyManagerScreenIAPPurchaseListener implements RemoteRequestListener {
  final EconomyManager manager;
  final ScreenPurchaseListener listener;

  EconomyManagerScreenIAPPurchaseListener(EconomyManager manager, ScreenPurchaseListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  public void onSuccess(JSONObject response) {
    // Success is logged even when the verdict is a rejection.
    boolean rejectPurchase = response.optBoolean("reject", false);
    EconomyTrackHelper.LogScreenSuccess();
    this.listener.onSuccess(rejectPurchase);
  }

  public void onError(int statusCode, String message, JSONObject response) {
    // The status code is tracked as text, so 500 becomes "500". The listener gets only the
    // message.
    EconomyTrackHelper.LogScreenFailure(Integer.toString(statusCode));
    this.listener.onError(EconomyErrorCode.ServerCommunicationError, message);
  }
}
