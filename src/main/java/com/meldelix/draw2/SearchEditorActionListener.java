/*
 * Handles the keyboard's search key in a search box. On most search screens it looks up the exact
 * typed username through the user search fragment. Multi-select and Facebook invite screens only
 * consume the key.
 */
package com.meldelix.draw2;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.invite.InviteFacebookActivity;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchBaseActivity activity;
    final EditText searchField;
    
    SearchEditorActionListener(SearchBaseActivity activity, EditText searchField) {
        this.activity = activity;
        this.searchField = searchField;
    }
    
    @Override
    public boolean onEditorAction(TextView l, int actionId, KeyEvent event) {
        boolean handled = false;
        
        String pending = null;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // These two screens skip the exact-name lookup, but the key is still reported as
            // handled below.
            if (!(this.activity instanceof MultiSelectBaseActivity) && !(this.activity instanceof InviteFacebookActivity)) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.user_search_fragment);
                if (fragment != null) {
                    UserSearchFragment userSearchFragment = (UserSearchFragment)fragment;
                    pending = searchField.getText().toString();
                    
                    userSearchFragment.lookupUserByUsername(new SearchResult(SearchResult.searchType, pending));
                }
            }
            
            // Every search action returns true, whether or not a lookup ran, so the editor's
            // default handling is skipped. Other actions return false.
            handled = true;
        }
        
        return handled;
    }
}
