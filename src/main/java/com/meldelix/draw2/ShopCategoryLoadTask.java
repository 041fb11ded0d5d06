package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.shop.SMShopFilter;
import com.meldelix.draw2.model.shop.SMShopProductVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the visible products of one category and hands them to the currency adapter.
 */
class ShopCategoryLoadTask extends ZAsyncTask {

	final ShopCategoryFragment fragment;
	
	ShopCategoryLoadTask(ShopCategoryFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadProducts((Void[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		applyProducts((Void)result);
	}
	
	protected Void loadProducts(Void... params) {
        // build the filter for the current category
        SMShopFilter filter = new SMShopFilter();
        filter.categories = new ArrayList<Integer>();
        filter.categories.add(fragment.category.uid);
        // hidden = 0 keeps hidden products out of the list.
        filter.hidden = 0;
        // get the visible products for the current category
        List<SMShopProductVO> products = fragment.shopModel.getProductsForFilter(filter);
        // reverse the ordering of products
        Collections.reverse(products);
        ((ShopCurrencyAdapter)fragment.adapter).setCurrencyListener(fragment.currencyListener);
        ((ShopCurrencyAdapter)fragment.adapter).setProducts(products);
        // forward purchase requests to the fragment
        ((ShopCurrencyAdapter)fragment.adapter).setPurchaseListener(fragment);
        
        return null;
	}
	
	protected void applyProducts(Void result) {
        // Attaching the adapter here is the first time the list shows the loaded products.
        fragment.listView2.setAdapter(fragment.adapter);
        // track this category as a perf event on the next frame
        fragment.handler.post(new TrackFlowRunnable(this));
	}
}
