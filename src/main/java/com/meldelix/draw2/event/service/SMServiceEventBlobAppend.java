package com.meldelix.draw2.event.service;

/**
 * Event for appending to a blob, identified only by its blob key.
 */
public class SMServiceEventBlobAppend extends SMServiceEventBlob
{
    private static final long serialVersionUID = -5354565249162543133L;
    
    public SMServiceEventBlobAppend(String blobKey)
    {
        super(blobKey);
    }
}
