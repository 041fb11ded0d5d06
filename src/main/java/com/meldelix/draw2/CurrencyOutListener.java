/*
 * Handles the currency-out dialog's buttons when the dialog is shown through
 * CurrencyOutDialog.showCurrencyOut. Both choices are logged with the currency key and the calling
 * activity's class name, and choosing to get more opens the shop.
 */
package com.meldelix.draw2;

import android.content.Context;

import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.ui.shop.ShopActivity;

final class CurrencyOutListener implements ShopProductListener {
	final String currencyKey;
	final String sourceName;
	final Context context;

	CurrencyOutListener(String currencyKey, String activityName, Context context) {
		this.currencyKey = currencyKey;
		this.sourceName = activityName;
		this.context = context;
	}

	@Override public void onProductSelected(SMShopProductVO product) {
		AnalyticsTracker.getInstance().logFlowSimple(
				this.currencyKey, this.sourceName, "get_more", "");

		// open the shop on the tab for the missing currency
		if (this.currencyKey.equals("soft")) {
			ShopActivity.startForCategory(this.context, 50);
		} else {
			ShopActivity.startForCategory(this.context, 51);
		}
	}

	@Override public void onCancelled() {
		AnalyticsTracker.getInstance().logFlowSimple(
				this.currencyKey, this.sourceName, "cancelled", "");
	}
}
