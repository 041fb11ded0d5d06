/*
 * Main-thread step that hands a finished user load to the fragment's adapter and then takes the
 * loading footer off the list.
 */
package com.meldelix.draw2;

import java.util.List;

class PostResultsRunnable implements Runnable {
    final UserSearchFragment fragment;
    final String query;
    final List existingUsers;
    final List newUsers;
    
    PostResultsRunnable(UserSearchFragment fragment, String query, List existingUsers, List newUsers) {
        this.fragment = fragment;
        this.query = query;
        this.existingUsers = existingUsers;
        this.newUsers = newUsers;
    }
    
    @Override
    public void run() {
        if (fragment.adapter != null) {
            fragment.adapter.updateResults(query, existingUsers, newUsers, true);
            // Nulling loadingFooter after removal stops a later runnable from removing it again. A
            // null adapter means the fragment was destroyed, so nothing runs.
            synchronized (this) {
                if (fragment.loadingFooter != null && fragment.listView != null) {
                    fragment.listView.removeFooterView(fragment.loadingFooter);
                    fragment.loadingFooter = null;
                }
            }
        }
    }
}
