/*
 * Handles taps on whole shop rows: only for a type-7 product that is not fully purchased, not
 * pending, and whose unacquirable reason is locked from purchasing does it ask the adapter for a
 * purchase with a prompt. Header and swatch rows give a null product and do nothing.
 */
package com.meldelix.draw2;

import android.view.View;
import android.widget.AdapterView;

import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;

class ShopItemClickListener implements AdapterView.OnItemClickListener {

	final ShopAdapterLoader owner;

	ShopItemClickListener(ShopAdapterLoader shopLoader) {
		this.owner = shopLoader;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (owner.owner.adapter != null) {
			final SMShopProductVO product = (SMShopProductVO)owner.owner.adapter.getItem(position);
			if (product != null && !owner.owner.inventoryModel.isProductOrAllSubproductsPurchased(product) && !owner.owner.isPending(product)){
				if (product.typeId == 7){
					SMUnacquirableReason reason = product.getReasonCannotBeAcquiredByCurrentUser();
					if (reason != null && reason.isLockedFromPurchasing()){
						((ShopProductAdapter)owner.owner.adapter).notifyPurchaseRequested(product, true);
					}
				}
			}
		}
	}
}
