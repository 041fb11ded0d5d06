/*
 * User search fragment for one tab of the search screen, in either username or drawing scope.
 * Username scope shows default entries and a loading footer, and passes the query to the adapter.
 * Drawing scope instead fills the list with words matching the query from the word list model.
 * Picking a user or a hashtag opens a profile screen.
 */
package com.meldelix.draw2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends UserSearchFragment {
    public static int usernameScope = 0;
    public static int drawingScope = 1;
    private int scope = usernameScope;
    
    /**
     * The no-argument constructor keeps username scope.
     */
    public SearchResultsFragment() {
    }
    
    public SearchResultsFragment(int scope) {
        this.scope = scope;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.search_fragment;
    }
    
    @Override
    protected boolean showsLoadingFooter() {
        // Only show loading indicator if we're in the user name scope
        return (scope == usernameScope);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter exists only once the superclass view is built, so this must follow
        // super.onCreateView.
        adapter.setShowDefaults(scope == usernameScope);
        // Starting with an empty query fills the list at once; in drawing scope that means an
        // empty word list.
        setSearchQuery("");
        return v;
    }
    
    @Override
    protected void onResultItemSelected(SearchResult result) {
        if (result.user != null) {
            String userId = result.user.getUserId();
            ProfileActivity.openProfile(getActivity(), userId);
        } else if (result.type ==  SearchResult.hashtagType) {
            String term = result.text;
            // Hashtag entries open the profile screen with the term prefixed by "#", so "cat"
            // becomes "#cat".
            ProfileActivity.openProfile(getActivity(), "#" + term);
        }
    }
    
    @Override
    protected void onUserSelected(SMUserVO user) {
        String userId = user.getUserId();
        ProfileActivity.openProfile(getActivity(), userId);
    }
    
    @Override
    public void setSearchQuery(String searchQuery) {
        adapter.setSearchString2(searchQuery);
        
        if (scope == usernameScope) {
            adapter.setSearchString2(searchQuery);
        } else {
            List<String> words = new ArrayList<String>();
            // A null or empty query, or a missing word list model, leaves the word list empty
            // without calling the model.
            if (searchQuery != null && searchQuery.length() > 0 && SomethingApplication.getDataManager().getWordListModel() != null) {
                words = SomethingApplication.getDataManager().getWordListModel().getWordListForQuery(searchQuery);
            }
            adapter.updateWords(words);
        }
    }
}
