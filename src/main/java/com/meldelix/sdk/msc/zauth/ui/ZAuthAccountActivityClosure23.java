package com.meldelix.sdk.msc.zauth.ui;

/**
 * Runs the fragment transaction just committed, so the new screen is in place at once.
 */
class ZAuthAccountActivityClosure23 implements Runnable
{
    final ZAuthAccountActivity activity;

    ZAuthAccountActivityClosure23(ZAuthAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.getSupportFragmentManager().executePendingTransactions();
    }
}
