/*
 * Completion callback for a feed refresh started by LoadFolloweesRunnable; it posts
 * LogStartupEventsRunnable to the owning fragment's handler.
 */
package com.meldelix.draw2;

class LoadCompleteRunnable implements Runnable{

    final LoadFolloweesRunnable parent;

    LoadCompleteRunnable(LoadFolloweesRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        parent.owner.handler.post(new LogStartupEventsRunnable(this));
    }
}
