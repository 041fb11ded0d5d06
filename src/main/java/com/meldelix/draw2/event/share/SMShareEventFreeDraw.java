package com.meldelix.draw2.event.share;

/** share event for a free draw */
public class SMShareEventFreeDraw extends SMShareEvent
{
    private static final long serialVersionUID = 5769552781049561889L;

    /**
     * Carries no state of its own; all data comes from the inherited context map.
     */
    public SMShareEventFreeDraw()
    {
    }
}
