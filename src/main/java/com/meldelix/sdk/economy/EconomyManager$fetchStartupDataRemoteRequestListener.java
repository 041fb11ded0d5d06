/*
 * Both failure routes log a startup fetch failure and forward an error code to the requester;
 * success logs a fetch success, tells the requester, and then passes on the catalog version.
 * Writes made to storage before a later failure are not undone. For example, a bad player
 * signature leaves the catalog and goods already updated.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.localstorage.GameConfigData;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.localstorage.PlayerData;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the startup (or merge) answer: the signed game config first, since its settings apply to
 * the rest, then server time, currencies, catalog, goods and the signed player data with the local
 * transactions replayed on it, then the player messages. A bad signature stores no player data and
 * fails the request.
 */
class EconomyManager$fetchStartupDataRemoteRequestListener implements RemoteRequestListener {
	final EconomyManager economyManager;
	final GenericRequestListener requester;

	EconomyManager$fetchStartupDataRemoteRequestListener(EconomyManager manager, GenericRequestListener requester) {
		this.economyManager = manager;
		this.requester = requester;
	}

	public void onSuccess(JSONObject json) {
		LocalStorage storage = LocalStorage.getInstance();
		try {
			// The game config block is optional; without it, the current configuration and runtime
			// values stay in place.
			if (json.has("game_config")) {
				GameConfigData gameConfig = storage.parseGameConfigData(json);
				if (!storage.CheckGameConfigDataSignature(gameConfig)) {
					EconomyTrackHelper.logSignatureError("gameConfig");
					fail(EconomyErrorCode.ServerCommunicationError, "could not verify game config signature");
					return;
				}
				EconomyConfiguration.sharedConfiguration().setGameConfig(gameConfig);
				// Called only after a verified config has been stored.
				this.economyManager.overrideDefaultRuntimeValues();
			}

			storage.syncServerTime(json);

			// Currencies are replaced only when the reply has a codes field. The catalog and goods
			// updates always run on the reply.
			if (json.has("codes")) {
				storage.setCurrencyConfig(storage.parseCurrency(json));
			}
			storage.updateCatalog(json);
			storage.updateGoods(json);

			// getJSONObject throws when player is absent, so such a reply ends as a ParseError
			// after the earlier writes.
			JSONObject player = json.getJSONObject("player");
			PlayerData data = storage.parsePlayerData(player);
			if (data == null || !storage.checkPlayerDataSignatures(data)) {
				EconomyTrackHelper.logSignatureError("playerData");
				fail(EconomyErrorCode.ServerCommunicationError, "could not verify data signature");
				return;
			}
			// Local transactions are replayed onto the server data before it is stored, so the
			// stored player data already includes them.
			EconomyTransactionManager.getInstance().applyLocalTransactions(data);
			storage.setPlayerData(data);
			// An already configured zid is never replaced.
			if (EconomyConfiguration.sharedConfiguration().getZid() == null) {
				EconomyConfiguration.sharedConfiguration().setZid(data.getZid());
			}
			storage.updatePlayerMessages(player);
		} catch (JSONException e) {
			EconomyTrackHelper.logParseError("startup");
			EconomyLog.e(EconomyManager.LOG_TAG, "Could not parse startup json properly", e);
			fail(EconomyErrorCode.ParseError, e.getLocalizedMessage());
			return;
		}

		EconomyTrackHelper.LogStartupDataFetchSuccess();
		this.requester.onSuccess();
		// Handled after the requester hears success. optString yields an empty string when
		// catalog_version is absent.
		this.economyManager.handleCatalogVersion(json.optString("catalog_version"));
	}

	public void onError(int errorCode, String errorMessage, JSONObject json) {
		EconomyTrackHelper.LogStartupDataFetchFailure(Integer.toString(errorCode));
		// Every transport or server error becomes ServerCommunicationError; the numeric code is
		// only logged, as text.
		this.requester.onError(EconomyErrorCode.ServerCommunicationError, errorMessage);
	}

	/**
	 * Logs the code's name, such as ParseError, as the failure reason and forwards the code and
	 * message unchanged.
	 */
	private void fail(EconomyErrorCode code, String message) {
		EconomyTrackHelper.LogStartupDataFetchFailure(code.toString());
		this.requester.onError(code, message);
	}
}
