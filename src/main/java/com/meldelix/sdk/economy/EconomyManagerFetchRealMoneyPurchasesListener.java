/*
 * Callback for the remote purchase fetch. It reads player.transactions from the reply and turns
 * each entry into a RealMoneyPurchase through LocalStorage.parseRealMoneyPurchase. It then hands
 * the whole list to the owning task's listener.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translate the JSON array of purchase data into a List of RealMoneyPurchase objects. If parsing fails, call the error
 * callback on the listener.  If it succeeded, call the success callback on the listener with the parsed list of
 * purchases.  If fetching the purchases failed, call the error callback on the listener.
 */
class EconomyManagerFetchRealMoneyPurchasesListener implements RemoteRequestListener {
	final EconomyManagerFetchRealMoneyPurchaseHistoryTask owner;

	EconomyManagerFetchRealMoneyPurchasesListener(EconomyManagerFetchRealMoneyPurchaseHistoryTask owner) {
		this.owner = owner;
	}

	public void onError(int errorCode, String errorMessage, JSONObject json) {
		// The server's numeric code and JSON body are dropped, so the caller only sees
		// ServerCommunicationError and the message.
		this.owner.listener.onError(EconomyErrorCode.ServerCommunicationError, errorMessage);
	}

	public void onSuccess(JSONObject json) {
		try {
			JSONArray purchaseArray = json.getJSONObject("player").getJSONArray("transactions");
			// A missing player object or transactions array throws JSONException and ends in
			// ParseError. An empty array gives an empty list to onSuccess.
			List<RealMoneyPurchase> purchasedItems = new ArrayList<>(purchaseArray.length());

			for(int i = 0; i < purchaseArray.length(); ++i) {
				JSONObject purchaseRecord = purchaseArray.getJSONObject(i);
				RealMoneyPurchase item = LocalStorage.parseRealMoneyPurchase(purchaseRecord);
				purchasedItems.add(item);
			}

			this.owner.listener.onSuccess(purchasedItems);
		} catch(JSONException e) {
			// One unreadable record ends the whole parse, so no partial list is ever delivered.
			this.owner.listener.onError(EconomyErrorCode.ParseError, e.getMessage());
		}

	}
}
