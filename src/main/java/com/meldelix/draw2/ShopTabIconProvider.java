package com.meldelix.draw2;

import android.graphics.drawable.Drawable;

/**
 * Supplies the icon drawable shown for each tab position.
 */
public interface ShopTabIconProvider extends TabIconSource {
    Drawable getTabIcon(int position);
}
