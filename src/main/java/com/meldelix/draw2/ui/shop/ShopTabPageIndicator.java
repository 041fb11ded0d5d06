/*
 * Extends the library TabPageIndicator so that each shop tab is a ShopTabView showing an icon.
 * notifyDataSetChanged rebuilds the tab row from the pager's adapter, taking icons from it when it
 * implements ShopTabIconProvider, then reapplies the selected index. TabPageIndicatorAccess
 * reaches the library's private tab layout, pager, selected index and reselect listener, and the
 * static getters pass the pager and listener on.
 */
package com.meldelix.draw2.ui.shop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.viewpagerindicator.TabPageIndicator;
import com.meldelix.draw2.ShopTabIconProvider;
import com.meldelix.draw2.ShopTabView;
import com.meldelix.draw2.TabClickListener;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.TabPageIndicatorAccess;

/**
 * Tab indicator that shows a drawable icon for each shop tab.
 */
public class ShopTabPageIndicator extends TabPageIndicator {
  /**
   * One listener is shared by every tab; each tab's position is stored through
   * ShopTabView.setTabPosition.
   */
  private final OnClickListener tabClickListener;

  public ShopTabPageIndicator(Context context) {
    this(context, null);
  }

  public ShopTabPageIndicator(Context context, AttributeSet attrs) {
    // force to use the shop-specific themes
    super(new ContextThemeWrapper(context, R.style.Theme_Something_SMShop), attrs);
    tabClickListener = new TabClickListener(this);
  }

  public static ViewPager getViewPager(ShopTabPageIndicator indicator) {
    return TabPageIndicatorAccess.viewPager(indicator);
  }

  public static ViewPager getViewPagerAlt(ShopTabPageIndicator indicator) {
    return TabPageIndicatorAccess.viewPager(indicator);
  }

  public static OnTabReselectedListener getTabsPager(ShopTabPageIndicator indicator) {
    return TabPageIndicatorAccess.reselectedListener(indicator);
  }

  public static OnTabReselectedListener getTabsPagerAlt(ShopTabPageIndicator indicator) {
    return TabPageIndicatorAccess.reselectedListener(indicator);
  }

  @Override
  public void notifyDataSetChanged() {
    TabPageIndicatorAccess.tabLayout(this).removeAllViews();
    // Needs setViewPager to have run with a pager that has an adapter.
    PagerAdapter adapter = TabPageIndicatorAccess.viewPager(this).getAdapter();
    ShopTabIconProvider iconProvider = adapter instanceof ShopTabIconProvider
        ? (ShopTabIconProvider) adapter : null;

    final int count = adapter.getCount();
    CharSequence label;
    Drawable icon;

    for (int i = 0; i < count; i++) {
      label = adapter.getPageTitle(i);
      if (label == null) {
        label = "";
      }

      // Without an icon provider, every tab gets a null icon.
      icon = iconProvider != null ? iconProvider.getTabIcon(i) : null;
      addTab(i, icon);
    }
    int selected = TabPageIndicatorAccess.selectedTabIndex(this);
    // An out-of-range selection is pulled back to the last tab; for example, selected 5 with a
    // count of 3 becomes 2.
    if (selected > count) {
      selected = count - 1;
    }
    setCurrentItem(selected);
    requestLayout();
  }


  private void addTab(final int index, Drawable icon) {
    ShopTabView tabView = new ShopTabView(this, getContext());
    ShopTabView.setTabPosition(tabView, index);
    tabView.setFocusable(true);
    tabView.setOnClickListener(tabClickListener);
    tabView.setImageDrawable(icon);
    // Zero width with weight 1 gives every tab an equal share of the row.
    TabPageIndicatorAccess.tabLayout(this).addView(tabView, new LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.MATCH_PARENT, 1f));
  }
}
