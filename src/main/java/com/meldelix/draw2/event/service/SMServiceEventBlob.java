package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

/**
 * Abstract base for blob operation events; it fixes the blob key at construction and passes a null
 * notification context to the base.
 */
public abstract class SMServiceEventBlob extends SMServiceEvent
{
    private static final long serialVersionUID = 7614334318026204461L;

    private String mBlobKey;
    
    public SMServiceEventBlob(String blobKey)
    {
        super(null);
        
        mBlobKey = blobKey;
    }
    
    public String getBlobKey()
    {
        return mBlobKey;
    }

}
