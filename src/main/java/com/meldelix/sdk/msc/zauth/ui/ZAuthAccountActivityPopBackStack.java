/*
 * Wraps one fragment manager call in a Runnable so the pop can be queued and run later.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.support.v4.app.FragmentManager;

/**
 * Pops every back stack entry at once, which returns the activity to its base content.
 */
class ZAuthAccountActivityPopBackStack implements Runnable
{
    final ZAuthAccountActivity activity;

    ZAuthAccountActivityPopBackStack(ZAuthAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // popBackStackImmediate must run on the main thread, and it returns only after the pop is
        // done.
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
