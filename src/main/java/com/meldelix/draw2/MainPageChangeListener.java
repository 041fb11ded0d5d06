/*
 * Pager listener that acts only when a page is selected. It stores the tab index, logs the page's
 * fragment class name to analytics, and dismisses a showing tutorial view by clicking it. On page
 * 0 it refreshes the tab indicator when the match list reports that turns were marked as seen. All
 * state lives in MainActivity and is reached through its static accessors.
 */
package com.meldelix.draw2;

import android.support.v4.view.ViewPager;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;

/**
 * Main pager listener: tracks the selected tab, dismisses the tutorial and refreshes the indicator
 * on the first page.
 */
public class MainPageChangeListener implements ViewPager.OnPageChangeListener
{
    final MainActivity activity;
    
    public MainPageChangeListener(MainActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * Scroll progress and scroll state are ignored. Only the final selection matters.
     */
    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    /**
     * Runs again each time the same page is selected, so analytics logs each selection.
     */
    @Override
    public void onPageSelected(int position)
    {
        // The index must be stored before it is read back on the next line.
        MainActivity.setCurrentTabIndex(activity, position);
        // The page name in analytics is the fragment's simple class name.
        final String displayName = MainActivity.getMainPagerAdapter(activity).getItem(MainActivity.getCurrentTabIndex(activity)).getClass().getSimpleName();

        // Track in custom analytics service...
        AnalyticsTracker.getInstance().logFlowSimple("main_nav", displayName, "", "clicked");
        // The same name serves as both arguments of setPage.
        AnalyticsTracker.getInstance().setPage(displayName, displayName);

        // Dismiss tutorial view, if one is showing...
        if (MainActivity.getTutorialView(activity) != null)
        {
            // Fake a click...
            MainActivity.getTutorialView(activity).performClick();
            // Cleared after the fake click so a later page change does not click it again.
            MainActivity.setTutorialView(activity, null);
        }

        // Refresh the tab indicator when the first page is selected and turns were marked as seen...
        if (position == 0 && SomethingApplication.getDataManager().getMatchListModel().markMyTurnsAsSeen())
        {
            // Refreshes only when page 0 is shown and markMyTurnsAsSeen returns true.
            MainActivity.getMainTabIndicator(activity).refresh();
        }
    }
}
