package com.meldelix.draw2.event.service;

/**
 * Event for storing a blob, carrying the key passed to its constructor.
 */
public class SMServiceEventBlobStore extends SMServiceEventBlob
{
    private static final long serialVersionUID = 5773325106090247477L;

    public SMServiceEventBlobStore(String blobKey)
    {
        super(blobKey);
    }
}
