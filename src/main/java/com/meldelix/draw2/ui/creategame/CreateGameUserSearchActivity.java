package com.meldelix.draw2.ui.creategame;

import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.SearchBaseActivity;
import com.meldelix.draw2.googleplay.free.R;

/**
 * Activity used to display create game user search results
 */
public class CreateGameUserSearchActivity extends SearchBaseActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.create_game_user_search_activity;
    }

    @Override
    protected String getSearchHint() {
        return LanguageManager.getInstance().getStringById(R.string.package_gallery, R.string.key_gallery_search_gallery_for_users);
    }
}
