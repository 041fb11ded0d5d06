/*
 * Runs the owning fragment's cached-user load on whatever handler it is executed with. The generic
 * doInBackground entry casts its arguments and delegates to loadInBackground, which returns
 * nothing.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

class LoadUsersTask extends ZAsyncTask {
    final UserSearchFragment fragment;
    
    LoadUsersTask(UserSearchFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        return loadInBackground((Void[])params);
    }
    
    protected Void loadInBackground(Void... v) {
        fragment.loadCachedUsers();
        return null;
    }
}
