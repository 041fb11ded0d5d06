/*
 * Completion listener for a replay's binary files. On success it logs the replay, hides the
 * loading dialog if the card still has one, and opens the game screen on the current activity. The
 * game screen gets a movie path built from the item URI. On failure it queues an error toast and
 * hides the dialog.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

import java.util.Locale;

class ReplayDownloadCallback
    implements BinaryCacheListener
{
    final DetailItemClickListener listener;
    /**
     * Already URL-encoded, so slashes in the item URI become %2F and the URI stays a single
     * segment after movie/.
     */
    final String encodedUri;

    ReplayDownloadCallback( final DetailItemClickListener listener, final String encodedUri )
    {
        this.listener = listener;
        this.encodedUri = encodedUri;
    }

    @Override
    public void onSuccess()
    {
        AnalyticsTracker.getInstance().logFlowSimple( "replay", "", "", listener.item.getTrackKey() );

        // Hide progress dialog
        if( listener.itemView.progressDialogControls != null )
        {
            listener.itemView.progressDialogControls.hideProgress();
        }

        // Replay starting
        GameActivity.showGameWithoutMECOCheck( SomethingApplication.getCurrentActivity(), String.format(Locale.ENGLISH, "movie/%s", encodedUri ) );

    }

    @Override
    public void onFailure()
    {
        final String errorMessage = LanguageManager.getInstance().getStringById( R.string.package_feed, R.string.key_feed_binary_failure );
        SomethingApplication.getSyncManager().enqueue( new ErrorToast( errorMessage ), 2000L );

        // Hide progress dialog
        if( listener.itemView.progressDialogControls != null )
        {
            listener.itemView.progressDialogControls.hideProgress();
        }
    }
}
