/*
 * When clicked, selects the coins category tab (uid 50) in the activity held by the shop load
 * task.
 */
package com.meldelix.draw2;

import android.view.View;

class CoinsTabClickListener implements View.OnClickListener {

	final ShopLoadTask task;

	CoinsTabClickListener(ShopLoadTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(View view) {
		// select the coins category
        task.activity.selectTab(50);
	}
}
