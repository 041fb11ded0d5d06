/*
 * Runnable that, when run, refreshes the gallery fragment's adapter with the stored flag, and does
 * nothing if the adapter is null at that moment.
 */
package com.meldelix.draw2;

class DeferredRefreshRunnable implements Runnable
{
    final GalleryFragment owner;
    final boolean refresh;

    DeferredRefreshRunnable(final GalleryFragment f, final boolean bRefresh)
    {
        owner = f;
        refresh = bRefresh;
    }
    @Override
    public void run()
    {
        if (owner.adapter != null)
        {
            owner.adapter.refresh(refresh);
        }
    }
}
