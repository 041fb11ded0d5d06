/*
 * Success parses the currencies and stores them before updating goods, then logs success, tells
 * the listener and passes on catalog_version. Both paths stop the fetchCurrenciesAndGoods profile.
 * A server error also passes on catalog_version when the error reply has a body.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.Currency;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For a successful callback, stores the currency configuration and the goods returned.
 * On error, passes the information along to the given listener.
 */
class EconomyManagerFetchCurrenciesAndGoodsListener implements RemoteRequestListener {
	final EconomyManager economyManager;
	final GenericRequestListener listener;

	EconomyManagerFetchCurrenciesAndGoodsListener(EconomyManager manager, GenericRequestListener listener) {
		this.economyManager = manager;
		this.listener = listener;
	}

	public void onSuccess(JSONObject json) {
		try {
			// Update currency config
			List <Currency> currencies = LocalStorage.getInstance().parseCurrency(json);
			LocalStorage.getInstance().setCurrencyConfig(currencies);
			// Update goods
			LocalStorage.getInstance().updateGoods(json);
			EconomyTrackHelper.logCurrenciesAndGoodsFetchSuccess();
			// The listener hears success before the catalog version is handled.
			this.listener.onSuccess();
			if(json != null) {
				this.economyManager.handleCatalogVersion(json.optString("catalog_version"));
			}
		} catch(JSONException e) {
			this.listener.onError(EconomyErrorCode.ParseError, e.getLocalizedMessage());
		}

		// Reached after the catch as well, so a parse failure still ends the profile marked as
		// successful.
		this.economyManager.mProfiler.stopProfileAndPrint("EconomyManager.fetchCurrenciesAndGoods", true);
	}

	public void onError(int errorCode, String errorMessage, JSONObject json) {
		// The status code is tracked as text, and the listener always receives
		// ServerCommunicationError.
		EconomyTrackHelper.logCurrenciesAndGoodsFetchFailure(Integer.toString(errorCode));
		this.listener.onError(EconomyErrorCode.ServerCommunicationError, errorMessage);
		this.economyManager.mProfiler.stopProfileAndPrint("EconomyManager.fetchCurrenciesAndGoods", false);
		if(json != null) {
			this.economyManager.handleCatalogVersion(json.optString("catalog_version"));
		}
	}
}
