/*
 * Holds a cached user profile and its privacy map, identified by user id. Changes reach storage in
 * two ways. setPrivacy calls markDirty, which also posts an ItemDirtyEvent on the application's
 * event bus, while copyTo only sets the dirty flag on the target. Most other setters change their
 * field without marking anything dirty, so callers must mark the profile themselves when a change
 * needs saving. isNew is transient, so serialization that honours that modifier leaves it out.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.ItemDirtyEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.PersistentVO;

import java.util.HashMap;
import java.util.Map;

/**
 * A user profile as the user service returns it, cached by SMUserCacheModel under its user id.
 * timestamp is when the cache last stored it (milliseconds); fbStatus is 0 for an app user,
 * 1 for a facebook friend who is not an app user and 2 for an app user who is a facebook friend.
 */
public class SMUserVO extends PersistentVO {

    private String userId;
    private String username;
    private String displayName;
    private String fbId;
    private String email;
    private String profileUrl;
    private String bio;
    private boolean verified;
    private Map<String, Boolean> privacy;
    private long createTimestamp;
    private long lastVisitTimestamp;
    private String gameLocale;
    private int fbStatus;
    private long timestamp;
    private transient boolean isNew;

    @Override
    protected Object identifier() {
        return userId;
    }

    /** Marks the profile dirty and asks the user cache to persist it. */
    @Override
    public void markDirty() {
        super.markDirty();
        // The event carries this very instance, so listeners receive the live object, not a copy.
        SomethingApplication.getEventBus().post(new ItemDirtyEvent(this));
    }

    /** Copies the profile values onto another instance (the cached one) and marks it dirty. */
    public void copyTo(SMUserVO other) {
        other.userId = userId;
        other.username = username;
        other.displayName = displayName;
        other.fbId = fbId;
        other.email = email;
        other.profileUrl = profileUrl;
        other.bio = bio;
        other.verified = verified;
        // The privacy map is copied, so later edits through either instance's getPrivacy do not
        // reach the other; a null map stays null and is created on the next read.
        other.privacy = privacy != null ? new HashMap<String, Boolean>(privacy) : null;
        other.createTimestamp = createTimestamp;
        other.lastVisitTimestamp = lastVisitTimestamp;
        other.gameLocale = gameLocale;
        other.timestamp = timestamp;
        // Sets the flag directly rather than calling markDirty, so no ItemDirtyEvent is posted for
        // the target.
        other.isDirty = true;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** The display name, or the username when there is none. */
    public String getDisplayName() {
        // An empty string counts as missing: a display name of "" falls back to username, which
        // may itself be null.
        return displayName != null && displayName.length() > 0 ? displayName : username;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getDisplayImageUrl() {
        return profileUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public boolean getVerified() {
        return verified;
    }

    /** The privacy settings: whether the user takes invites by "username", "facebook", "following". */
    public Map<String, Boolean> getPrivacy() {
        // Created on first read so callers can always put into the result; the same map is
        // returned each time, so edits made through it change this profile but do not mark it
        // dirty.
        if (privacy == null) {
            privacy = new HashMap<String, Boolean>();
        }
        return privacy;
    }

    /** A privacy setting; one never set is open (true). */
    public boolean getPrivacy(String key) {
        Boolean value = getPrivacy().get(key);
        // Example: with no "facebook" entry, getPrivacy("facebook") is true; only an explicit
        // false closes a setting.
        return value == null || value.booleanValue();
    }

    public void setPrivacy(String key, boolean value) {
        getPrivacy().put(key, value);
        // Unlike the other setters, this one marks the profile dirty, which also posts the dirty
        // event.
        markDirty();
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    /** Milliseconds since the account was created. */
    public long getTimeSinceCreation() {
        // Uses the device clock; with createTimestamp still 0 the result is the whole current
        // epoch time in milliseconds.
        return System.currentTimeMillis() - createTimestamp;
    }

    public long getLastVisitTimestamp() {
        return lastVisitTimestamp;
    }

    public void setLastVisitTimestamp(long lastVisitTimestamp) {
        this.lastVisitTimestamp = lastVisitTimestamp;
    }

    public String getGameLocale() {
        return gameLocale;
    }

    public void setGameLocale(String gameLocale) {
        this.gameLocale = gameLocale;
    }

    public int getFbStatus() {
        return fbStatus;
    }

    public void setFbStatus(int fbStatus) {
        this.fbStatus = fbStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
