package com.meldelix.draw2.event.share;

import com.meldelix.draw2.event.SMServiceEvent;

/**
 * Abstract base class for share events
 */
public abstract class SMShareEvent extends SMServiceEvent
{
    private static final long serialVersionUID = 5963062007909415347L;

    /**
     * @return The word string associated with this event or empty string if none exists.
     */
    public String getWord()
    {
        String result = "";

        // The context map may be absent; callers then get the empty default instead of null.
        if (mNotifContext != null)
        {
            Object obj = mNotifContext.get("word");
            // A value stored under this key that is not a String throws ClassCastException here.
            result = (obj != null) ? (String)obj : "";
        }

        return result;
    }

    /**
     * @return The caption string associated with this event or empty string if none exists.
     */
    public String getCaption()
    {
        String result = "";

        if (mNotifContext != null)
        {
            Object obj = mNotifContext.get("caption");
            result = (obj != null) ? (String)obj : "";
        }

        return result;
    }

    /**
     * @return The path to the image file associated with this event or empty string if none exists.
     */
    public String getImagePath()
    {
        String result = "";

        if (mNotifContext != null)
        {
            // Image path, caption and word share one context map, so keys must not collide.
            Object obj = mNotifContext.get("something.sharing.imagepath");
            result = (obj != null) ? (String)obj : "";
        }

        return result;
    }

    /**
     * @return true if shared to facebook, false otherwise
     */
    public boolean isSharedToFacebook()
    {
        boolean result = false;

        if (mNotifContext != null)
        {
            Object obj = mNotifContext.get("something.sharing.facebook");
            // A missing flag reads as false; a non-Boolean value throws ClassCastException.
            result = (obj != null) ? ((Boolean)obj).booleanValue() : false;
        }

        return result;
    }

    /**
     * @return true if shared to twitter, false otherwise
     */
    public boolean isSharedToTwitter()
    {
        boolean result = false;

        if (mNotifContext != null)
        {
            Object obj = mNotifContext.get("something.sharing.twitter");
            result = (obj != null) ? ((Boolean)obj).booleanValue() : false;
        }

        return result;
    }

}
