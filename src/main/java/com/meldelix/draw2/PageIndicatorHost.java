/*
 * Read-only view of a base page indicator's state, for an indicator that draws its own selection.
 */
package com.meldelix.draw2;

import android.graphics.Paint;
import android.support.v4.view.ViewPager;

/**
 * What a page indicator that draws itself needs of its base indicator's state: the paint of the
 * selection (whose alpha follows the fade), the pager, and the page scrolled to.
 */
public interface PageIndicatorHost {
    Paint getPaint();

    ViewPager getViewPager();

    int getCurrentPage();

    float getPositionOffset();
}
