package com.meldelix.draw2;

import com.viewpagerindicator.IconPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.match.SMMatchListModel;

/**
 * Pager adapter that sources the 4 main fragments in the app (top level).
 *
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	/** Strings for localisation ***/
	private static final String[] titleKeys = { "GAMES_TITLE_SHORT", "FEED_TITLE", "GALLERY_TITLE", "ME_PAGE" };
	/**
	 * This array runs parallel to titleKeys and tabIcons; the three must stay the same length and
	 * order.
	 */
	private static final String[] tabKeys = { "MatchList", "Feed", "Gallery", "Profile" };

	/***** Tab icon resources used in the main tab bar *****/
	private static final int tabIcons[] = {
			R.drawable.main_tab_bar_turns_icon,
			R.drawable.main_tab_bar_home_icon,
			R.drawable.main_tab_bar_gallery_icon,
			R.drawable.main_tab_bar_settings_icon
		 };
	
	/** The page the pager shows, and the one its pages were last told of. */
	private Fragment shownItem;
	private Fragment primaryItem;

	public MainPagerAdapter(final FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public void setPrimaryItem(final ViewGroup container, final int position, final Object object)
	{
		super.setPrimaryItem(container, position, object);
		shownItem = (Fragment)object;
	}

	/**
	 * Tells the pages which one the user sees, once they are added: the tabs load and refresh
	 * only while visible, and this support library's pager adapter does not tell them.
	 */
	@Override
	public void finishUpdate(final ViewGroup container)
	{
		super.finishUpdate(container);
		if (shownItem != primaryItem)
		{
			if (primaryItem != null)
			{
				primaryItem.setUserVisibleHint(false);
			}
			primaryItem = shownItem;
			if (primaryItem != null)
			{
				primaryItem.setUserVisibleHint(true);
			}
		}
	}

	@Override
	public Fragment getItem(final int position) 
	{
		Fragment rVal = null;
		// Positions run 0 to 3 in tab order; any other position returns null.
		if (position == 1) 
		{
			rVal = new SocialFeedFragment();
		}
		else if (position == 0) 
		{
			rVal = new TurnsFragment();
		}
		else if (position == 2) 
		{
			rVal = new GalleryFragment();
		}
		else if (position == 3) 
		{
			rVal = new ProfileFragment2();
		}
		// Main adapter has 4 items, each an appropriate Fragment class
		return rVal;
	}
	
	@Override
	public int getItemPosition(final Object object)
	{
	    // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged instead of
	    // keeping stale fragments.
	    return POSITION_NONE;
	}
/**
 * Return int for the number of page items in the adapter
 */
	@Override
	public int getCount() 
	{
		// The page count comes from titleKeys, so adding a page means extending all three arrays
		// and getItem.
		return titleKeys.length;
	}

	@Override
	public CharSequence getPageTitle(final int position) 
	{
		LanguageManager lm = LanguageManager.getInstance();
		// The modulo keeps the lookup in range, for example position 5 maps to key 1.
		return lm.getLocalizedString(tabKeys[position % tabKeys.length], 
				titleKeys[position % titleKeys.length]);
		
	}
	
	@Override
	public int getIconResId(final int position) 
	{
		// There is no modulo here, so a position of 4 or more throws
		// ArrayIndexOutOfBoundsException.
		return tabIcons[position];
	}
	/**
	 * Supplies the unseen "my turn" count; only the first tab has one
	 */
	public int getUnseenCount(final int position)
	{
		// Only position 0, the turns tab, reports a count; every other tab returns 0.
		int result = 0;
		if (position == 0)
		{
			SMMatchListModel mm = SomethingApplication.getDataManager().getMatchListModel();
			result = mm.getUnseenMyTurnsCount();
		}
		
		return result;
	}
}
