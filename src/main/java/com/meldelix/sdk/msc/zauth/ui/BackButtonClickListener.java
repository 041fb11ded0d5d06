/*
 * Relays a view click to the back-press handling of the activity held by the given setup object,
 * read at click time.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener
{
    final ZAuthAccountActivityMainContentSetup setup;

    BackButtonClickListener(ZAuthAccountActivityMainContentSetup setupRunnable)
    {
        this.setup = setupRunnable;
    }

    @Override
    public void onClick(View view)
    {
        setup.activity.onBackPressed();
    }
}
