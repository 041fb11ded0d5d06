/*
 * Handles a click on its view by moving the what's-new page indicator to index 1, the second page,
 * whichever page was showing before.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.draw2.ui.tutorial.WhatsNewPageIndicator;

public class WhatsNewIndicatorClickListener implements android.view.View.OnClickListener {
	final WhatsNewActivity activity;
	final WhatsNewPageIndicator indicator;
	public WhatsNewIndicatorClickListener(WhatsNewActivity passedActivity, WhatsNewPageIndicator passedIndicator) {
		activity = passedActivity;
		indicator = passedIndicator;
	}
	
	@Override
	public void onClick(View v) {
		indicator.setCurrentItem(1);
	}
}
