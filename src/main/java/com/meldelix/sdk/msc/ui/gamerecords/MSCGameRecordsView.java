/*
 * Lists game records as one inflated row per cursor row, inside the container from its layout.
 * fetchGameRecords clears the container. Then, for each record, it looks up the game's data and
 * fills in the name, icon, wins, losses, draws and last played value. It also wires the play
 * button to the delegate. Icons come from the shared image handler: a bitmap it returns is shown
 * at once. Otherwise the ImageView is tagged with the URL's key, and a download callback finds it
 * by that tag later. Both fetchGameRecords and that callback call invalidateMeasures, so the
 * measured layout is recomputed after content changes.
 */
package com.meldelix.sdk.msc.ui.gamerecords;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.ui.MeasuredRelativeLayout;
import com.meldelix.sdk.msc.util.GamesData;
import com.meldelix.sdk.msc.util.GamesDataUtil;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.images.ImageListener;
import com.meldelix.sdk.wfn.manager.R;

import android.app.Activity;

/**
 * View allows to view details about the game.
 * Provides delegate handler for user events.
 */
public class MSCGameRecordsView extends MeasuredRelativeLayout {
    private static final String TAG = MSCGameRecordsView.class.getSimpleName();

    /**
     * Kept in mDataSource by setDataSource.
     */
    public interface MSCGameRecordsDataSource {
        public Activity getViewFragmentActivity();
    }

    /**
     * Receives play button taps; the first argument passed is the game's market URL from
     * GamesData, not its display name.
     */
    public interface MSCGameRecordsViewDelegate {
        public void onPlayButtonClicked(String gameName, String gameId);
    }

    /**
     * Session for the MeldelixWFN network, fetched once at inflation; its zid decides whether the
     * per-row player headers show.
     */
    private MscSession mSession;
    private MSCGameRecordsViewDelegate mDelegate;

    /**
     * Holds one inflated record row per shown game and is emptied at the start of each fetch.
     */
    private ViewGroup mContainer;
    MSCGameRecordsDataSource mDataSource;

    /**
     * Constructor with attributes
     * @param context
     * @param attrs
     */
    public MSCGameRecordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Constructor
     * @param context
     */
    public MSCGameRecordsView(Context context) {
        super(context);
        initialize();
    }

    protected void initialize() {
        LayoutInflater vi = LayoutInflater.from(getContext());
        vi.inflate(R.layout.msc_gamerecords_view, this);

        // obtain the main session object.
        mSession = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        mContainer = (ViewGroup) findViewById(R.id.gamerecords_list_container);

    }

    /**
     * Sets the datasource
     * @param dataSource
     */
    public void setDataSource(MSCGameRecordsDataSource dataSource) {
        mDataSource = dataSource;
    }

