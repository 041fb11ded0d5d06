/*
 * Tracks the users a given user follows, stored under the "followees" table and reusing the
 * follower model's local store, id merge and stored count. Following or unfollowing changes the
 * local list and counts first, also adjusts the other user's follower model, then sends the
 * request through the shared feed service and calls listChanged to post the new size. Mass follow
 * adds ids locally and sends them; the server's reply arrives on the event bus, where any ids
 * still missing are added and saved.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.MoveSubmittedStatEvent;
import com.meldelix.draw2.GameStringUtils;
import com.meldelix.draw2.UnfollowUserEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventMassFollowUsers;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.JsonHelper;
import com.meldelix.draw2.net.UserService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SMFolloweeModel extends SMFollowerModel {

    private final static String LOG_TAG = SMFolloweeModel.class.getSimpleName();

    //--------------------------------------------------------------------------
    //
    // Constructors and Initialization
    //
    //--------------------------------------------------------------------------

    public SMFolloweeModel(String userId) {
        // The superclass constructor replaces "%" with "_" in the id and reads the local store
        // before this registers with the bus.
        super(userId, getBaseTableName());
        // The mass follow answer comes back as a bus event.
        SomethingApplication.getEventBus().register(this);
    }

    static public String getBaseTableName() {
        return "followees";
    }

    public void fetchUserIds() {
        sFeedService.getFolloweesForUser(userId, new SMFolloweeModelFetchFolloweesHandler(this, UserService.UserIdsResponse.class));
    }

    @Override
    protected void listChanged() {
        // The size is reported as "totalFollowees" and attributed to the signed-in user, not to
        // this model's user.
        SMUserPropertyVO prop = SMUserPropertyVO.propertyWithKey("totalFollowees", size());
        SomethingApplication.getEventBus().post(new MoveSubmittedStatEvent(this, prop, AppCredentials.SHARED_INSTANCE.getUserId()));
    }

    @Override
    public void fetchUserIds(SMFollowerModel$FetchUsersCallback callback) {
        sFeedService.getFolloweesForUser(userId, new SMFolloweeModelFetchFolloweesCallbackHandler(this, UserService.UserIdsResponse.class, callback));
    }

    public void followUser(String userId) {
        addItem(new SMFollowerVO(userId));
        updateFollowCount(true);
        // This is the followed user's follower model, so its stored count rises with this user's
        // followee count before any request is sent.
        SomethingApplication.getDataManager().getModel(SMFollowerModel.class, userId).updateFollowCount(true);
        sFeedService.followUser(userId);
        SomethingApplication.getDataManager().getModel(SMFollowerModel.class, userId).listChanged();
        listChanged();

    }

    /**
     * A null list does nothing. Example: ["a","%b","c"] with "a" already followed adds only "c",
     * raises the counts once, and still sends ["a","c"].
     */
    public void massFollowUsers(List<String> userIds) {
        if (userIds != null) {
            SMFollowerVO vo;
            List<String> providedFollowers = new ArrayList<String>();
            for (String id : userIds) {
                // ids starting with % are skipped
                if (id.startsWith("%")) {
                    continue;
                }
                providedFollowers.add(id);
                if (!containsItemByKey(id)) {
                    vo = new SMFollowerVO(id);
                    addItem(vo);
                    updateFollowCount(true);
                    SomethingApplication.getDataManager().getModel(SMFollowerModel.class, id).updateFollowCount(true);
                }
            }
            listChanged();
            syncLocal();
            sFeedService.massFollowUsers(userId, providedFollowers);
        }
    }

    public void unfollowUser(String userId) {
        // When removal reports false, nothing else happens: no count change, event or request.
        if (removeItem(itemByKey(userId))) {
            updateFollowCount(false);
            SomethingApplication.getDataManager().getModel(SMFollowerModel.class, userId).updateFollowCount(false);
            SomethingApplication.getEventBus().post(new UnfollowUserEvent(null));
            sFeedService.unfollowUser(userId);
            listChanged();
        }
    }

    /**
     * A null callback skips the server check; otherwise SMFolloweeModelIsFollowingHandler passes
     * the answer on.
     */
    public void isFollowing(String checkUserId, SMFolloweeModel$IsFollowingCallback callback) {
        if (callback != null) {
            sFeedService.isFollowingUser(checkUserId, new SMFolloweeModelIsFollowingHandler(this, callback));
        }
    }

    /**
     * Answers from the local list alone, with no server call.
     */
    public boolean isFollowingCached(String checkUserId) {
        return containsItemByKey(checkUserId);
    }

    /**
     * This model's own user is left out; since results go into a Set, ids that decode to the same
     * value collapse into one.
     */
    public Set<String> getAllUserIdsExceptCurrentUser() {
        Collection<SMFollowerVO> follows = itemEnumerator();
        Set<String> userIds = new HashSet<String>(size());
        for (SMFollowerVO item : follows) {
            if (item instanceof SMFollowerVO) {
                if (!userId.equals(item.getUserId())) {
                    if (item.getUserId().charAt(0) == '%') {
                        // ids starting with % are decoded
                        userIds.add(GameStringUtils.decodeUrl(item.getUserId()));
                    } else {
                        userIds.add(item.getUserId());
                    }
                }
            }
        }
        return userIds;
    }

    /**
     * Keeps each followee whose id is also a key in the other model, e.g. users followed by both
     * when given another user's followee model.
     */
    public Set<SMFollowerVO> getIntersectionOfUsers(SMFollowerModel otherFollows) {
        Set<SMFollowerVO> results = new HashSet<SMFollowerVO>();

        Collection<SMFollowerVO> follows = itemEnumerator();

        for (SMFollowerVO item : follows) {
            if (otherFollows.containsItemByKey(item.getUserId())) {
                results.add(item);
            }
        }

        return results;
    }

    //------EVENT HANDLERS------------------------------------------------------

    @Subscribe
    public void onMassFollowUsersEvent(SMServiceEventMassFollowUsers e) {
        // Every followee model gets the event; only the one whose user sent the request applies it.
        if (!userId.equals(e.getFollowerUserId())) {
            return;
        }

        if (e.isSuccess()) {
            // listChanged and syncLocal run only if the reply adds at least one id not already in
            // the list.
            boolean isNew = false;
            SMFolloweeModel$MassFollowUsersResponse response = JsonHelper.fromJson(e.getContent(),
                    SMFolloweeModel$MassFollowUsersResponse.class);

            if (response != null) {
                SMFollowerVO vo;
                for (String id : response.following) {

                    // ids starting with % are skipped
                    if (id.startsWith("%")) {
                        continue;
                    }

                    if (!containsItemByKey(id)) {
                        isNew = true;
                        // Unlike massFollowUsers, ids added from the reply don't change any stored
                        // count.
                        vo = new SMFollowerVO(id);
                        addItem(vo);
                    }
                }
                if (isNew) {
                    listChanged();
                    syncLocal();
                }
            }
        }
    }

}
