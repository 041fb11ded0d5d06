package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Async task to load Facebook friends. */
class FacebookFriendsLoadTask extends ZAsyncTask<Void, Void, Void> {

    final RecommendedUserListAdapter owner;
    final Runnable onDone;

    FacebookFriendsLoadTask(final RecommendedUserListAdapter owner, final Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Load all facebook friends
        List<SMUserVO> friends = new ArrayList<SMUserVO>(this.owner.userCache.getAllCachedFacebookFriends());
        String me = AppCredentials.SHARED_INSTANCE.getUserId();

        // Get userIds who have played with us
        SMMatchListModel matches = SomethingApplication.getDataManager().getMatchListModel();
        // Using a set drops opponents found in more than one match.
        Set<String> opponentIds = new HashSet<String>();
        for (SMMatchVO vo : matches.getMyTurns()) {
            opponentIds.addAll(vo.opponentsOf(me));
        }

        for (SMMatchVO vo : matches.getTheirTurns()) {
            opponentIds.addAll(vo.opponentsOf(me));
        }

        // Fetch SMUserVOs for the opponent ids
        this.owner.userCache.getUsers(opponentIds, new FacebookFriendsMergeCallback(this, friends));

        // This will finish when the UserCache comes back
        return null;
    }
}
