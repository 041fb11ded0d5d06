/*
 * Lifecycle states a ZAsyncTask reports; a task starts PENDING and execute moves it to RUNNING.
 */
package com.meldelix.draw2.concurrent;

public enum ZAsyncTask$Status
{
    FINISHED,
    PENDING,
    RUNNING;
}
