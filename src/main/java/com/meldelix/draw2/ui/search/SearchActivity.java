/*
 * Places a tabbed ViewPager of search pages under the search bar of SearchBaseActivity, and
 * supplies that bar's hint and layout through overrides. Each query is pushed to every page that
 * is a UserSearchFragment and already has a view.
 */
package com.meldelix.draw2.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.SearchBaseActivity;
import com.meldelix.draw2.SearchPagerAdapter;
import com.meldelix.draw2.UserSearchFragment;
import com.meldelix.draw2.googleplay.free.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Search of the gallery, by username or by drawing (word); the typed text goes to both pages.
 */
public class SearchActivity extends SearchBaseActivity {
    private SearchPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The findViewById calls below depend on the content view already being set when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        pagerAdapter = new SearchPagerAdapter(this, getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.search_pager);
        pager.setAdapter(pagerAdapter);
        ((TabPageIndicator) findViewById(R.id.search_indicator)).setViewPager(pager);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.search_activity;
    }

    @Override
    protected String getSearchHint() {
        return LanguageManager.getInstance().getStringById(R.string.package_gallery, R.string.key_gallery_search_gallery_for_users);
    }

    @Override
    protected void applySearchQuery(String query) {
        // Walks the stored fragments by position with valueAt, so only pages the adapter currently
        // holds are visited.
        for (int i = 0; i < pagerAdapter.fragments.size(); i++) {
            Fragment fragment = pagerAdapter.fragments.valueAt(i);
            // Pages without a view yet are skipped, and they receive no query until another one is
            // applied.
            if (fragment instanceof UserSearchFragment && fragment.getView() != null) {
                ((UserSearchFragment) fragment).setSearchQuery(query);
            }
        }
    }
}
