/*
 * Runnable that installs the outer container layout on the activity, wires an optional back
 * button, then signals through mViewsAreReady that the views exist.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.widget.Button;

import com.meldelix.sdk.wfn.manager.R;

class ZAuthAccountActivityMainContentSetup implements Runnable
{
    final ZAuthAccountActivity activity;

    ZAuthAccountActivityMainContentSetup(ZAuthAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // setContentView has to come before findViewById and before the release, or waiters could
        // look up views that are not there yet.
        activity.setContentView(R.layout.zln_auth_container_outer_for_fragment);

        Button back = (Button) activity.findViewById(R.id.zauth_button_back);

        if(back != null)
        {
            // The back button only exists in some layouts.
            back.setOnClickListener(new BackButtonClickListener(this));
        }

        // Releasing the largest number of permits wakes every thread waiting for the views, now or
        // later.
        activity.mViewsAreReady.release(Integer.MAX_VALUE);
    }
}
