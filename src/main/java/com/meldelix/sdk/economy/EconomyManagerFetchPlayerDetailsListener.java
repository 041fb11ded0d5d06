/*
 * Once the signatures check out, every later step runs whether or not the data was stored. The zid
 * is set if none is configured, player messages are updated, success is logged, the listener is
 * told and catalog_version is passed on. Only a signature failure or a JSON error skips these
 * steps, and each of those sends the listener an error instead.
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
 * For a successful callback, verifies the signatures of the player data returned by the server, applies local
 * transactions to it and sets the result as the current player data, unless transactions are outstanding.
 * On error, passes the information along to the given listener.
 */
class EconomyManagerFetchPlayerDetailsListener implements RemoteRequestListener {
	final EconomyManager economyManager;
	final GenericRequestListener listener;

	EconomyManagerFetchPlayerDetailsListener(EconomyManager manager, GenericRequestListener listener) {
		this.economyManager = manager;
		this.listener = listener;
	}

	public void onSuccess(JSONObject json) {
		try {
			// A missing player key throws into the catch, which gives ParseError and a logged
			// parse error.
			JSONObject player = json.getJSONObject("player");
			PlayerData data = LocalStorage.getInstance().parsePlayerData(player);
			if(!LocalStorage.getInstance().checkPlayerDataSignatures(data)) {
				EconomyTrackHelper.logSignatureError("playerData");
				this.listener.onError(EconomyErrorCode.ServerCommunicationError, "could not verify data signature");
			} else {
				// With outstanding transactions, the fetched data is not stored at all; only its
				// zid is kept, through setServerZid.
				boolean hasTransactions = EconomyTransactionManager.getInstance().hasTransactions();
				if(!hasTransactions) {
					// Local transactions are replayed onto the fetched data before it replaces the
					// stored copy.
					EconomyTransactionManager.getInstance().applyLocalTransactions(data);
					LocalStorage.getInstance().setPlayerData(data);
				} else {
					EconomyLog.i(EconomyManager.LOG_TAG, "Skipping set player data because of outstanding transactions.");
					LocalStorage.getInstance().setServerZid(data.getZid());
				}

				EconomyConfiguration sdk = EconomyConfiguration.sharedConfiguration();
				String zid = sdk.getZid();
				// Adopted only when no zid is configured; in the skip branch, this still takes the
				// zid from the fetched data.
				if(zid == null) {
					EconomyConfiguration ec = EconomyConfiguration.sharedConfiguration();
					String newZid = data.getZid();
					ec.setZid(newZid);
				}

				// Messages come from the raw player JSON rather than the parsed PlayerData, and
				// they are updated in both branches.
				LocalStorage.getInstance().updatePlayerMessages(player);
				EconomyTrackHelper.logPlayerDetailsFetchSuccess();
				this.listener.onSuccess();
				if(json != null) {
					this.economyManager.handleCatalogVersion(json.optString("catalog_version"));
				}
			}
		} catch(JSONException e) {
			EconomyTrackHelper.logParseError("player");
			EconomyLog.e(EconomyManager.LOG_TAG, "Could not parse account json properly", e);
			this.listener.onError(EconomyErrorCode.ParseError, e.getLocalizedMessage());
		}

	}

	public void onError(int errorCode, String errorMessage, JSONObject json) {
		// Example: a 503 is tracked as "503" and reported to the listener as
		// ServerCommunicationError.
		EconomyTrackHelper.logPlayerDetailsFetchFailure(Integer.toString(errorCode));
		this.listener.onError(EconomyErrorCode.ServerCommunicationError, errorMessage);
		// An error body can still carry catalog_version, which is passed on after the listener has
		// been told.
		if(json != null) {
			this.economyManager.handleCatalogVersion(json.optString("catalog_version"));
		}
	}
}
