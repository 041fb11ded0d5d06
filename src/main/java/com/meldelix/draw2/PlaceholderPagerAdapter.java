/*
 * A pager adapter with no pages: getCount returns 0, so a pager given it shows nothing, and
 * isViewFromObject returns true for any pair.
 */
package com.meldelix.draw2;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.meldelix.draw2.ui.shop.ShopActivity;

public class PlaceholderPagerAdapter extends PagerAdapter {

	final ShopActivity activity;
	
	public PlaceholderPagerAdapter(ShopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return true;
	}

	@Override
	public int getCount() {
		return 0;
	}
}
