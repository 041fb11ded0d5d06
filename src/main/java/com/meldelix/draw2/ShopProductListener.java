/*
 * Callback for the purchase dialog: a product was chosen, or the dialog was cancelled.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.shop.SMShopProductVO;

public interface ShopProductListener {
    public void onProductSelected(SMShopProductVO product);

    public void onCancelled();
}