    /**
     * Sets the delegate
     * @param delegate
     */
    public void setDelegate(MSCGameRecordsViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Populates records from cursor for the particular game
     * @param cursor - Hold records cursor
     * @param gameID - Id of the game
     */
    public void fetchGameRecords(Cursor cursor, String gameID) {
        try {
            // Earlier rows are cleared first, so a refresh does not stack duplicate rows; an
            // exception below is logged and leaves the rows added so far.
            mContainer.removeAllViews();
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            // look up the user name; it labels the other player's column.
            String userName = null;
            // gameID is passed as the zid for this lookup, with the network id taken from the
            // session's snid.
            if (mSession != null) {
                userName = GamesDataUtil.getUserNameByZid(getContext(), MscSession.SNID.getSNID(mSession.getSnid()), gameID);
            }

            // An empty cursor adds no rows, so the container stays empty after the clear.
            if (cursor.moveToFirst()) {
                do {
                    // Declared final so the click listener below captures this row's own game id.
                    final String gameId = cursor.getString(cursor.getColumnIndex("gmid"));
                    GamesData gdata = GamesDataUtil.getGamesDataByGameId(getContext(), gameId);
                    // As on the all records screen, games whose data has no icon url get no row.
                    if (gdata.getGameIconUrl() != null) {
                        // Inflated against mContainer without attaching, so the row gets the
                        // container's layout params, then added explicitly.
                        View v = layoutInflater.inflate(R.layout.msc_gamerecords_allgames_cell, mContainer, false);
                        mContainer.addView(v);
                        ((TextView) v.findViewById(R.id.gamerecords_allgames_game_label)).setText(gdata.getGameName());
                        // The icon URL is built from the game id by MSCUtils, not taken from
                        // gdata.
                        setIconImage(v.findViewById(R.id.gamerecords_allgames_list_game_icon), MSCUtils.getGameIconUrl(gameId));

                        // The me/other player headers are only shown on another user's records.
                        TextView tvMeHdr = (TextView) v.findViewById(R.id.gamerecords_allgames_me_label);
                        TextView tvOpponentHdr = (TextView) v.findViewById(R.id.gamerecords_allgames_opponent_label);
                        TextView tvDrawsHdr = (TextView) v.findViewById(R.id.gamerecords_allgames_draws_placeholder_label);
                        // Example: with session zid "42", a gameID of "42" or null hides all three
                        // headers, while "7" shows the me label, userName and an empty draws
                        // label.
                        if (gameID == null || gameID.equals(mSession.getZid())) {
                            tvMeHdr.setVisibility(View.GONE);
                            tvOpponentHdr.setVisibility(View.GONE);
                            tvDrawsHdr.setVisibility(View.GONE);
                        } else {
                            tvMeHdr.setText(getContext().getString(R.string.me));
                            tvOpponentHdr.setText(userName);
                            tvDrawsHdr.setText("");
                        }

                        ((TextView) v.findViewById(R.id.gamerecords_allgames_wins_amount)).setText(cursor.getString(cursor.getColumnIndex("wins")));
                        ((TextView) v.findViewById(R.id.gamerecords_allgames_losses_amount)).setText(cursor.getString(cursor.getColumnIndex("losses")));
                        ((TextView) v.findViewById(R.id.gamerecords_allgames_draws_amount)).setText(cursor.getString(cursor.getColumnIndex("draws")));
                        ((TextView) v.findViewById(R.id.gamerecords_allgames_last_played_amount)).setText(cursor.getString(cursor.getColumnIndex("lastTS")));

                        // Captured per row, so each button sends its own game's market URL and id.
                        final String marketUrl = gdata.getMarketUrl();
                        v.findViewById(R.id.gamerecords_allgames_play_game_button).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mDelegate.onPlayButtonClicked(marketUrl, gameId);
                            }
                        });
                    }
                } while (cursor.moveToNext());
            }
        }catch(Exception e) {
            // Only the exception's string form is logged, with no stack trace.
            Log.e(TAG, e.toString());
        }


        // Runs after the catch as well, so the rows that were added are remeasured even when the
        // loop stopped early.
        invalidateMeasures();
    }


    /**
     * Shows a bitmap right away if the image handler returns one; otherwise it clears the image
     * and tags the view with the URL's key so the download callback can find it.
     */
    private void setIconImage(View iconView, String url) {
        final ImageView imageView = (ImageView) iconView;

        if (url != null && !TextUtils.isEmpty(url)) {
            // The key derived from the URL identifies the image to the handler and is also the tag
            // the callback searches for.
            final int backGroundHashCode = MSCUtils.getImageKeyFromUrl(url);

            Bitmap image = MSCUtils.getImageHandlerInstance().fetchImage(getContext(), url, backGroundHashCode, false,
                new ImageListener() {
                    @Override
                    public void onDownloadImage(String url, final Integer imageKey, final Bitmap image) {
                        // The bitmap is set inside post so the view change happens on the UI
                        // thread, whatever thread delivers the download.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The view is found by tag within this layout, so a row removed by
                                // a later fetchGameRecords is not updated; if no ImageView carries
                                // the key, the bitmap is dropped.
                                final View iconView = MSCGameRecordsView.this.findViewWithTag(imageKey);
                                if (iconView instanceof ImageView) {
                                    ImageView imageView = (ImageView) iconView;
                                    imageView.setImageBitmap(image);

                                    // make sure to invalidate our measures so the image is positioned correctly.
                                    invalidateMeasures();
                                }
                            }
                        });
                    }
    
                    @Override
                    public void onDownloadImageError(String url, Integer tag) {
                        // nothing to do
                    }
                }, true
            );

            // A non-null return means the image was already available, so no tag is needed.
            if (image != null) {
                imageView.setImageBitmap(image);
            } else {
                // The tag is set here so the download callback can locate this view once the image
                // arrives.
                imageView.setTag(Integer.valueOf(backGroundHashCode));
                imageView.setImageBitmap(null);
            }
        } else {
            // A null or empty URL leaves the icon blank.
            imageView.setImageBitmap(null);
        }
    }
}
