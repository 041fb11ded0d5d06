/*
 * Turns a pick in the create-game username search into a new match: tapped results and selected
 * users both go to one method after a null check. Picking yourself shows a toast from the
 * creatematch messages. Any other user gets a match created and shown through the match list
 * model, with a callback that holds this fragment and its activity.
 */
package com.meldelix.draw2.ui.creategame;

import android.support.v4.app.FragmentActivity;

import com.meldelix.draw2.CreateMatchCallback;
import com.meldelix.draw2.CustomToast;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.SearchResult;
import com.meldelix.draw2.UserSearchFragment;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchListModel$CreateGameType;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.search.UserListAdapter;
import com.meldelix.draw2.ui.search.UserListAdapter.UserListType;

/**
 * Fragment for creating a game on the username search button
 */
public class CreateGameUserSearchFragment extends UserSearchFragment {
    
    @Override
    protected void onResultItemSelected(SearchResult result) {
        if (result.user != null) {
            createMatchWithUser(result.user);
        }
    };
    
    @Override
    public UserListAdapter createAdapter() {
        return new UserListAdapter(getActivity(), UserListType.CREATE_GAME_USERNAME);
    }
    
    @Override
    protected void onUserSelected(SMUserVO user) {
        if (user != null) {
            createMatchWithUser(user);
        }
    }
    
    private void createMatchWithUser(SMUserVO user) {
        String userId = user.getUserId();
        
        SMMatchListModel matchData = SomethingApplication.getDataManager().getMatchListModel();
        // The case-insensitive id comparison stops you from starting a game with your own account.
        if (userId.equalsIgnoreCase(AppCredentials.SHARED_INSTANCE.getUserId())) {
            LanguageManager language = LanguageManager.getInstance();
            String msg = language.getStringById(R.string.package_creatematch, R.string.key_creatematch_already_exists);
            SomethingApplication.getSyncManager().showNext(CustomToast.makeToast(null, msg), 3500);
        } else {
            // The activity is read once, so the same instance goes to both the match call and the
            // callback.
            FragmentActivity activity = getActivity();
            // FACEBOOK is chosen only when the adapter's list type is CREATE_GAME_FACEBOOK; any
            // other type, including the CREATE_GAME_USERNAME type that createAdapter builds,
            // creates a USERNAME game.
            matchData.createAndShowNewMatch(activity, userId, adapter.listType == UserListType.CREATE_GAME_FACEBOOK
                    ? SMMatchListModel$CreateGameType.FACEBOOK : SMMatchListModel$CreateGameType.USERNAME, new CreateMatchCallback(this, activity));
        }
    }
}
