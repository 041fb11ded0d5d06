package com.meldelix.draw2.model;

/** Base model interface */
public interface ISMModel
{
    /** clears the contents of the model */
    public void clear();
}
