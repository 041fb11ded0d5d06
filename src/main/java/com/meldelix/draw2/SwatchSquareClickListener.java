/*
 * Sends a tap on one swatch square to the adapter as a purchase request with showPrompt true, for
 * the product that square was bound to.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.model.shop.SMShopProductVO;

class SwatchSquareClickListener implements View.OnClickListener {
	final ShopProductAdapter adapter;
	final SMShopProductVO product;

	SwatchSquareClickListener(final ShopProductAdapter adapter,
			final SMShopProductVO product) {
		this.adapter = adapter;
		this.product = product;
	}

	@Override
	public void onClick(View v) {
		adapter.notifyPurchaseRequested(product, true /*showPrompt*/);
	}

}
