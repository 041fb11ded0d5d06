/*
 * Forwards a buy tap on a promo shop button to the cell's shop listener as a purchase request with
 * false; once the cell detaches, the listener is null and the tap is ignored.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.model.shop.SMShopProductVO;

class ShopProductBuyClickListener implements View.OnClickListener {
    final PromoGalleryCell owner;
    final SMShopProductVO product;
    
    ShopProductBuyClickListener(PromoGalleryCell owner, SMShopProductVO product) {
        this.owner = owner;
        this.product = product;
    }

    @Override public void onClick(View v) {
        if (owner.shopProductListener != null)
            owner.shopProductListener.onPurchaseRequested(product, false);
    }
}
