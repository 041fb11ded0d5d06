/*
 * Pager adapter with exactly one page, the Facebook friends list; every position maps to that
 * fragment and to the same localized title.
 */
package com.meldelix.draw2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.creategame.CreateGameFacebookFriendsFragment;

/**
 * The page of the Facebook game creation: the friends who play.
 */
public class CreateGamePagerAdapter extends FragmentPagerAdapter {

    public CreateGamePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for the position, so
        // this new instance is not rebuilt on every swipe.
        return new CreateGameFacebookFriendsFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return LanguageManager.getInstance().getStringById(R.string.package_creatematch, R.string.key_creatematch_facebook);
    }
}
