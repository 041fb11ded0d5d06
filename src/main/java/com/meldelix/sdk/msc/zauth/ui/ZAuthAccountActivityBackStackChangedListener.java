/*
 * Fragment back-stack listener that passes the new entry count to the activity's
 * showAppropriateHeader on every change. For example, popping one of two entries passes 1.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.support.v4.app.FragmentManager;

class ZAuthAccountActivityBackStackChangedListener implements FragmentManager.OnBackStackChangedListener
{
    final ZAuthAccountActivity activity;

    ZAuthAccountActivityBackStackChangedListener(ZAuthAccountActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Keeps the header in step with the fragment back stack, so the header choice always sees the
     * entry count after the change.
     */
    @Override
    public void onBackStackChanged()
    {
        activity.showAppropriateHeader(activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
