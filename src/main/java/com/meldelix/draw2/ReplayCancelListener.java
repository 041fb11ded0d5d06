/*
 * Cancel handler for the replay loading dialog. It unregisters from the cache registry the same
 * listener that was passed to cacheFiles, and makes no other call.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.app.SomethingApplication;

class ReplayCancelListener
    implements DialogInterface.OnCancelListener
{
    final DetailItemClickListener listener;
    final BinaryCacheListener callback;

    ReplayCancelListener( final DetailItemClickListener listener, final BinaryCacheListener callback )
    {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void onCancel( final DialogInterface dialog )
    {
        SomethingApplication.getCacheRegistry().removeListener( callback );
    }
}
