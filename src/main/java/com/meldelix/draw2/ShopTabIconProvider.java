/*
 * Icon pager adapter that can also supply a tab icon drawable for a page position.
 */
package com.meldelix.draw2;

import com.viewpagerindicator.IconPagerAdapter;
import android.graphics.drawable.Drawable;

public interface ShopTabIconProvider extends IconPagerAdapter {
    Drawable getTabIcon(int position);
}
