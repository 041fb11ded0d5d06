/*
 * Abstract Gson-mapped reply from a blob create or read: the JSON fields "success",
 * "blob-revision" and "blob-size" fill the private fields, and each subclass supplies the decoded
 * item list.
 */
package com.meldelix.draw2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class SMBlobBackedCollectionModelReadResponse {

    @SerializedName(value = "success")
    private boolean mSuccess;

    @SerializedName(value = "blob-revision")
    private int     mBlobRevision;

    @SerializedName(value = "blob-size")
    private long    mBlobSize;

    /**
     * False when "success" is absent from the JSON.
     */
    public boolean getCreateSuccess() { return mSuccess; }
    public int getBlobRevision() { return mBlobRevision; }
    public long getBlobSize() {return mBlobSize;}

    /**
     * Each subclass of this must return the list of properties for the collection
     */
    public abstract List<? extends PersistentVO> getItems();


}
