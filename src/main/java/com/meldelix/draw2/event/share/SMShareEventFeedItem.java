package com.meldelix.draw2.event.share;

/** share event for a feed item */
public class SMShareEventFeedItem extends SMShareEvent
{
    private static final long serialVersionUID = 5580300651106446488L;

    /**
     * Carries no state of its own; all data comes from the inherited context map.
     */
    public SMShareEventFeedItem()
    {
    }

}
