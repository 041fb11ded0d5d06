/*
 * Once the purchase dialog is confirmed, acquires the product. If the product cannot be acquired
 * and its reason names a parent product, the parent is acquired instead. Cancelling does nothing.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;

class ParentProductListener implements ShopProductListener {
	final BaseShopFragment fragment;

	ParentProductListener(BaseShopFragment fragment) {
		this.fragment = fragment;
	}

	@Override public void onProductSelected(SMShopProductVO product) {
		SMUnacquirableReason reason = product.getReasonCannotBeAcquiredByCurrentUser();
		if (reason != null) {
			SMShopProductVO parent = reason.getParentProduct();
			if (parent != null) {
				product = parent;
			}
		}
		fragment.acquireProduct(product);
	}

	@Override public void onCancelled() {
		// nothing to do on cancel
	}
}
