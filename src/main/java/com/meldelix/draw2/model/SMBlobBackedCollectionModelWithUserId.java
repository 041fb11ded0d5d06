/*
 * Blob-backed collection model tied to one user; the model id passed up joins prefix and user id
 * with an underscore, e.g. prefix "games" and user "42" give "games_42".
 */
package com.meldelix.draw2.model;

import java.util.Locale;

public abstract class SMBlobBackedCollectionModelWithUserId<VO extends PersistentVO> extends SMBlobBackedCollectionModel<VO> {

    protected final String mUserId;

    public SMBlobBackedCollectionModelWithUserId(final String userId, final String dbNamePrefix) {
        super(String.format(Locale.ENGLISH, "%s_%s", dbNamePrefix, userId));
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

}
