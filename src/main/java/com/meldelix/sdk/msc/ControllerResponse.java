/*
 * Holds what a controller returns: either a Cursor or an arbitrary object, plus a flag telling
 * whether an update is still pending. Each constructor fills only one of the two, leaving the
 * other null.
 */
package com.meldelix.sdk.msc;

import android.database.Cursor;

/*
 * Response of a controller: either a cursor or a custom object, plus
 * whether an update is still pending.
 */
public class ControllerResponse
{

    public Cursor mCursor = null;
    public boolean mUpdatePending = false;
    public Object mCustomResponse = null;

    public ControllerResponse(Cursor cursor, boolean updatePending)
    {
        mCursor = cursor;
        mUpdatePending = updatePending;
    }

    public ControllerResponse(Object object, boolean updatePending)
    {
        mCustomResponse = object;
        mUpdatePending = updatePending;
    }

    /**
     * False when the response was built with the Object constructor or with a null cursor.
     */
    public boolean containsCursor()
    {
        return mCursor != null ? true : false;
    }

    public Cursor getCursor()
    {
        return mCursor;
    }

    public boolean containsCustomResponse()
    {
        // A null object passed to the second constructor reads as no custom response.
        return (mCustomResponse == null) ? false : true;
    }

    public Object getCustomResponse()
    {
        return mCustomResponse;
    }

    public boolean isUpdatePending()
    {
        return mUpdatePending;
    }
}
