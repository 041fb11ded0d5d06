/*
 * Reads private fields of the library's TabPageIndicator by reflection, looking each one up by
 * name on every call. Each accessor therefore returns the indicator's current value rather than a
 * copy kept here.
 */
package com.meldelix.draw2.ui;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Field;

/**
 * Reads the state that the library's TabPageIndicator keeps to itself (its tab row, pager,
 * reselect listener, selected tab and widest tab), which the app's indicators build their own tabs
 * from.
 */
public final class TabPageIndicatorAccess {

    private TabPageIndicatorAccess() {
    }

    private static Object field(TabPageIndicator indicator, String name) {
        try {
            // getDeclaredField searches only TabPageIndicator itself, not its superclasses, so a
            // renamed or missing field surfaces as IllegalStateException on every call.
            Field field = TabPageIndicator.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(indicator);
        } catch (Exception e) {
            throw new IllegalStateException("TabPageIndicator has no field " + name, e);
        }
    }

    public static ViewGroup tabLayout(TabPageIndicator indicator) {
        // A field of a different type fails here as ClassCastException rather than as the
        // IllegalStateException above.
        return (ViewGroup) field(indicator, "mTabLayout");
    }

    public static ViewPager viewPager(TabPageIndicator indicator) {
        return (ViewPager) field(indicator, "mViewPager");
    }

    public static TabPageIndicator.OnTabReselectedListener reselectedListener(TabPageIndicator indicator) {
        return (TabPageIndicator.OnTabReselectedListener) field(indicator, "mTabReselectedListener");
    }

    public static int selectedTabIndex(TabPageIndicator indicator) {
        return (Integer) field(indicator, "mSelectedTabIndex");
    }

    public static int maxTabWidth(TabPageIndicator indicator) {
        return (Integer) field(indicator, "mMaxTabWidth");
    }
}
