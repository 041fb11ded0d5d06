package com.meldelix.draw2.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.viewpagerindicator.TabPageIndicator;
import com.meldelix.draw2.MainPagerAdapter;
import com.meldelix.draw2.TabCell;
import com.meldelix.draw2.googleplay.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab indicator whose tabs are TabCell views that show badge counts of unseen items.
 */
public class SMMainTabPageIndicator extends TabPageIndicator
{
    
    /**
     * All three accessors return the same field of the base indicator.
     */
    public static int getSelectedIndex(SMMainTabPageIndicator smMainTabPageIndicator) {
		return smMainTabPageIndicator.e;
	}
    
    public static int getCurrentIndex(SMMainTabPageIndicator smMainTabPageIndicator) {
		return smMainTabPageIndicator.e;
	}

    public static int getLastSelectedIndex(SMMainTabPageIndicator smMainTabPageIndicator) {
		return smMainTabPageIndicator.e;
	}
    
	List<TabCell> tabViews;
    
    public SMMainTabPageIndicator(Context context)
    {
        this(context, null);
    }

    public SMMainTabPageIndicator(Context context, AttributeSet attrs)
    {
        super( new ContextThemeWrapper(context, R.style.Theme_Something_Light), attrs );
    	this.tabViews = new ArrayList<TabCell>();        
    }
    
    @Override
    public void a() {
    	// Cleared before super.a() rebuilds the tabs, since that adds each new cell through a(int,
    	// ...); otherwise indices would point at stale cells.
    	this.tabViews.clear();
    	super.a();
    	
        PagerAdapter adapter = d.getAdapter();
        if ( adapter instanceof MainPagerAdapter )
        {
        	int count = adapter.getCount();
        	// Assumes one tab per adapter page in the same order, so tabViews.get(i) lines up with
        	// page i.
        	for(int i=0; i<count; i++){
        		this.tabViews.get(i).setBadgeCount( ((MainPagerAdapter) adapter).getUnseenCount(i) );
        	}
        }
	}

    @Override
    protected void a(int inIndex, CharSequence inText, int inIcon)
    {
        TabCell myTextView = new TabCell( this, this.getContext() );
        myTextView.setIndex( inIndex );
        myTextView.setFocusable(true);
        myTextView.setOnClickListener( b );
        myTextView.setText( inText );
        if ( inIcon != 0 )
        {
            myTextView.setImageIcon( inIcon );
        }

        this.tabViews.add( myTextView );
        // Zero width with weight 1 gives every tab an equal share of the row.
        c.addView(myTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f) );
    }
}
