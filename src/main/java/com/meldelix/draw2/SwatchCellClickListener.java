/*
 * Sends a tap on a pencil row's purchase button to the adapter as a purchase request without a
 * prompt, for the product fixed when the row was bound.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.model.shop.SMShopProductVO;

class SwatchCellClickListener implements View.OnClickListener {
	final ShopProductAdapter adapter;
	final SMShopProductVO product;

	SwatchCellClickListener(final ShopProductAdapter adapter,
			final SMShopProductVO product) {
		this.adapter = adapter;
		this.product = product;
	}

	@Override
	public void onClick(View v) {
		adapter.notifyPurchaseRequested(product, false /*showPrompt*/);
	}

}
