package com.meldelix.draw2.event.service;

/**
 * Event for a compare-and-store on a blob, keyed by the blob it targets.
 */
public class SMServiceEventBlobCompareAndStore extends SMServiceEventBlob
{
    private static final long serialVersionUID = 5013300608030027686L;

    public SMServiceEventBlobCompareAndStore(String blobKey)
    {
        super(blobKey);
    }
}
