/*
 * Base screen for search activities. Subclasses supply a layout and a hint, and the action bar is
 * replaced with a search box. Each edit runs afterTextChanged, which passes the full text to the
 * user search fragment in that layout as its query. The keyboard's search key is handled by
 * SearchEditorActionListener. The activity acts as its own text watcher unless a subclass returns
 * another watcher, or null, from getTextWatcher.
 */
package com.meldelix.draw2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meldelix.draw2.googleplay.free.R;

public abstract class SearchBaseActivity extends BaseActivity implements TextWatcher {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must contain a UserSearchFragment with id user_search_fragment,
        // because applySearchQuery casts the result of the lookup without checking it.
        setContentView(getContentLayoutId());
        getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.headerbar_bg_repeat_no_dropshadow));
        getSupportActionBar().setIcon(R.drawable.header_pencil_states);
    }
    
    protected abstract int getContentLayoutId();
    
    @Override
    protected int getThemeResource() {
        return R.style.Theme_Something_Light_WhiteBackground;
    }
    
    protected abstract String getSearchHint();
    
    protected TextWatcher getTextWatcher() {
        return this;
    }
    
    @Override
    public void afterTextChanged(Editable arg0) {
        // A null Editable becomes an empty query, so the fragment always receives a string.
        applySearchQuery(arg0 == null ? "" : arg0.toString());
    }
    
    protected void applySearchQuery(String query) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.user_search_fragment);
        ((UserSearchFragment)fragment).setSearchQuery(query);
    }
    
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    protected void setupActionBar() {
        LayoutInflater mInflater = getLayoutInflater();
        View searchBox = mInflater.inflate(R.layout.action_bar_view_search, null);
        
        getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.headerbar_bg_repeat_no_dropshadow));
        getSupportActionBar().setCustomView(searchBox);
        // show the custom view only
        getSupportActionBar().setDisplayOptions(16);

        final LinearLayout backLayout = (LinearLayout)findViewById(R.id.action_bar_back_layout);
        backLayout.setOnClickListener(new SearchBackClickListener(this));
        
        EditText searchField = (EditText)searchBox.findViewById(R.id.action_bar_search);
        searchField.setHint(getSearchHint());
        // A subclass that returns null here gets a box that never filters as the user types. The
        // search key still works through the editor action listener.
        if (getTextWatcher() != null) {
            searchField.addTextChangedListener(getTextWatcher());
        }
        searchField.setOnEditorActionListener(new SearchEditorActionListener(this, searchField));
    }
    
    @Override
    protected String getScreenTitle() {
        return "";
    }
}
