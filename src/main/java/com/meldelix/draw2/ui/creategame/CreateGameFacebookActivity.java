/*
 * Shows Facebook-related create-game pages in a view pager with tabs, using a light theme with a
 * white background and a localized title.
 */
package com.meldelix.draw2.ui.creategame;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.CreateGamePagerAdapter;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.googleplay.free.R;

/**
 * Activity to display Facebook friends and invites
 */
public class CreateGameFacebookActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_game_facebook_activity);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new CreateGamePagerAdapter(getSupportFragmentManager()));
        // Keeps up to two pages on each side of the current one alive, so moving between nearby
        // tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);

        TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The pager's adapter must be set before the tab indicator is bound, because the indicator
        // builds its tabs from that adapter.
        pageIndicator.setViewPager(viewPager);
    }
    
    @Override
    protected int getThemeResource(){
    	return R.style.Theme_Something_Light_WhiteBackground;
    }
    
    @Override
    protected String getScreenTitle(){
    	return LanguageManager.getInstance().getStringById(R.string.package_creatematch, R.string.key_creatematch_facebook);
    }
}
