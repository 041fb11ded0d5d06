package com.meldelix.draw2.model.user;

import com.meldelix.draw2.MoveSubmittedStatEvent;
import com.meldelix.draw2.GameStringUtils;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.SMHasUserId;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.FeedService;
import com.meldelix.draw2.net.UserService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Followers of a user, stored locally under a table name and a user id with "%" replaced. Paging
 * loads user details FETCH_LIMIT at a time, starting at mFetchOffset.
 */
public class SMFollowerModel extends SMHasUserId<SMFollowerVO> {
    //--------------------------------------------------------------------------
    //
    // Private Constants
    //
    //--------------------------------------------------------------------------

    private final static int FETCH_LIMIT = 20;

    protected static SMUserCacheModel sUserCacheModel = SomethingApplication.getDataManager().getUserCacheModel();
    protected static FeedService sFeedService = SomethingApplication.getSessionTracker().getFeedService();


    //--------------------------------------------------------------------------
    //
    // Private Properties
    //
    //--------------------------------------------------------------------------

    protected int mFetchOffset = 0;
    protected List<SMFollowerVO> mSortedFollowerVOs;


    //--------------------------------------------------------------------------
    //
    // Constructors and Initialization
    //
    //--------------------------------------------------------------------------


    protected SMFollowerModel(String userId, String tableName) {
        // The id is encoded before the base class uses it as a key, so "a%b" is stored as "a_b".
        super(dbEncode(userId), tableName);

        itemType = SMFollowerVO.class;
        mSortedFollowerVOs = new ArrayList<SMFollowerVO>();
        readLocal();
    }

    public SMFollowerModel(String userId) {
        this(userId, getBaseTableName());
    }

    static public String getBaseTableName() {
        return "followers";
    }


    //--------------------------------------------------------------------------
    //
    // Public Methods
    //
    //--------------------------------------------------------------------------

    protected void listChanged(){
        SMUserPropertyVO prop = SMUserPropertyVO.propertyWithKey("totalFollowers", size());
        SomethingApplication.getEventBus().post(new MoveSubmittedStatEvent(this, prop, AppCredentials.SHARED_INSTANCE.getUserId()));
    }

    public void fetchUserIds(SMFollowerModel$FetchUsersCallback callback) {
        sFeedService.getFollowersForUser(userId, new SMFollowerModelFetchFollowersHandler(this, UserService.UserIdsResponse.class, callback));
    }

    public List<SMUserVO> getCachedSortedUsers(){
        // Returns only users already paged in, e.g. offset 20 of 35 sorted followers gives the
        // first 20.
        int count = Math.min(mSortedFollowerVOs.size(), mFetchOffset);
        List<String> userIds = new ArrayList<String>(count);
        for(int i = 0; i < count; i++){
            userIds.add(mSortedFollowerVOs.get(i).getUserId());
        }
        return sUserCacheModel.getOrderedCachedUsers(userIds);
    }

    public void cacheMoreUsers(SMFollowerModel$CacheMoreUsersCallback callback){
        if(mSortedFollowerVOs.size() < mFetchOffset){
            if(callback != null) callback.complete(false);
        } else {
            // Requests at most FETCH_LIMIT more, e.g. offset 20 with 35 followers fetches indices
            // 20 to 34.
            int max = Math.min(mFetchOffset + FETCH_LIMIT, mSortedFollowerVOs.size());
            Set followersToFetch = new HashSet(mSortedFollowerVOs.subList(mFetchOffset, max));
            sUserCacheModel.getAssociatedUsers(followersToFetch, new SMFollowerModelCacheMoreUsersCompletion(this, followersToFetch, max, callback));
        }
    }


    /**
     * Convenience method when removing or adding  local instances of SMFollower or SMFollowings, but without
     * directly talking to the server to update the SMFollower or SMFollowings count for a given profile
     * @param isIncrement if we should add 1 to the count, otherwise subtract one
     */
    public void updateFollowCount(boolean isIncrement) {
       // Changes only the local stored count by one; nothing here stops it from going below zero.
       setIdCount(getIdCount()+((isIncrement) ? 1 : -1));
    }

    /**
     * Convenience method to get the count of followers or followings for a given profile
     */
    public int getIdCount() {
        return (Integer)getSetting("count", 0);
    }

    /**
     * Convenience method to set the count of followers or followings for a given profile
     */
    public void setIdCount(int value) {
        setSetting("count", value);
    }

    /**
     * Given a userId, update the follower and followings counts for an associated SMFollower or SMFollowing
     * instance for a given profile
     */
    public static void setCounts(String userId, SMFollowerModel$SetCountsCallback callback) {
        SMFolloweeModel followee  = SomethingApplication.getDataManager().getFolloweeModel(userId);
        SMFollowerModel follower  = SomethingApplication.getDataManager().getFollowerModel(userId);

        // Models are looked up with the raw id, but the server is queried with the decoded id.
        userId = GameStringUtils.decodeUrl(userId);
        sFeedService.followCount(userId, new SMFollowerModelFollowCountHandler(UserService.FollowCountResponse.class, followee, follower, callback));


    }


    //--------------------------------------------------------------------------
    //
    // Protected Methods
    //
    //--------------------------------------------------------------------------

    @Override
    protected void syncRemote(boolean isSave) {
        fetchUserIds(new SMFollowerModelSyncRemoteCallback(this));
    }

    @Override
    protected boolean resolveSyncConflicts(List<SMFollowerVO> toPurge) {
        return false;
    }

    protected boolean mergeResults(Set<String> ids) {
        // A change is seen when the server has an id that is missing locally, or when a local id
        // is no longer on the server.
        boolean hasChange = !allKeys().containsAll(ids) || !ids.containsAll(allKeys());
        if (hasChange) {
            ArrayList<SMFollowerVO> items = new ArrayList<SMFollowerVO>(ids.size());

            // The list is replaced, not merged, so local ids missing from the server are dropped.
            clear();
            for (String id : ids) {
                items.add(new SMFollowerVO(id));
            }
            addAndPersistItemsInOrder(items);
            // the stored count is only ever raised here
            if(getIdCount() < items.size()) {
                setIdCount(items.size());
            }
            listChanged();
        }
        return hasChange;
    }

    protected void parseFetchResults(UserService.UserIdsResponse response){
        mergeResults(response.userIds);
        mSortedFollowerVOs = sortedList();
    }

    /**
     * Replaces every "%" with "_" so the id can be used as a local storage key.
     */
    static public String dbEncode(String s) {
        return s.replace("%", "_");
    }
}
