/*
 * Wraps one fragment manager call in a Runnable so it can be handed to a thread or handler.
 */
package com.meldelix.sdk.msc.zauth.ui;

/**
 * Runs the fragment transaction just committed, so the new screen is in place at once.
 */
class ZAuthAccountActivityExecutePendingTransactions implements Runnable
{
    final ZAuthAccountActivity activity;

    ZAuthAccountActivityExecutePendingTransactions(ZAuthAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // executePendingTransactions must be called on the main thread.
        activity.getSupportFragmentManager().executePendingTransactions();
    }
}
