package com.meldelix.draw2.event.share;

/** Event fired when a feed item has been deleted by user */
public class SMShareEventDeleted extends SMShareEvent
{
    private static final long serialVersionUID = 5717550113868974314L;

    private final String mFeedUri;

    /**
     * Constructs a new SMShareEventDeleted
     * @param source The source object.
     * @param feedUri The feed URI for this item
     */
    public SMShareEventDeleted(Object source, String feedUri)
    {
        // The source argument is accepted but not stored here, so getFeedUri is the only data this
        // event carries.
        mFeedUri = feedUri;
    }

    /**
     * @return The URI of the deleted feed item
     */
    public String getFeedUri()
    {
        // May be null if the caller passed null.
        return mFeedUri;
    }
}
