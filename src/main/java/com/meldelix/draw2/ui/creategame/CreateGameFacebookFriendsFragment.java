/*
 * Narrows the create-game user search to Facebook friends. It supplies a list adapter of the
 * Facebook type and fills the list from the user cache's Facebook friends, with no network request
 * made here.
 */
package com.meldelix.draw2.ui.creategame;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.ui.search.UserListAdapter;
import com.meldelix.draw2.ui.search.UserListAdapter.UserListType;

/**
 * The user's Facebook friends who play, to start a game with.
 */
public class CreateGameFacebookFriendsFragment extends CreateGameUserSearchFragment {

    @Override
    public UserListAdapter createAdapter() {
        return new UserListAdapter(getActivity(), UserListType.CREATE_GAME_FACEBOOK);
    }

    @Override
    protected void loadCachedUsers() {
        showUsers(SomethingApplication.getDataManager().getUserCacheModel().getAllCachedFacebookFriends());
    }
}
