/*
 * Filters a user list adapter's section items against a query in the background. On completion it
 * shows the matches, then a pending search entry for the query, and refreshes the list.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.ui.search.UserListAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserFilterTask extends ZAsyncTask {
    final UserListAdapter listAdapter;
    final String query;
    
    public UserFilterTask(UserListAdapter listAdapter, String query) {
        super();
        this.listAdapter = listAdapter;
        this.query = query;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        return filterUsers((Void[])params);
    }
    
    @Override
    protected void onPostExecute(Object params) {
        publishResults((List<SearchResult>)params);
    }
    
    protected List<SearchResult> filterUsers(Void... v) {
        List<SearchResult> filteredUsers = new ArrayList<SearchResult>();
        
        List<SearchResult> searchableUsers = UserListAdapter.getSectionItems(listAdapter);
        for (SearchResult item : searchableUsers) {
            // A user matches when the username or display name contains the query, ignoring case.
            // Items without a user, such as text entries, are dropped. For example, query "An"
            // matches username "joanna".
            if (item.user != null && (
                    item.user.getUsername() != null && item.user.getUsername().toLowerCase().contains(query.toLowerCase()) ||
                    item.user.getDisplayName() != null && item.user.getDisplayName().toLowerCase().contains(query.toLowerCase()) )) {
                filteredUsers.add(item);
            }
        }
        return filteredUsers;
    }
    
    protected void publishResults(List<SearchResult> filteredUsers) {
        UserListAdapter.setPendingItem(listAdapter, new SearchResult(SearchResult.searchType, query));
        // The pending entry goes after the matches even when there are none, so an empty filter
        // still shows one row.
        filteredUsers.add(UserListAdapter.getPendingItem(listAdapter));
        UserListAdapter.setVisibleItems(listAdapter, filteredUsers);
        listAdapter.notifyDataSetChanged();
    }
}
