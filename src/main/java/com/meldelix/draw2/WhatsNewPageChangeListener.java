/*
 * Reacts to movement of the what's-new pager. While scrolling it fades a background in and the
 * start-tour button out, and it logs each selected page name to analytics.
 */
package com.meldelix.draw2;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;

public class WhatsNewPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final WhatsNewActivity activity;

	public WhatsNewPageChangeListener(WhatsNewActivity passedActivity) {
		activity = passedActivity;
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// alpha follows the scroll offset only while leaving page 0, and it is 1 on later pages;
		// halfway from page 0 to page 1 gives 0.5.
		float alpha = arg0 != 0 ? 1.0f : arg1;
		float inverse = 1.0f - alpha;
		// The alpha byte is ORed into the top 8 bits: alpha 0.5 gives 127, so the color's alpha is
		// 0x7F. This needs the base color's top bits to be clear.
		int color = WhatsNewActivity.getBackgroundColor(activity) | (((int)(255 * alpha)) << 24);
		activity.fadingBackground.setBackgroundColor(color);
		activity.startTourButton.setVisibility(arg0 == 0 ? View.VISIBLE : View.GONE);
		// A 1 ms fill-after animation from inverse to inverse holds the button at that opacity, so
		// it fades out as the background fades in.
		Animation animation = new AlphaAnimation(inverse, inverse);
		animation.setFillAfter(true);
		animation.setDuration(1); // right now
		activity.startTourButton.startAnimation(animation);
	}

	@Override
	public void onPageSelected(int position) {
		// Page names come from the adapter, so page 0 is logged as "splash".
		String pageName = activity.pagerAdapter.getPageName(position);
		AnalyticsTracker.getInstance().logFlowSimple(pageName, null, "viewed", null);
	}
}
