/*
 * Connects the catalog request to a GenericRequestListener. The whole reply body goes to
 * updateCatalog on success, and any error becomes ServerCommunicationError. On both paths the
 * profile is stopped last, after the listener has returned.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

import org.json.JSONObject;

/**
 * Handles the catalog fetch reply by updating the stored catalog and then telling the caller; both
 * paths end the "EconomyManager.fetchCatalog" profile.
 */
class EconomyManagerFetchCatalogListener implements RemoteRequestListener {
  final EconomyManager manager;
  final GenericRequestListener listener;

  EconomyManagerFetchCatalogListener(EconomyManager manager, GenericRequestListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  /**
   * The catalog is written before the storefront reprices, so the new prices read the fetched
   * catalog and the listener only hears success afterwards.
   */
  public void onSuccess(JSONObject response) {
    // Update the local store with the result
    LocalStorage.getInstance().updateCatalog(response);

    // Allow the storefront to update prices
    this.manager.mStoreFront.updateItemPrices();

    // Tracking is logged before the listener is called.
    EconomyTrackHelper.logCatalogFetchSuccess();
    this.listener.onSuccess();
    this.manager.mProfiler.stopProfileAndPrint("EconomyManager.fetchCatalog", true);
  }

  public void onError(int statusCode, String message, JSONObject response) {
    // The status code is logged as text, so a 500 is tracked as "500".
    EconomyTrackHelper.logCatalogFetchFailure(Integer.toString(statusCode));
    // The server's message is forwarded unchanged, whatever the status code.
    this.listener.onError(EconomyErrorCode.ServerCommunicationError, message);
    this.manager.mProfiler.stopProfileAndPrint("EconomyManager.fetchCatalog", false);
  }
}
