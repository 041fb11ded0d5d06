/*
 * Handles the currency-out dialog's buttons for a BaseShopFragment and logs each choice with the
 * fragment's category key, or with "?" when the fragment has no category.
 */
package com.meldelix.draw2;

import android.app.Activity;

import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.ui.shop.ShopActivity;

class CurrencyOutTrackingListener implements ShopProductListener {
	final BaseShopFragment fragment;
	final String currencyKey;
	final Activity activity;

	CurrencyOutTrackingListener(BaseShopFragment fragment, String currencyKey, Activity activity) {
		this.fragment = fragment;
		this.currencyKey = currencyKey;
		this.activity = activity;
	}

	@Override public void onProductSelected(SMShopProductVO product) {
		AnalyticsTracker.getInstance().logFlowSimple(this.currencyKey,
				(fragment.category != null ? fragment.category.key : "?"), "get_more", "");

		// pick the shop tab for the missing currency
		int tab = (this.currencyKey.equals("soft") ?
				50 : 51);
		// A "soft" key picks tab 50 and any other key picks 51. Inside a ShopActivity the tab
		// switches in place; any other activity starts a new ShopActivity on that category.
		if (activity instanceof ShopActivity) {
			((ShopActivity) activity).selectTab(tab);
		} else {
			ShopActivity.startForCategory(activity, tab);
		}
	}

	@Override public void onCancelled() {
		AnalyticsTracker.getInstance().logFlowSimple(this.currencyKey,
				(fragment.category != null ? fragment.category.key : "?"), "cancelled", "");
	}
}
