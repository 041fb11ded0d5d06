/*
 * On click, asks the list adapter to announce a purchase request for the product captured at
 * construction, passing false as the flag.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.model.shop.SMShopProductVO;

class ProductCellPurchaseListener implements View.OnClickListener {

	final ShopProductListAdapter adapter;
	final SMShopProductVO product;
	
	ProductCellPurchaseListener(ShopProductListAdapter adapter, SMShopProductVO product) {
		this.adapter = adapter;
		this.product = product;
	}
	
	@Override
	public void onClick(View view) {
        adapter.notifyPurchaseRequested(product, false);
	}
}
