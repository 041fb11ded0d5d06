/*
 * Purchase button handler for one currency pack row. On click it reads the shutdown experiment
 * variant again, so a shutdown that starts after the row was bound still opens the shutdown dialog
 * instead of buying. Otherwise it hands the product to the adapter's purchase path.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.model.shop.SMShopProductVO;

class ProductPurchaseClickListener implements View.OnClickListener {

	final ShopCurrencyAdapter adapter;
	final SMShopProductVO product;
	
	ProductPurchaseClickListener(ShopCurrencyAdapter adapter, SMShopProductVO product) {
		this.adapter = adapter;
		this.product = product;
	}
	
	@Override
	public void onClick(View view) {
        // this is a real product to purchase
        // check for full shutdown first
        if (ExperimentVariantManager.getInstance().getVariant("ds2_shutdown_show_msg") > 0) {
            // we're shutdown
            ShutdownDialog.show(view.getContext(), true);
        } else {
            adapter.purchaseProduct(product);
        }
	}
}
