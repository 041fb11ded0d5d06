/*
 * Startup callback for one EconomyController.startup attempt. On success it may first fetch store
 * prices for the SKU of every catalog item into the controller's skuPrices. It then reports
 * success and runs finishStartup for the user it was created with. On error it forwards to the
 * caller's listener and asks the controller to retry.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication$AppSku;
import com.meldelix.core.util.Log;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.listener.StartupListener;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.economy.stores.google.IabException;
import com.meldelix.sdk.economy.stores.google.Inventory;
import com.meldelix.sdk.economy.stores.google.SkuDetails;

import java.util.ArrayList;
import java.util.List;

class EconomyStartupListener implements StartupListener {

    final EconomyController owner;
    final StartupListener listener;
    final String userId;

    EconomyStartupListener(EconomyController controller, StartupListener theListener, String user) {
        owner = controller;
        listener = theListener;
        userId = user;
    }

    @Override
    public void onSuccess() {
        List<PlayerMessage> messageList = owner.economyManager.getPlayerMessages(false);


        // if we are in IAB v3 mode, query the inventory with the SKUs to get their prices
        if(BuildConstants.appSku == SomethingApplication$AppSku.GooglePlayFree
                || BuildConstants.appSku == SomethingApplication$AppSku.GooglePlayPaid){

            // Reached only for the two app SKUs that use the billing helper; other builds report
            // success at once.
            Log.d(EconomyController.TAG, "on startup success IAB v3");
            // notifyStartupSuccess is skipped in three cases: billing setup hasn't finished,
            // another billing operation is running, or the query throws. The caller's listener
            // then hears nothing, and the finishStartup below works with whatever startupComplete
            // was left holding.
            if(owner.iabHelper.isSetupDone()) {
                List<Item> items = EconomyManager.getSharedManager().getCatalog().getItems();
                ArrayList<String> skus = new ArrayList<String>();
                for(Item item : items) {
                    skus.add(item.getSku());
                }

                if (!owner.iabHelper.isAsyncInProgress()){
                    try {
                        // A synchronous query that requests details for every catalog SKU; items
                        // that come back without details get no cached price.
                        Inventory inventory = owner.iabHelper.queryInventory(true, skus);
                        if (inventory != null){
                            Log.i(EconomyController.TAG, "onQueryInventoryAsync result = success");
                            for(Item item : items) {
                                String sku = item.getSku();
                                SkuDetails skuDetails = inventory.getSkuDetails(item.getSku());
                                if (skuDetails != null){
                                    owner.skuPrices.put(sku, skuDetails.getPrice());
                                }
                            }
                        }
                        owner.notifyStartupSuccess(listener, messageList);
                    } catch (IabException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Log.d(EconomyController.TAG, "Query inventory async couldn't happen because an async operation is in progress");
                }
            }
        }
        else {
            owner.notifyStartupSuccess(listener, messageList);
        }

        // Runs after notifyStartupSuccess, which has already called finishStartup, so on the
        // normal path this second call grants again only if the inventory ids changed.
        EconomyController.getInstance().finishStartup(userId);
    }

    @Override
    public void onError(EconomyErrorCode economyErrorCode, String s) {
        // The error event is posted only when a caller listener exists; retryStartup runs either
        // way.
        if (listener != null) {
            listener.onError(economyErrorCode, s);
            SomethingApplication.getEventBus().post(new StartupErrorEvent(this));
        }
        EconomyController.getInstance().retryStartup(s);
    }
}
