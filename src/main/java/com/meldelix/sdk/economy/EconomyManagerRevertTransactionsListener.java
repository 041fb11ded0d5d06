/*
 * Handles the server reply to a checkpoint revert. On success it reads the new track number from
 * the player object and writes it to local storage. It then stamps that track onto the incurred
 * transactions for the given checkpoint, both in the transaction manager and in storage, reports
 * success and commits those transactions. On failure it looks for the INVALID_TRACK_CHECKPOINT
 * code in the error body, which also wipes all local data.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;
import com.meldelix.sdk.economy.util.EqualsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When we get the revert checkpoint result from the server, sets the track value to be the one returned by the server,
 * notifies the listener of success and commits the incurred transactions.  If the server call failed, attempt to parse
 * the error output to determine if the error was that the supplied checkpoint was invalid and, if so, clear all local
 * data.
 */
class EconomyManagerRevertTransactionsListener implements RemoteRequestListener {
	final EconomyManager economyManager;
	final GenericRequestListener listener;
	/**
	 * Checkpoint whose incurred transactions receive the new track and are then committed.
	 */
	final int currentCheckpoint;

	EconomyManagerRevertTransactionsListener(EconomyManager manager, GenericRequestListener listener, int currentCheckpoint) {
		this.economyManager = manager;
		this.listener = listener;
		this.currentCheckpoint = currentCheckpoint;
	}

	public void onError(int errorCode, String errorMessage, JSONObject json) {
		if(this.listener != null) {
			String errorCodeStr;
			if(json != null) {
				String key = "code";
				String defaultValue = "";
				// A body without a code gives an empty string, which matches no known code.
				errorCodeStr = json.optString(key, defaultValue);
			} else {
				// With no JSON body the code is null.
				errorCodeStr = null;
			}

			if(EqualsUtils.areEqual(errorCodeStr, "INVALID_TRACK_CHECKPOINT")) {
				// Local data is cleared before the listener hears of the failure.
				this.economyManager.clearAllData();
				this.listener.onError(EconomyErrorCode.InvalidRevertCheckpointError, errorMessage);
			} else {
				this.listener.onError(EconomyErrorCode.ServerCommunicationError, errorMessage);
			}
		}

	}

	public void onSuccess(JSONObject json) {
		try {
			if(!json.has("player")) {
				this.listener.onError(EconomyErrorCode.ParseError, "No player data in response");
			} else {
				// The new track is written before onSuccess, and the commit of the incurred
				// transactions runs after it.
				int newTrack = json.getJSONObject("player").getInt("track");
				LocalStorage.getInstance().setTrack(newTrack);
				// The manager's in-memory transactions and the stored records are both given the
				// track, so the two copies agree.
				EconomyTransactionManager.getInstance().updateIncurredTransactionsTrack(newTrack, this.currentCheckpoint);
				LocalStorage.getInstance().updateIncurredTransactionsTrack(newTrack, this.currentCheckpoint);
				this.listener.onSuccess();
				EconomyTransactionManager.getInstance().commitIncurredTransactions(this.currentCheckpoint, true);
			}
		} catch(JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
