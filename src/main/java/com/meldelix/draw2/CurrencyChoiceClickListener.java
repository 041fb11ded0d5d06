/*
 * On click, reports a currency type to the adapter's currency listener: "hard" in stars mode,
 * otherwise "soft".
 */
package com.meldelix.draw2;

import android.view.View;

class CurrencyChoiceClickListener implements View.OnClickListener {
	final ShopCurrencyAdapter adapter;
	
	CurrencyChoiceClickListener(ShopCurrencyAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View view) {
        // starsMode is read at click time, not when this listener was created.
        String type = adapter.starsMode ? "hard" : "soft";
        adapter.currencyListener.onResult(type);
	}
}
