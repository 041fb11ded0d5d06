/*
 * Handles picks from the chat user search: a tapped search result and a selected user both go to
 * one check, which either opens a one-to-one chat or shows a toast. The user must not be the
 * signed-in account and must pass both eligibility checks. Only then is a join task started on its
 * own thread and the chat screen launched with the user's id as an extra.
 */
package com.meldelix.draw2.ui.chat;

import android.content.Intent;
import android.widget.Toast;

import com.meldelix.draw2.ChatJoinTask;
import com.meldelix.draw2.CustomToast;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.MatchEligibilityChecker;
import com.meldelix.draw2.SearchResult;
import com.meldelix.draw2.UserSearchFragment;
import com.meldelix.draw2.activity.IndividualChatActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.search.UserListAdapter;
import com.meldelix.draw2.ui.search.UserListAdapter.UserListType;

/**
 * Fragment for chat conversation search activity
 */
public class ChatUserSearchFragment extends UserSearchFragment {

    @Override
    public UserListAdapter createAdapter() {
        return new UserListAdapter(getActivity(), UserListType.CHAT);
    }

    @Override
    protected void onResultItemSelected(SearchResult result) {
        SMUserVO user = result.user;
        // Search results pass false as the opponent flag and direct user selection passes true;
        // the flag reaches only the recipient eligibility check.
        startChatIfAllowed(user, false);
    }
    
    @Override
    protected void onUserSelected(SMUserVO user) {
        startChatIfAllowed(user, true);
    }
    
    private void startChatIfAllowed(SMUserVO user, boolean isOpponent){
        //Do a privacy check with this user
        MatchEligibilityChecker helper = SomethingApplication.getAppHelper();

        // Ids are compared ignoring case, so an id that differs from the signed-in id only in
        // letter case still counts as yourself.
        if (user.getUserId().equalsIgnoreCase(AppCredentials.SHARED_INSTANCE.getUserId())){
            String msg = "You cannot chat with yourself";
            SomethingApplication.getSyncManager().showNext(CustomToast.makeText(getActivity(), msg, Toast.LENGTH_LONG), 3500);
        } else if (helper.isEligibleRecipient(user.getUserId(), isOpponent) && helper.isEligibleOpponent(user.getUserId())){
            // The join task runs on a new thread and is not awaited, so the chat screen opens
            // while it may still be running.
            new Thread(new ChatJoinTask(this, user)).start();
            Intent intent = new Intent(getActivity(), IndividualChatActivity.class);
            intent.putExtra(IndividualChatActivity.opponentZidExtra, user.getUserId());
            getActivity().startActivity(intent);
        } else {
            LanguageManager manager = LanguageManager.getInstance();
            String msg = manager.getStringById(R.string.package_error, R.string.key_error_privacy_limitation_chat);
            SomethingApplication.getSyncManager().showNext(CustomToast.makeText(getActivity(), msg, Toast.LENGTH_LONG), 3500);
        }
    }
}
