/*
 * Base fragment for a searchable user list. When the subclass wants a footer, onCreateView shows a
 * spinner and starts loading every cached user except the current one on a worker. Results are
 * sorted and posted to the main thread, where PostResultsRunnable fills the adapter and removes
 * the footer. A tapped pending search entry looks up that exact username in the user cache. Tapped
 * users and hashtags go to the subclass handlers.
 */
package com.meldelix.draw2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.search.UserListAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class UserSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    protected SMUserCacheModel userCache;
    
    protected UserListAdapter adapter;
    protected ListView listView;    
    
    /**
     * Package-visible so PostResultsRunnable can remove it and null it once results arrive. It
     * stays null when no footer was added.
     */
    View loadingFooter;
    private View loadingSpinner;
    /**
     * Stays null until this class's setSearchQuery runs. While null, every tapped user goes to
     * onResultItemSelected.
     */
    private String searchQuery = null;
    
    public int getLayoutId() {
        return R.layout.user_search_fragment;
    }
    
    protected boolean showsLoadingFooter() {
        return true;
    }
    
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        adapter.setSearchString2(searchQuery);
    }
    
    public UserListAdapter createAdapter() {
        return new UserListAdapter(getActivity());
    }
    
    protected void showUsers(List<SMUserVO> users) {
        postResults(null, null, users);
    }
    
    protected void postResults(String query, List<SMUserVO> searchResults, List<SMUserVO> users) {
        // Sorting uses the users' natural order and reorders the caller's list in place.
        Collections.sort(users);
        // The adapter update runs on the main looper whichever thread delivered the results.
        new Handler(Looper.getMainLooper()).post(new PostResultsRunnable(this, query, searchResults, users));
    }
    
    /**
     * Runs from LoadUsersTask on a worker; the results arrive through UserSearchCachedUsersLoadedCallback.
     */
    protected void loadCachedUsers() {
        // The current user's own id is left out of the set, so they are not loaded into this list.
        Set<String> allUserIds = userCache.getAllCachedUserIdsExceptMine();
        userCache.getUsers(allUserIds, new UserSearchCachedUsersLoadedCallback(this));
    }
    
    protected abstract void onResultItemSelected(SearchResult item);
    protected abstract void onUserSelected(SMUserVO item);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), null);
        userCache = SomethingApplication.getDataManager().getUserCacheModel();

        listView = (ListView)v.findViewById(R.id.user_list_view);
        listView.setOnItemClickListener(this);
        
        adapter = createAdapter();
        if (showsLoadingFooter()) {
            loadingFooter = View.inflate(this.getActivity(), R.layout.feed_loading_cell_view, null);
            loadingSpinner = loadingFooter.findViewById(R.id.feed_cell_loading_spinner);
            loadingFooter.setTag(loadingSpinner);
            loadingSpinner.setVisibility(View.VISIBLE);
            listView.addFooterView(loadingFooter);
            // The load starts only when a footer is shown, so subclasses that turn the footer off
            // never get cached users this way.
            new LoadUsersTask(this).execute(SomethingApplication.getWorkerHandler(), new Void[0]);
        }
        // The footer is added before setAdapter because older ListView releases accept footers
        // only before an adapter is set.
        listView.setAdapter(adapter);
        return v;
    }
    
    @Override
    public void onDestroy() {
        // Nulling the adapter signals PostResultsRunnable and UsernameLookupCallback, which check
        // it before touching the list.
        adapter = null;
        listView.setAdapter(null);
        listView = null;
        
        if (loadingSpinner != null) {
            loadingSpinner.setVisibility(View.GONE);
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResult item = adapter.getVisibleItem(position);
        if (item != null) {
            if (item.type == SearchResult.searchType) {
                lookupUserByUsername(item);
            } else if (item.type == SearchResult.userType || item.type == SearchResult.hashtagType) {
                // When the stored query equals the adapter's current string, a user item is treated
                // as a user selection. Hashtags are always handled as result items.
                if (item.type == SearchResult.userType && searchQuery != null && searchQuery.equalsIgnoreCase(adapter.getSearchString())) {
                    onUserSelected(item.user);
                } else {
                    onResultItemSelected(item);
                }
            }
        }
    }
    
    protected void lookupUserByUsername(SearchResult pending) {
        Set<String> usernames = new HashSet<String>();
        // Usernames are lowercased before lookup, so "Anna" and "anna" search the same name.
        usernames.add(pending.text.toLowerCase());
        
        // UsernameLookupCallback turns the spinner off when the lookup completes.
        adapter.setSearching(true);
        userCache.getUsersByUsername(usernames, new UsernameLookupCallback(this, pending));
    }
}
