/*
 * Forwards purchase dialog callbacks to a delegate that may be null. When the selected product has
 * an unacquirable reason with a parent product, the parent is reported in its place. Cancellation
 * passes straight through.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;

final class ShopProductListenerWrapper implements ShopProductListener {
    final ShopProductListener delegate;

    ShopProductListenerWrapper(ShopProductListener shopProductListener) {
        this.delegate = shopProductListener;
    }

    public void onProductSelected(SMShopProductVO product) {
        SMUnacquirableReason reason = product.getReasonCannotBeAcquiredByCurrentUser();
        if (reason != null) {
            SMShopProductVO parent = reason.getParentProduct();
            if (parent != null) {
                product = parent;
            }
        }
        if (this.delegate != null) {
            this.delegate.onProductSelected(product);
        }
    }

    public void onCancelled() {
        if (this.delegate != null) {
            this.delegate.onCancelled();
        }
    }
}
