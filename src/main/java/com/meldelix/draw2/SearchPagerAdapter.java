/*
 * Supplies the two tabs of the search screen, usernames and drawings. Each tab is a
 * SearchResultsFragment built with the matching scope. Tab titles are localized strings loaded
 * once in the constructor.
 */
package com.meldelix.draw2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.search.SearchActivity;

public class SearchPagerAdapter extends FragmentPagerAdapter {
    final SearchActivity searchActivity;
    public SparseArray<Fragment> fragments;
    /**
     * The array length sets the page count, so a new page needs both a title here and a case in
     * getItem.
     */
    private final String pageTitles[] = new String[2];

    public SearchPagerAdapter(SearchActivity searchActivity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.searchActivity = searchActivity;
        pageTitles[0] = LanguageManager.getInstance().getStringById(R.string.package_gallery, R.string.key_gallery_scope_usernames);
        pageTitles[1] = LanguageManager.getInstance().getStringById(R.string.package_gallery, R.string.key_gallery_scope_drawings);
        fragments = new SparseArray<Fragment>();
    }
    
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new SearchResultsFragment(SearchResultsFragment.usernameScope);
                break;
            case 1:
                fragment = new SearchResultsFragment(SearchResultsFragment.drawingScope);
                break;
        }
        // Each created fragment is stored by position in the public fragments map, where callers
        // can reach it. A position other than 0 or 1 would store null.
        fragments.put(position, fragment);
        return fragment;
    }
    
    @Override
    public int getCount() {
        return pageTitles.length;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }
}
