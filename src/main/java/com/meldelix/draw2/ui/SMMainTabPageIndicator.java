/*
 * Tab strip for the main pager that replaces the parent's tab views with TabCell views, each with
 * a badge showing that page's unseen count. notifyDataSetChanged rebuilds every cell from the
 * adapter and records it in tabViews in page order. Badge counts can then be refreshed through
 * refresh without rebuilding the cells. Both paths need the view pager from
 * TabPageIndicatorAccess.viewPager to be non-null and to have an adapter.
 */
package com.meldelix.draw2.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;
import com.meldelix.draw2.MainPagerAdapter;
import com.meldelix.draw2.TabCell;
import com.meldelix.draw2.TabCellClickListener;
import com.meldelix.draw2.googleplay.free.R;

import java.util.ArrayList;
import java.util.List;

public class SMMainTabPageIndicator extends TabPageIndicator
{
    
    public static int getSelectedIndex(SMMainTabPageIndicator smMainTabPageIndicator) {
		return TabPageIndicatorAccess.maxTabWidth(smMainTabPageIndicator);
	}
    
    public static int getCurrentIndex(SMMainTabPageIndicator smMainTabPageIndicator) {
		return TabPageIndicatorAccess.maxTabWidth(smMainTabPageIndicator);
	}

    public static int getLastSelectedIndex(SMMainTabPageIndicator smMainTabPageIndicator) {
		return TabPageIndicatorAccess.maxTabWidth(smMainTabPageIndicator);
	}
    
	List<TabCell> tabViews;
    
    public SMMainTabPageIndicator(Context context)
    {
        this(context, null);
    }

    public SMMainTabPageIndicator(Context context, AttributeSet attrs)
    {
        // The parent is built on a context wrapped in R.style.Theme_Something_Light, so its styled
        // attributes resolve against that theme.
        super( new ContextThemeWrapper(context, R.style.Theme_Something_Light), attrs );
    	this.tabViews = new ArrayList<TabCell>();        
    }
    
    @Override
    public void notifyDataSetChanged() {
    	// Cleared before the tabs are rebuilt, since each new cell is added through addTab;
    	// otherwise indices would point at stale cells.
    	this.tabViews.clear();
        TabPageIndicatorAccess.tabLayout(this).removeAllViews();
        PagerAdapter adapter = TabPageIndicatorAccess.viewPager(this).getAdapter();
        // One cell per page; a null title becomes "" and the icon is 0, meaning no icon, unless
        // the adapter is an IconPagerAdapter.
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title, adapter instanceof IconPagerAdapter ? ((IconPagerAdapter) adapter).getIconResId(i) : 0);
        }
        // The selected index is reapplied because the old tab views were just removed.
        setCurrentItem(TabPageIndicatorAccess.selectedTabIndex(this));
        requestLayout();

        // The badge loop relies on tabViews holding exactly adapter.getCount() cells, which holds
        // because the list was cleared and addTab ran once per page.
        if ( adapter instanceof MainPagerAdapter )
        {
        	int count = adapter.getCount();
        	for(int i=0; i<count; i++){
        		this.tabViews.get(i).setBadgeCount( ((MainPagerAdapter) adapter).getUnseenCount(i) );
        	}
        }
	}

    /**
     * Each cell knows its own index and this indicator; its layout params give width 0 and weight
     * 1.0, so all tabs share the width equally.
     */
    protected void addTab(int inIndex, CharSequence inText, int inIcon)
    {
        TabCell myTextView = new TabCell( this, this.getContext() );
        myTextView.setIndex( inIndex );
        myTextView.setFocusable(true);
        myTextView.setOnClickListener( new TabCellClickListener(this) );
        myTextView.setText( inText );
        if ( inIcon != 0 )
        {
            myTextView.setImageIcon( inIcon );
        }

        this.tabViews.add( myTextView );
        TabPageIndicatorAccess.tabLayout(this).addView(myTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f) );
    }

    /**
     * Brings each main tab's badge up to date with its count of unseen items.
     */
    public void refresh() {
        PagerAdapter adapter = TabPageIndicatorAccess.viewPager(this).getAdapter();
        if (adapter instanceof MainPagerAdapter) {
            for (int i = 0; i < tabViews.size(); i++) {
                tabViews.get(i).setBadgeCount(((MainPagerAdapter) adapter).getUnseenCount(i));
            }
        }
    }
}
