package com.meldelix.draw2.model;

/** Common methods for a task tied to a word. */
public interface IWordTask
{
    /** Returns if a task has been completed */
    public boolean isCompleted();

    /** Returns the word associated with the task */
    public String getWord();

}
