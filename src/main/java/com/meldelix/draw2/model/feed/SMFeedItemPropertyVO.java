package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.model.PersistentVO;

/**
 * Persistant data object that contains data that is associated with the feed item (url) and reflects
 * various events or notation that the user has taken.
 */
public class SMFeedItemPropertyVO extends PersistentVO {

    /**
     * Create a new instance of the SMFeedItemPropertyVO that is associated with
     * the feed url.
     */
    public static SMFeedItemPropertyVO newPropertyWithUri(String url) {
        SMFeedItemPropertyVO result = new SMFeedItemPropertyVO();
        result.feedUri = url;
        // Stored in seconds, the same unit setLastRequested stores after dividing by 1000.
        result.lastRequested = ServerTimer.getInstance().getServerTimeSeconds();

        return result;
    }

    // Enumerated like states of the user for the feed item
    public static final int LIKESTATE_NEVER_LIKED = 0;
    public static final int LIKESTATE_LIKED = 1;
    public static final int LIKESTATE_UNLIKED = 2;

    // Internal url that this property represents.
    private String feedUri;

    // User has liked or not the feed item. Use the LIKESTATE enumeration
    private int likeState;

    // User has viewed the item.
    private Boolean hasSeen = false;

    /**
     * Boxed Boolean fields may come back null from stored data. The getters treat null as false.
     */
    private Boolean isReported = false;

    // Timestamp in seconds of the last time that the user has requested this item.
    private double lastRequested;

    /**
     * Copies all the values of the current property object into the passed in
     * object and marks it dirty.
     */
    public void copyTo(SMFeedItemPropertyVO value) {
        value.feedUri = feedUri;
        value.likeState = likeState;
        value.hasSeen = hasSeen;
        value.isReported = isReported;
        value.lastRequested = lastRequested;
        // Marks the target dirty so it gets saved even if its values already matched.
        value.isDirty = true;
    }

    @Override
    protected Object identifier() {
        // The feed uri is the key that itemByKey and containsItemByKey look up.
        return feedUri;
    }

    /**
     * @return The internal URL that this property object represents
     */
    public String getFeedUri() { return feedUri; }

    /**
     * @return If the feeduri has been liked by the user or not. Use the LIKESTATE constants.
     */
    public int getLikeState() { return likeState; }

    /**
     * Sets like above
     *
     * @param value - update like state
     */
    public void setLikeState(int value) {
        // The dirty flag is set only on a real change, which avoids needless saves and syncs.
        if(this.likeState != value) {
            likeState = value;
            isDirty = true;
        }
    }

    public boolean getHasSeen() {
        return hasSeen != null ? hasSeen : false;
    }

    public void setHasSeen(boolean value) {
        if (getHasSeen() != value) {
            hasSeen = value;
            isDirty = true;
        }
    }

    public boolean getIsReported() {
        return isReported != null ? isReported : false;
    }

    public void setIsReported(boolean value) {
        if (getIsReported() != value) {
            isReported = value;
            isDirty = true;
        }
    }

    public double getLastRequested() { return lastRequested; }

    /**
     * Sets the last requested timestamp
     *
     * @param value - new value in msecs
     */
    public void setLastRequested(long value) {
        // Integer division happens before the widening to double, so the fraction is dropped: 1500
        // ms becomes 1.0 s.
        double ts = value / 1000;
        if (ts != lastRequested) {
            lastRequested = ts;
            isDirty = true;
        }
    }

    /**
     * @return The timestamp in epochs milliseconds
     */
    public long getLastRequestedInMsecs() {
        // Converts the stored seconds back to milliseconds: 1.0 s becomes 1000.
        return Math.round(lastRequested * 1000d);
    }
}
