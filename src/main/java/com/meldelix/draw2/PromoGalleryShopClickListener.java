/*
 * Opens the shop at the cell's promoted product once the economy is started. Otherwise, if it can
 * start, it is started for the current user with no listener, so that tap opens nothing; if it
 * cannot start, the tap does nothing.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.shop.ShopActivity;
import com.meldelix.sdk.economy.listener.StartupListener;

class PromoGalleryShopClickListener implements View.OnClickListener {
    final PromoGalleryCell owner;
    
    PromoGalleryShopClickListener(PromoGalleryCell owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        if (EconomyController.getInstance().isStarted()) {
            ShopActivity.startForProduct(owner.getContext(), owner.promo.getProductKey());
        } else if (EconomyController.getInstance().canStart()) {
            EconomyController.getInstance().startup(AppCredentials.SHARED_INSTANCE.getUserId(), (StartupListener) null);
        }
    }
}
