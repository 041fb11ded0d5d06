/*
 * Completes an exact-username lookup, but only if the fragment still has its adapter. It stops the
 * search spinner, then either shows a localized "not found" toast naming the typed text or puts
 * the returned user into the adapter.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserCacheModel.GetMultipleUserVOsCallback;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class UsernameLookupCallback implements GetMultipleUserVOsCallback {
    final UserSearchFragment fragment;
    final SearchResult result;
    
    UsernameLookupCallback(UserSearchFragment fragment, SearchResult result) {
        this.fragment = fragment;
        this.result = result;
    }
    
    @Override
    public void completion(Set<SMUserVO> users) {
        if (fragment.adapter != null) {
            fragment.adapter.setSearching(false);
            
            // A null set is handled the same as an empty one.
            if (users == null || users.size() == 0) {
                Map<String, Object> templateValues = new HashMap<String, Object>();
                templateValues.put("searchText", result.text);
                String message = LanguageManager.getInstance().getFormattedStringById(R.string.package_app, R.string.key_app_search_failed, templateValues);
                fragment.getActivity().runOnUiThread(new ShowMessageRunnable(this, message));
            } else {
                // Only one user is shown. If the set holds several, which one comes first depends
                // on the set's iteration order.
                SMUserVO user = (SMUserVO)users.toArray()[0];
                fragment.adapter.showUser(user);
            }
        }
    }        
}
