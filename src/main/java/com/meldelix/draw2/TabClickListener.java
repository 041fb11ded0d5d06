/*
 * Click handler for a shop tab: it moves the pager to the tab's position. If that page was already
 * showing and a tabs pager exists, it reports a reselection.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.shop.ShopTabPageIndicator;

public class TabClickListener implements View.OnClickListener {
    final ShopTabPageIndicator indicator;

    public TabClickListener(ShopTabPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View v) {
        ShopTabView tab = (ShopTabView) v;
        // Read before setCurrentItem, so the comparison sees the page that was showing at click
        // time.
        int oldSelected = ShopTabPageIndicator.getViewPager(indicator).getCurrentItem();
        int newSelected = tab.getTabPosition();
        ShopTabPageIndicator.getViewPagerAlt(indicator).setCurrentItem(newSelected);
        if (oldSelected == newSelected && ShopTabPageIndicator.getTabsPager(indicator) != null) {
            ShopTabPageIndicator.getTabsPagerAlt(indicator).onTabReselected(newSelected);
        }
    }
}
