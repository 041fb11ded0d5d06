/*
 * When clicked, selects the stars category tab in the activity held by the shop load task.
 */
package com.meldelix.draw2;

import android.view.View;

class StarsTabClickListener implements View.OnClickListener {

	final ShopLoadTask task;

	StarsTabClickListener(ShopLoadTask task) {
		super();
		this.task = task;
	}

	@Override
	public void onClick(View view) {
		// stars is category 51
        task.activity.selectTab(51);
	}
}
