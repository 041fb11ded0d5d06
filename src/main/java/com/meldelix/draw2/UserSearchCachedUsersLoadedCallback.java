/*
 * Adapts the cache's set callback to the search fragment by copying the users into a list.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserCacheModel.GetMultipleUserVOsCallback;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Converts the loaded set into a list, which showUsers then sorts.
 */
class UserSearchCachedUsersLoadedCallback implements GetMultipleUserVOsCallback {
    final UserSearchFragment fragment;
    
    UserSearchCachedUsersLoadedCallback(UserSearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void completion(Set<SMUserVO> users) {
        // The list starts in the set's iteration order. A null set makes the ArrayList constructor
        // throw NullPointerException.
        List<SMUserVO> list = new ArrayList<SMUserVO>(users);
        fragment.showUsers(list);
    }
}
