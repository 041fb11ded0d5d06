/*
 * Models one feed item, such as a drawing, share, comment, stamp or follow entry, as a
 * PersistentVO whose setters raise the inherited isDirty flag. Share, free-draw share, comment and
 * stamp items wrap a referenceItem. Many getters for caption, counts, comments, likes, meta and
 * images read from that wrapped item instead of their own fields: some only when
 * shouldUseReferenceItem agrees, others whenever a reference item exists. Identity is the lazily
 * built uri, which also keys the per-item like and report state in a shared
 * SMFeedItemPropertyModel. Like keys are static and must be registered through setLikeKeys before
 * setMyLikesFromArray or getLikeKeys is called.
 */
package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.ErrorReporter;
import com.meldelix.draw2.ImageLoader;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.SMHasAssociatedUserIds;
import com.meldelix.draw2.model.SMHasBinaryTracks;
import com.meldelix.draw2.net.AppCredentials;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SMFeedItemVO extends PersistentVO implements SMHasAssociatedUserIds, SMHasBinaryTracks, SMFeedItemInterface {

    public static final int SMFeedItem_TypeAuxProfile = 1000;
    public static final String SMFeedItemVOKey = "SMFeedItemVOKey";

    // private
    private long cacheDetailsLocalTimestamp;

    /**
     * Copied by both the copy constructor and copyTo, and marks the item dirty when set through
     * its setter.
     */
    private long cacheLocalTimestamp; // local timestamp of when this feed item is updated

    // state
    private String uri;

    // fields
    private String userId;
    private int appId;
    private String feedName;
    private long timestamp;
    private int type;
    private String referenceUserId;
    private String referenceUri;
    private Boolean allowComments;
    private Boolean isPrivate;
    private String caption;
    private List<String> fromUserIds;
    private String imageUrl;
    private String imageUrlForProfile;
    /**
     * Held as a plain Object. Only a Map value is ever read, through getMetaSource; any other
     * value reads as an empty map.
     */
    private Object meta;
    private int numComments;
    private int numShares;
    private int numViews;

    // meta feed items
    private SMFeedItemVO referenceItem;

    /**
     * Like counts keyed by like type, such as LIKE_TYPE_KEY_LIKE; getTotalLikes sums the values.
     */
    private Map<String, Integer> numLikes = new HashMap<String, Integer>();
    private SMCommentsVO comments = new SMCommentsVO();
    private Map<String, Boolean> likes = new HashMap<String, Boolean>();
    /**
     * Like keys the current user has applied. setMyLike keeps it in step with numLikes and the
     * stored like state.
     */
    private List<String> myLikes = new ArrayList<String>();

    /**
     * A null value reads as not deleted in isDeleted, and the copy constructor turns null into
     * false.
     */
    private Boolean deleted;

    /**
     * Lazily filled from the data manager by getItemPropertyModel and shared by every instance
     * until clearItemPropertyModel resets it.
     */
    private static SMFeedItemPropertyModel sItemPropertyModel = null;
    /**
     * Stays null until setLikeKeys runs. getLikeKeys throws while it is null.
     */
    public static List<String> sLikeKeys;

    public static final int SMFeedItem_TypeDrawing = 1;
    public static final int SMFeedItem_TypeShare = 2;
    public static final int SMFeedItem_TypeComment = 3;
    public static final int SMFeedItem_TypeStamp = 4;
    public static final int SMFeedItem_TypeFreeDrawShare = 5;
    public static final int SMFeedItem_TypeLink = 6;
    public static final int SMFeedItem_TypeFreeDrawDrawing = 7;
    public static final int SMFeedItem_TypeFollowing = 8;
    public static final int SMFeedItem_TypeFollower = 9;

    public SMFeedItemVO() {

    }

    /**
     * Deep copies lists, maps, comments and the reference item, which is copied recursively
     * through this same constructor, so later changes to the copy do not reach the source's
     * collections. meta is the one object field shared with the source, not copied. Collections
     * that are null on the source keep this object's empty defaults instead of becoming null.
     */
    public SMFeedItemVO(SMFeedItemVO source) {

        this.uri = source.uri;

        //Copy the fields
        this.userId = source.userId;
        this.appId = source.appId;
        this.feedName = source.feedName;

        this.timestamp = source.timestamp;
        this.cacheLocalTimestamp = source.cacheLocalTimestamp;
        this.type = source.type;
        this.referenceUserId = source.referenceUserId;
        this.referenceUri = source.referenceUri;
        this.allowComments = source.allowComments;
        this.isPrivate = source.isPrivate;
        this.caption = source.caption;
        if (source.fromUserIds != null) {
            this.fromUserIds = new ArrayList<String>(source.fromUserIds.size());
            this.fromUserIds.addAll(source.fromUserIds);
        }
        this.imageUrl = source.imageUrl;
        this.imageUrlForProfile = source.imageUrlForProfile;

        if (source.meta != null) {
            this.meta = source.meta;
        }

        this.numComments = source.numComments;
        this.numShares = source.numShares;
        this.numViews = source.numViews;

        if (source.referenceItem != null) {
            this.referenceItem = new SMFeedItemVO(source.referenceItem);
        }

        if (source.numLikes != null) {
            this.numLikes = new HashMap<String, Integer>(source.numLikes.size());
            this.numLikes.putAll(source.numLikes);
        }

        if (source.comments != null) {
            this.comments = new SMCommentsVO(source.comments);
        }

        if (source.likes != null) {
            this.likes = new HashMap<String, Boolean>(source.likes.size());
            this.likes.putAll(source.likes);
        }
        if (source.myLikes != null) {
            this.myLikes = new ArrayList<String>(source.myLikes.size());
            this.myLikes.addAll(source.myLikes);
        }

        // Normalises a null deleted flag to false, so a copy always holds an explicit value.
        if (source.deleted != null) {
            this.deleted = source.deleted;
        } else {
            this.deleted = false;
        }

        // A fresh copy counts as unsaved, so it is persisted even if the source was not.
        isDirty = true;
    }

    /**
     * Unlike the copy constructor, this is mostly shallow. The peer ends up sharing fromUserIds,
     * meta, numLikes, comments and likes with this object, so later mutations through either one,
     * such as setNumLikes(key, value) or addComment, are seen by both. Only myLikes gets a fresh
     * list.
     */
    public void copyTo(SMFeedItemVO peer) {
        //Copy the fields
        peer.uri = uri;
        peer.userId = userId;
        peer.appId = appId;
        peer.feedName = feedName;

        peer.timestamp = timestamp;
        peer.cacheLocalTimestamp = cacheLocalTimestamp;
        peer.type = type;
        peer.referenceUserId = referenceUserId;
        peer.referenceUri = referenceUri;
        peer.allowComments = allowComments;
        peer.isPrivate = isPrivate;
        peer.caption = caption;

        peer.fromUserIds = fromUserIds;

        peer.imageUrl = imageUrl;
        peer.imageUrlForProfile = imageUrlForProfile;

        peer.meta = meta;

        peer.numComments = numComments;
        peer.numShares = numShares;

        // When both sides already hold a reference item, the peer's existing object is updated in
        // place so other holders of it see the new values. Otherwise the peer adopts this item's
        // reference object, or null.
        if (this.referenceItem != null && peer.referenceItem != null) {
            this.referenceItem.copyTo(peer.referenceItem);
        } else {
            peer.referenceItem = this.referenceItem;
        }

        peer.numLikes = numLikes;

        peer.comments = comments;

        peer.likes = likes;

        peer.myLikes = new ArrayList<String>(this.myLikes);

        peer.numViews = numViews;

        peer.isDirty = true;

        peer.deleted = deleted;
    }

    /**
     * Callers must call clearItemPropertyModel when the data manager's current model changes;
     * otherwise this keeps returning the first model it fetched.
     */
    private static SMFeedItemPropertyModel getItemPropertyModel() {
        if (SMFeedItemVO.sItemPropertyModel == null) {
            SMFeedItemVO.sItemPropertyModel = SomethingApplication.getDataManager().getCurrentFeedItemPropertyModel();
        }
        return SMFeedItemVO.sItemPropertyModel;
    }

    public static void clearItemPropertyModel() {
        SMFeedItemVO.sItemPropertyModel = null;
    }

    @Override
    protected Object identifier() {
        // Identity comes from the uri, so two items built from the same app, feed, user and
        // timestamp resolve to the same identifier.
        return getUri();
    }

    // SMHasAssociatedUserIds

    @Override
    public Set<String> getAssociatedUserIds() {
        // Collects this item and, for wrapper types only, its reference item, then gathers every
        // user id tied to either: owner, referenced user, from-user list and comment authors.
        List<SMFeedItemVO> flatItems = new ArrayList<SMFeedItemVO>();
        flatItems.add(this);
        if (this.shouldUseReferenceItem() && this.getReferenceItem() != null) {
            flatItems.add(this.getReferenceItem());
        }

        Set<String> fromUserIds = new HashSet<String>();

        // From userIds
        for (SMFeedItemVO fi : flatItems) {
            if (fi.userId != null) {
                fromUserIds.add(fi.userId);
            }

            if (fi.referenceUserId != null) {
                fromUserIds.add(fi.referenceUserId);
            }

            // from userIds
            if (fi.fromUserIds != null && fi.fromUserIds.size() > 0) {
                fromUserIds.addAll(fi.fromUserIds);
            }

            // comments
            for (SMCommentVO sm : fi.comments.getItems()) {
                String userId = sm.getUserId();
                fromUserIds.add(userId);
            }
        }

        return fromUserIds;
    }

    @Override
    public List<String> getAssociatedBinaryTrackUrls() {
        List<String> urls = new ArrayList<String>();

        // The list always holds exactly one entry, which is null when getDrawingUrl finds no URL
        // in meta.
        String url = getDrawingUrl();
        urls.add(url);

        return urls;
    }

    // ------------------------------------------------------
    // Meta

    public String getDrawingUrl() {
        // Keys are checked in a fixed order: dataUrl, then attachment, then attachmentUrl. The
        // first key present with a non-null value wins, and the value is cast to String.
        Map<String, Object> source = getMetaSource();

        if (source.containsKey("dataUrl") && source.get("dataUrl") != null) {
            return (String) source.get("dataUrl");
        } else if (source.containsKey("attachment") && source.get("attachment") != null) {
            return (String) source.get("attachment");
        } else if (source.containsKey("attachmentUrl") && source.get("attachmentUrl") != null) {
            return (String) source.get("attachmentUrl");
        }

        return null;
    }

    /**
     * Always returns a map, never null. When meta is a Map it returns that same map, not a copy,
     * so callers that modify the result change the item's meta.
     */
    private Map<String, Object> getMetaSource() {
        Object source = this.meta;

        // use reference item if its populated
        if (this.referenceItem != null && this.referenceItem.getMetaSource() != null) {
            source = this.referenceItem.getMetaSource();
        }

        Map<String, Object> result = new HashMap<String, Object>();

        if (source instanceof Map) {
            result = (Map<String, Object>) source;
        }

        return result;
    }

    public String getMetaUrl() {
        Map<String, Object> source = getMetaSource();

        return (String) source.get("url");
    }

    public String getMetaBody() {
        Map<String, Object> source = getMetaSource();

        return (String) source.get("body");
    }

    public String getMetaWord() {
        Map<String, Object> source = getMetaSource();

        String metaWord = (String) source.get("word");
        // A missing or empty word falls back to the localized free-draw label from
        // LanguageManager.
        if (metaWord == null || metaWord.equals("")) {
            metaWord = LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_free_draw);
        }

        return metaWord;
    }

    public String getMetaFolloweeId() {
        Map<String, Object> source = getMetaSource();

        String followingUserId = null;
        // Returns a value only for following items that carry the key; every other type yields
        // null.
        if (this.type == SMFeedItemVO.SMFeedItem_TypeFollowing && source.containsKey("followingUserId")) {
            followingUserId = (String) source.get("followingUserId");
        }

        return followingUserId;
    }

    // ------------------------------------------------------
    // Accessors

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.isDirty = true;
    }

    public void setReferenceItem(SMFeedItemVO referenceItem) {
        this.referenceItem = referenceItem;
        this.isDirty = true;
    }

    public void setNumLikes(Map<String, Integer> numLikes) {
        if (numLikes != null) {
            // Stores a copy of the given map. A null argument leaves the current counts in place
            // but still marks the item dirty.
            this.numLikes = new HashMap<String, Integer>(numLikes);
        }
        this.isDirty = true;
    }

    public void setMyLikes(List<String> myLikes) {
        if (myLikes != null) {
            this.myLikes = new ArrayList<String>(myLikes);
        }
        this.isDirty = true;
    }

    public void setComments(SMCommentsVO comments) {
        this.comments = comments;
        this.isDirty = true;
    }

    public void setLikes(Map<String, Boolean> likes) {
        if (likes != null) {
            this.likes = new HashMap<String, Boolean>(likes);
        }
        this.isDirty = true;
    }

    public boolean isLikedByMe() {
        // Uses the reference item's uri whenever one exists, even for types where
        // shouldUseReferenceItem is false. getReported, by contrast, also checks the type.
        String queryUri = this.referenceItem != null ? this.referenceItem.getUri() : this.getUri();
        SMFeedItemPropertyVO property = getItemPropertyModel().propertyForFeedUri(queryUri);

        // like state: 0 = unknown, 1 = liked, 2 = not liked
        int likeState = 0;
        if (property != null) {
            likeState = property.getLikeState();
        }

        // Only an explicit stored state of 1 counts as liked. A missing property or an unknown
        // state of 0 both return false.
        return likeState == 1;
    }

    public void setLike(boolean val) {
        // Goes through setMyLike, so the count, the myLikes list and the persisted property all
        // change together.
        this.setMyLike("like", val);

        this.isDirty = true;
    }

    public void setMeta(Map<String, Object> meta) {
        if (meta != null) {
            // Stores a shallow copy of the map. A null argument keeps the old meta but still marks
            // the item dirty.
            this.meta = new HashMap<String, Object>(meta);
        }
        this.isDirty = true;
    }

    public String getTimestampAsString() {
        return String.valueOf(this.timestamp);
    }

    public Date getTimestampAsDate() {
        return new Date(this.timestamp);
    }

    public static String generateUri(String appId, String feedName, String userId, long timestamp) {
        // For example, appId 3, feed main, user u1 and timestamp 1500 give
        // apps/3/feeds/main/users/u1/items/1500. Locale.ENGLISH keeps the digits ASCII on any
        // device locale.
        return String.format(Locale.ENGLISH, "apps/%s/feeds/%s/users/%s/items/%s", appId, feedName, userId, timestamp);
    }

    public String getUri() {
        // Built only on first use and then cached. Any fields that make up the uri must be set
        // before the first call.
        if (this.uri == null) {
            this.uri = SMFeedItemVO.generateUri(Integer.toString(this.appId), this.feedName, this.userId, this.timestamp);
        }

        return this.uri;
    }

    public String getFeedCaption() {
        String caption = this.caption;

        // Wrapper types show the referenced item's caption; other types keep their own, even when
        // a reference item exists.
        if (this.referenceItem != null) {
            if (this.shouldUseReferenceItem()) {
                caption = this.referenceItem.caption;
            }
        }

        return caption;
    }

    public int getTotalShareCount() {
        int shareCount = this.numShares;

        if (this.referenceItem != null) {
            if (this.shouldUseReferenceItem()) {
                shareCount = this.referenceItem.numShares;
            }
        }

        return shareCount;
    }

    public SMCommentsVO getCommentSource() {
        SMCommentsVO comments = this.comments;

        if (this.referenceItem != null) {
            if (this.shouldUseReferenceItem()) {
                comments = this.referenceItem.comments;
            }
        }

        return comments;
    }

    /**
     * Count rule: the size of the loaded comment list when non-empty, otherwise the numComments
     * field, and for wrapper types always the reference item's numComments. For example, with no
     * reference, 0 loaded comments and numComments 7, the result is 7; with 3 loaded comments it
     * is 3.
     */
    public int getTotalCommentCount() {
        List<SMCommentVO> comments = this.getCommentSource().getItems();
        int commentCount = (comments == null) ? 0 : comments.size();
        if (commentCount == 0) {
            commentCount = this.numComments;
        }

        if (this.referenceItem != null) {
            if (this.shouldUseReferenceItem()) {
                commentCount = this.referenceItem.numComments;
            }
        }

        return commentCount;
    }

    /**
     * Writes to the same item getTotalCommentCount reads for wrapper types, so a read-modify-write
     * pair stays consistent.
     */
    public void setTotalCommentCount(int totalCommentCount) {
        if (this.referenceItem != null) {
            if (this.shouldUseReferenceItem()) {
                this.referenceItem.numComments = totalCommentCount;
            } else {
                //other cases..
                this.numComments = totalCommentCount;
            }
        } else {
            this.numComments = totalCommentCount;
        }

        this.isDirty = true;
    }

    public void addComment(SMCommentVO comment) {
        // New comments go to the front of the list. For wrapper types they land on the reference
        // item's comments, and the count is stored on the reference.
        this.getCommentSource().getItems().add(0, comment);

        this.setTotalCommentCount(this.getTotalCommentCount() + 1);
    }

    /**
     * Counts only comments loaded in memory, unlike getTotalCommentCount, which can fall back to
     * the stored counter.
     */
    public int getCachedCommentCount() {
        SMCommentsVO commentSrc = this.getCommentSource();
        return (commentSrc.getItems() != null) ? commentSrc.getItems().size() : 0;
    }

    public SMCommentVO getCommentAtIndexAsSMComment(int index) {
        SMCommentVO commentModel = null;

        SMCommentsVO commentSrc = this.getCommentSource();

        // if comment array exists and index is in bounds
        if ((commentSrc.getItems() != null) && (index >= 0) && (index < commentSrc.getItems().size())) {
            // Indexes from the end of the list. With 3 comments, index 0 returns get(2) and index
            // 2 returns get(0); because addComment inserts at the front, index 0 is the oldest
            // loaded comment.
            commentModel = commentSrc.getItems().get(commentSrc.getItems().size() - 1 - index);
        }

        return commentModel;
    }

    /*
    * Its expected that both comment vo and ts match. Or the item cannot be found.
    */
    public void removeComment(long ts, String userId) {
        // Collected first and removed after the loop, because removing while iterating the list
        // with for-each would throw ConcurrentModificationException.
        List<SMCommentVO> itemsToRemove = new ArrayList<SMCommentVO>();

        List<SMCommentVO> srcComments = this.getCommentSource().getItems();
        for (SMCommentVO comment : srcComments) {
            boolean tsMatch = (ts == comment.getTimestamp()) ? true : false;
            // userId must not be null here, since equals is called on it.
            boolean userIdMatch = userId.equals(comment.getUserId()) ? true : false;

            if (tsMatch && userIdMatch) {
                itemsToRemove.add(comment);
                break; // only one item should exist with the given userid and timestamp
            }
        }

        if (itemsToRemove.size() > 0) {
            srcComments.removeAll(itemsToRemove);
            // Reuses the current total, so a loaded list of 5 with one match gives a stored total
            // of 4.
            this.setTotalCommentCount(this.getTotalCommentCount() - itemsToRemove.size());
        }
    }

    // ------------------------------------------------------
    // Atomic UI Support

    public Map<String, Boolean> getLikeSource() {
        Map<String, Boolean> src = this.likes;

        // use reference item if its populated
        if (this.referenceItem != null) {
            if (this.shouldUseReferenceItem()) {
                src = this.referenceItem.likes;
            }
        }

        return src;
    }

    public List<String> getMyLikesSource() {
        List<String> src = this.myLikes;

        // use reference item if its populated
        if (this.referenceItem != null) {
            if (this.shouldUseReferenceItem()) {
                src = this.referenceItem.myLikes;
            }
        }

        return src;
    }

    /**
     * Recurses, so a chain of wrapper items resolves to the innermost one's map. Writes through
     * setNumLikes(key, value) therefore change that innermost map.
     */
    public Map<String, Integer> getNumLikesSource() {
        Map<String, Integer> src = this.numLikes;

        // use reference item if its populated
        if (this.referenceItem != null) {
            if (this.shouldUseReferenceItem()) {
                src = this.referenceItem.getNumLikesSource();
            }
        }

        return src;
    }

    public int getTotalLikes() {
        Map<String, Integer> likes = this.getNumLikesSource();

        int total = 0;
        for (String likeKey : likes.keySet()) {
            // Keys whose value MapUtils.getInt cannot read add the default of 0 to the total.
            int likeVal = MapUtils.getInt(likes, likeKey, 0);

            total += likeVal;
        }

        return total;
    }

    public int getNumLikes(String key) {
        Map<String, Integer> src = this.getNumLikesSource();

        int numLikes = 0;
        if (src.containsKey(key)) {
            numLikes = src.get(key);
        }

        return numLikes;
    }

    /**
     * Mutates the source map in place, which may belong to the reference item or be shared with
     * copyTo peers. Only this object is marked dirty.
     */
    public void setNumLikes(String key, int newValue) {
        Map<String, Integer> src = this.getNumLikesSource();
        src.put(key, newValue);

        this.isDirty = true;
    }

    public boolean getMyLike(String key) {
        List<String> src = this.getMyLikesSource();

        return src.contains(key) ? true : false;
    }

    /**
     * Reads the property model fresh from the data manager on every call, not through the static
     * cache, and creates a property for the uri when none exists yet. Uses the reference uri
     * whenever a reference item exists.
     */
    public void setMyLike(String key, boolean newVal) {

        SMFeedItemPropertyModel propsModel = SomethingApplication.getDataManager().getCurrentFeedItemPropertyModel();

        String queryUri = (this.getReferenceItem() != null) ? this.getReferenceItem().getUri() : this.getUri();
        SMFeedItemPropertyVO property = propsModel.propertyForFeedUri(queryUri);
        if (property == null) {
            property = propsModel.addNewPropertyForFeedUri(queryUri);
        }

        boolean oldVal = this.getMyLike(key);
        // When the in-memory like already matches, counts are left alone, and the persisted state
        // is written only if it disagrees. This repairs state left unknown or stale without
        // counting the like twice.
        if (oldVal == newVal) {
            boolean likeState = isLikedByMe();
            // only update the stored like state when it disagrees with the new value
            if (newVal != likeState) {
                property.setLikeState(newVal ? 1 : 2);

                propsModel.persistItem(property);

            }
        } else {
            // Example: key like with count 4 and not yet in myLikes. Liking gives count 5, adds
            // the key and stores state 1; unliking from 0 stays at 0 because of the clamp below.
            int numLikes = this.getNumLikes(key);

            List<String> source = this.getMyLikesSource();
            if (newVal == true) {
                numLikes++;
                // setNumLikes resolves the source map again, so the write lands on the same map
                // getNumLikes read from.
                this.setNumLikes(key, numLikes); // make sure outer source is dirty

                source.add(key);

                property.setLikeState(1);
            } else {
                numLikes--;

                // never go below zero
                numLikes = Math.max(0, numLikes);

                this.setNumLikes(key, numLikes); // make sure outer source is dirty

                source.remove(key);

                property.setLikeState(2);
            }

            propsModel.persistItem(property);

            this.isDirty = true;
        }
    }

    /**
     * The only like key named here; the full set comes from setLikeKeys.
     */
    public static final String LIKE_TYPE_KEY_LIKE = "like";

    public static void setLikeKeys(List<String> likeKeys) {
        SMFeedItemVO.sLikeKeys = likeKeys;
    }

    public static List<String> getLikeKeys() {
        if (sLikeKeys == null) { throw new RuntimeException("Forgot to call setLikeKeys() before calling getLikeKeys()"); }

        return sLikeKeys;
    }

    public boolean isFreeDraw() {
        return this.type == SMFeedItemVO.SMFeedItem_TypeFreeDrawDrawing;
    }

    /**
     * Every key from getLikeKeys is first cleared, then each given key is set, and each setMyLike
     * call may persist the property. A key liked both before and after is decremented and then
     * incremented, so its count ends where it started. Throws if setLikeKeys was never called.
     */
    public void setMyLikesFromArray(List<String> myLikeTypes) {
        // Lets set all like keys to false first, to reset
        List<String> likeKeys = getLikeKeys();
        for (String likeKey : likeKeys) {
            setMyLike(likeKey, false);
        }

        // Lets set only those keys which come in the myLikeTypes array
        for (String likeKey : myLikeTypes) {
            setMyLike(likeKey, true);
        }
    }

    public List<String> getMyLikesArray() {
        return this.getMyLikesSource();
    }

    @Override
    public SMDetailsCardType getCardType() {
        // Types other than drawing, share, comment and stamp fall back to the media list card.
        SMDetailsCardType cardType = SMDetailsCardType.SMDetailsCardTypeMediaList;

        if (this.type == SMFeedItemVO.SMFeedItem_TypeDrawing || this.type == SMFeedItemVO.SMFeedItem_TypeShare) {
            cardType = SMDetailsCardType.SMDetailsCardTypeMediaList;
        } else if (this.type == SMFeedItemVO.SMFeedItem_TypeComment) {
            cardType = SMDetailsCardType.SMDetailsCardTypeComment;
        } else if (this.type == SMFeedItemVO.SMFeedItem_TypeStamp) {
            cardType = SMDetailsCardType.SMDetailsCardTypeStamp;
        }

        return cardType;
    }

    /**
     * Keeps at most limit items whose uri equals queryUri, in iteration order. A limit of 0
     * returns an empty list, and a negative limit never matches count, so no cap applies. getUri
     * never returns null, so the equals call is always defined.
     */
    public static List<SMFeedItemVO> filterItemsForUri(Collection<SMFeedItemVO> feedItems, String queryUri, int limit) {
        List<SMFeedItemVO> filteredItems = new ArrayList<SMFeedItemVO>();

        int count = 0;
        for (SMFeedItemVO feedItem : feedItems) {
            if (count == limit) {
                break;
            }

            String listItemUri = feedItem.getUri();

            if (listItemUri.equals(queryUri)) {
                filteredItems.add(feedItem);
                count++;
            }
        }

        return filteredItems;
    }

    public static List<SMFeedItemVO> filterItemsForUriOrReferenceUri(Collection<SMFeedItemVO> feedItems, String queryUri, int limit) {
        List<SMFeedItemVO> filteredItems = new ArrayList<SMFeedItemVO>();

        int count = 0;
        for (SMFeedItemVO feedItem : feedItems) {
            if (count == limit) {
                break;
            }

            String listItemUri = feedItem.getUri();

            // Also matches wrappers whose reference item has the query uri, whatever the wrapper's
            // type.
            if (listItemUri.equals(queryUri) || (feedItem.referenceItem != null && feedItem.referenceItem.getUri().equals(queryUri))) {
                filteredItems.add(feedItem);
                count++;
            }
        }

        return filteredItems;
    }

    public long getCacheLocalTimestamp() {
        return cacheLocalTimestamp;
    }

    public void setCacheLocalTimestamp(long cacheLocalTimestamp) {
        this.cacheLocalTimestamp = cacheLocalTimestamp;
        this.isDirty = true;
    }

    public long getCacheDetailsLocalTimestamp() {
        return this.cacheDetailsLocalTimestamp;
    }

    public void setCacheDetailsLocalTimestamp(long cacheDetailsLocalTimestamp) {
        this.cacheDetailsLocalTimestamp = cacheDetailsLocalTimestamp;
        this.isDirty = true;
    }

    public String getImageUrlWithSizeParams() {
        int phoneLandscapeWidth = SomethingApplication.getBitmapManager().getBucketWidth();

        return this.getImageUrlWithSizeParams(phoneLandscapeWidth);
    }

    /**
     * Appends the width as an x query parameter, for example base?x=640 when the width is 640.
     */
    public String getImageUrlWithSizeParams(int width) {
        String baseUrl = getBaseImageUrl();

        return String.format(Locale.ENGLISH,"%s?x=%d", baseUrl, width);
    }

    /**
     * Reads the reference item's image whenever one exists, whatever the type. An existing x
     * parameter is passed through ImageLoader.stripVersionQuery and the result is saved back on
     * the item it came from, so a later getImageUrlWithSizeParams call does not add a second one.
     */
    public String getBaseImageUrl() {
        String source = null;

        if (this.referenceItem != null) {
            source = this.referenceItem.imageUrl;
        } else {
            source = this.imageUrl;
        }

        if (source != null && source.contains("?x=")) {
            source = ImageLoader.stripVersionQuery(source);

            if (this.referenceItem != null) {
                this.referenceItem.setImageUrl(source);
            } else {
                this.setImageUrl(source);
            }
        }

        return source;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        this.isDirty = true;
    }

    public void setImageUrlForProfile(String imageUrlForProfile) {
        this.imageUrlForProfile = imageUrlForProfile;
    }

    public String getImageUrlForProfile() {
        return this.imageUrlForProfile;
    }

    public boolean isDeleted() {
        boolean isDeleted = (this.deleted == null) ? false : this.deleted.booleanValue();

        return isDeleted;
    }

    public void setType(int type) {
        this.type = type;
        this.isDirty = true;
    }

    public int getType() {
        return this.type;
    }

    // meta feed items
    public boolean shouldUseReferenceItem() {
        // The four wrapper types whose displayed data and counters come from the referenced item;
        // drawings, links and follow entries keep their own.
        return (this.type == SMFeedItemVO.SMFeedItem_TypeShare ||
                this.type == SMFeedItemVO.SMFeedItem_TypeFreeDrawShare ||
                this.type == SMFeedItemVO.SMFeedItem_TypeComment ||
                this.type == SMFeedItemVO.SMFeedItem_TypeStamp);
    }

    public boolean isPublic() {
        // A null flag counts as not private.
        return !Boolean.TRUE.equals(this.isPrivate);
    }

    public void setIsPublic(boolean isPublic) {
        // Always stores an explicit non-null flag, unlike setIsPrivate, which can store null.
        this.isPrivate = !isPublic;
        this.isDirty = true;
    }

    /**
     * Reads the reference item's owner id, which can differ from the referenceUserId field kept on
     * this item.
     */
    public String getReferenceUserID() {
        String userId = null;

        if (referenceItem != null) {
            userId = referenceItem.userId;
        }

        return userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        this.isDirty = true;
    }

    public int getTotalViewsCount() {
        int viewsCount = this.numViews;

        if (this.referenceItem != null) {
            if (this.shouldUseReferenceItem()) {
                viewsCount = this.referenceItem.numViews;
            }
        }

        return viewsCount;
    }

    /**
     * Increments the counter that getTotalViewsCount reads, so the two stay in step for every
     * type.
     */
    public void incrementNumViews() {
        if (this.referenceItem != null) {
            if (this.shouldUseReferenceItem()) {
                this.referenceItem.numViews += 1;
            } else {
                this.numViews += 1;
            }
        } else {
            this.numViews += 1;
        }
    }

    public void setAppId(int appId) {
        this.appId = appId;
        this.isDirty = true;
    }

    public String getFeedName() {
        return this.feedName;
    }

    public void setFeedName(String feedName) {
        this.feedName = feedName;
        this.isDirty = true;
    }

    public int getAppId() {
        return appId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    // Getter/Setter ----------------------------

    public String getReferenceUserId() {
        return this.referenceUserId;
    }

    public void setReferenceUserId(String referenceUserId) {
        this.referenceUserId = referenceUserId;
        this.isDirty = true;
    }

    public String getReferenceUri() {
        return this.referenceUri;
    }

    public void setReferenceUri(String referenceUri) {
        this.referenceUri = referenceUri;
        this.isDirty = true;
    }

    public Boolean getAllowComments() {
        return allowComments;
    }

    public void setAllowComments(Boolean allowComments) {
        this.allowComments = allowComments;
        this.isDirty = true;
    }

    public Boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
        this.isDirty = true;
    }

    public List<String> getFromUserIds() {
        // A missing list is reported through ErrorReporter, and a one-element placeholder list is
        // returned so callers that read the first element get a value instead of null.
        if (fromUserIds == null) {
            ErrorReporter.reportException(new Exception("fromUserIds is null for feed item: " + ((this.uri == null) ? "no uri" : this.uri)));

            List<String> dummyUserId = new ArrayList<String>();
            dummyUserId.add("");

            return dummyUserId;
        }

        return fromUserIds;
    }

    public void setFromUserIds(List<String> fromUserIds) {
        this.fromUserIds = fromUserIds;
        this.isDirty = true;
    }

    public Object getMeta() {
        return meta;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
        this.isDirty = true;
    }

    public int getNumComments() {
        return numComments;
    }

    public void setNumComments(int numComments) {
        this.numComments = numComments;
        this.isDirty = true;
    }

    public int getNumShares() {
        return numShares;
    }

    public void setNumShares(int numShares) {
        this.numShares = numShares;
        this.isDirty = true;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getNumViews() {
        return numViews;
    }

    public void setNumViews(int numViews) {
        this.numViews = numViews;
        this.isDirty = true;
    }

    public SMFeedItemVO getReferenceItem() {
        return referenceItem;
    }

    public Map<String, Integer> getNumLikes() {
        return numLikes;
    }

    public SMCommentsVO getComments() {
        return comments;
    }

    public Map<String, Boolean> getLikes() {
        return likes;
    }

    public List<String> getMyLikes() {
        return myLikes;
    }

    public boolean getReported() {
        // Uses the reference item's uri only for wrapper types, and a missing property reads as
        // not reported.
        String queryUri = this.referenceItem != null && this.shouldUseReferenceItem() ? this.referenceItem.getUri() : this.getUri();
        SMFeedItemPropertyVO property = getItemPropertyModel().propertyForFeedUri(queryUri);

        return (property != null) ? property.getIsReported() : false;
    }

    public static String generateTrackKey(String feedName, String trackUserId, long timestamp) {
        // For example, feed main, user u1 and timestamp 1500 give main_u1_1500.
        return String.format(Locale.ENGLISH,"%s_%s_%s", feedName, trackUserId, timestamp);
    }

    public String getTrackKey() {
        return SMFeedItemVO.generateTrackKey(this.feedName, this.userId, this.timestamp);
    }

    public boolean isOwnedByCurrentUser() {
        return isOwnedByUser(AppCredentials.SHARED_INSTANCE.getUserId());
    }

    public boolean isOwnedByUser(String userId) {
        boolean isOwner = false;

        // Ownership is judged by the first entry of fromUserIds, taken from the reference item for
        // wrapper types. If a wrapper has no reference item, the NullPointerException skips the
        // own-list check, so the item reads as not owned.
        try {
            // When this feed item is a reference
            if (this.shouldUseReferenceItem() && this.getReferenceItem().getFromUserIds().get(0).equals(userId)) {
                isOwner = true;
            } else if (this.getFromUserIds().get(0).equals(userId)) {
                isOwner = true;
            }
        } catch (NullPointerException e) {
            // missing reference item or user id: not owned
        }

        return isOwner;
    }
}
