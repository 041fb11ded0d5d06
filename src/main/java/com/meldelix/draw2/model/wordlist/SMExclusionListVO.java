/*
 * Persistent value object holding one player's excluded word ids, with the time it was last
 * fetched and the blob revision it came from. The @SerializedName keys fix the stored field names,
 * and every setter marks the object dirty.
 */
package com.meldelix.draw2.model.wordlist;

import com.google.gson.annotations.SerializedName;
import com.meldelix.draw2.model.PersistentVO;

import java.util.ArrayList;
import java.util.List;

public class SMExclusionListVO extends PersistentVO {

    private static final String TAG = SMExclusionListVO.class.getSimpleName();

    @SerializedName("userId")
    private String mUserId;

    @SerializedName("lastUpdated")
    private long mLastUpdated;

    @SerializedName("version")
    private int mVersion;

    @SerializedName("list")
    private List<Integer> mList;

    public SMExclusionListVO(String userId) {
        super();
        mUserId = userId;
        // lastUpdated 0 makes a new entry stale at once for SMExclusionListModel.syncRemote, and
        // version 0 is what its first compareAndRead sends.
        mLastUpdated = 0;
        mVersion = 0;
        mList = new ArrayList<>();
    }

    /**
     * The player's id is the key entries are looked up by.
     */
    @Override
    protected Object identifier() {
        return mUserId;
    }

    public String getUserId() {
        return mUserId;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object without
     * setting isDirty.
     */
    public List<Integer> getList() {
        return mList;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
        isDirty = true;
    }

    public void setLastUpdated(long lastUpdated) {
        this.mLastUpdated = lastUpdated;
        isDirty = true;
    }

    public void setVersion(int version) {
        this.mVersion = version;
        isDirty = true;
    }

    public void setList(List<Integer> list) {
        this.mList = list;
        isDirty = true;
    }

}
