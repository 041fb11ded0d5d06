/*
 * Search screen for picking a chat partner: the base search activity does the work, and this
 * subclass supplies only the chat search layout and a localized user-search hint from the gallery
 * package.
 */
package com.meldelix.draw2.ui.chat;

import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.SearchBaseActivity;
import com.meldelix.draw2.googleplay.free.R;

/**
 * Activity used to display chat user search results
 */
public class ChatUserSearchActivity extends SearchBaseActivity {
    
    @Override
    protected int getContentLayoutId() {
        return R.layout.create_chat_user_search_activity;
    }

    @Override
    protected String getSearchHint() {
        return LanguageManager.getInstance().getStringById(R.string.package_gallery, R.string.key_gallery_search_gallery_for_users);
    }
}
