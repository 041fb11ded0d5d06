/*
 * Builds one cell per game record from a cursor that the owning view supplies. For each record
 * whose game data has an icon URL, it inflates a cell and fills in the game name, icon, wins,
 * losses, draws, last-played value and head-to-head headers. It then wires the cell's play button
 * to the delegate. setGameRecordsCursor must be called before refreshContentFromCursors, and each
 * refresh clears and rebuilds every cell. Icons come from the shared image handler, either at once
 * or later through a posted callback.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.sdk.msc.util.GamesData;
import com.meldelix.sdk.msc.util.GamesDataUtil;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.images.ImageListener;
import com.meldelix.sdk.wfn.manager.R;

public class MSCAllGameRecordsListView extends FrameLayout {
    // ////////////////////////////////////
    // Static Private Members
    // ////////////////////////////////////
    private static final String TAG = MSCAllGameRecordsListView.class.getSimpleName();

    // ////////////////////////////////////
    // Private Members
    // ////////////////////////////////////
    private Cursor mCursorGameRecords;
    /**
     * Container from the header layout that receives one inflated cell per shown record.
     */
    private ViewGroup mContainer;

    // ////////////////////////////////////
    // Internal Members
    // ////////////////////////////////////
    MSCAllGameRecordsListViewDelegate mDelegate;

    // ////////////////////////////////////
    // Setters
    // ////////////////////////////////////
    public void setDelegate(MSCAllGameRecordsListViewDelegate delegate) {
        this.mDelegate = delegate;
    }

    // ////////////////////////////////////
    // Constructors
    // ////////////////////////////////////
    public MSCAllGameRecordsListView(Context context) {
        super(context);
        initialize(context);
    }

    public MSCAllGameRecordsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MSCAllGameRecordsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    // ////////////////////////////////////
    // Private Methods
    // ////////////////////////////////////
    private void initialize(Context context) {
        // Inflates with this view as the root so the layout's children attach directly to it.
        // mContainer must be found here before any refresh runs.
        LayoutInflater.from(context).inflate(R.layout.msc_gamerecords_allgames_header_view, this);
        mContainer = (ViewGroup) findViewById(R.id.all_gamerecords_list_header_container);
    }

    public void setGameRecordsCursor(Cursor cursor) {
        // The cursor is only stored here and is read later by refreshContentFromCursors.
        // MSCAllGameRecordsView registers it with its activity and observer.
        mCursorGameRecords = cursor;
    }

    /**
     * meZid is the signed-in user's zid, zid is the user whose records are shown, and
     * playMonikerName is the text put in the opponent header.
     */
    public void refreshContentFromCursors(String meZid, String zid, String playMonikerName) {
        Cursor curGR = mCursorGameRecords;
        // Clearing first keeps repeated refreshes from stacking duplicate cells.
        mContainer.removeAllViews();
        // Any exception, including a cursor that was never set or a missing column, is logged and
        // ends the build. Cells added before the failure stay, and the container's visibility is
        // left unchanged.
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // moveToFirst returns false on an empty cursor, so no cells are added, but the
            // container is still made visible.
            if (curGR.moveToFirst()) {
                do {
                    final String gameId = curGR.getString(curGR.getColumnIndex("gmid"));
                    GamesData gdata = GamesDataUtil.getGamesDataByGameId(getContext(), gameId);
                    // Records whose game data has no icon URL get no cell at all.
                    if (gdata.getGameIconUrl() != null) {
                        View v = layoutInflater.inflate(R.layout.msc_gamerecords_allgames_cell, null);
                        mContainer.addView(v);

                        // Assign Label
                        TextView label = (TextView) v.findViewById(R.id.gamerecords_allgames_game_label);
                        label.setText(gdata.getGameName());

                        // Assign Icon
                        setIconImage(v.findViewById(R.id.gamerecords_allgames_list_game_icon), MSCUtils.getGameIconUrl(gameId));

                        // Assign Wins/Losses/Draw Header
                        TextView tvMeHdr = (TextView) v.findViewById(R.id.gamerecords_allgames_me_label);
                        TextView tvOpponentHdr = (TextView) v.findViewById(R.id.gamerecords_allgames_opponent_label);
                        TextView tvDrawsHdr = (TextView) v.findViewById(R.id.gamerecords_allgames_draws_placeholder_label);

                        // The headers are hidden when zid is null or equals meZid. For example,
                        // with meZid "5", zid "5" hides them and zid "7" shows them. meZid must
                        // not be null when zid is set; otherwise equals throws and the outer catch
                        // ends the build.
                        if (zid == null || meZid.equals(zid)) {
                            tvMeHdr.setVisibility(View.GONE);
                            tvOpponentHdr.setVisibility(View.GONE);
                            tvDrawsHdr.setVisibility(View.GONE);
                        } else {
                            // The (me) wins/(play moniker name) wins headers are only shown when viewing another user's records
                            tvMeHdr.setText(getContext().getString(R.string.me));
                            tvOpponentHdr.setText(playMonikerName);
                            tvDrawsHdr.setText("");
                        }

                        // Assign wins
                        TextView tvWins = (TextView) v.findViewById(R.id.gamerecords_allgames_wins_amount);
                        // Counts and the lastTS value are shown exactly as the cursor returns them
                        // as strings, with no formatting.
                        tvWins.setText(curGR.getString(curGR.getColumnIndex("wins")));

                        // Assign losses
                        TextView tvLosses = (TextView) v.findViewById(R.id.gamerecords_allgames_losses_amount);
                        tvLosses.setText(curGR.getString(curGR.getColumnIndex("losses")));

                        // Assign draws
                        TextView tvDraws = (TextView) v.findViewById(R.id.gamerecords_allgames_draws_amount);
                        tvDraws.setText(curGR.getString(curGR.getColumnIndex("draws")));

                        // Assign last Played Date
                        TextView tvLastPlayed = (TextView) v.findViewById(R.id.gamerecords_allgames_last_played_amount);
                        tvLastPlayed.setText(curGR.getString(curGR.getColumnIndex("lastTS")));

                        // Assign Play Button
                        Button playButton = (Button) v.findViewById(R.id.gamerecords_allgames_play_game_button);
                        // marketUrl and gameId are final locals, so each listener, which runs
                        // later, sends the values from its own row.
                        final String marketUrl = gdata.getMarketUrl();
                        playButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mDelegate.onPlayButtonClicked(marketUrl, gameId);
                            }
                        });
                    }

                } while (curGR.moveToNext());
            }

            mContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setIconImage(View v, String imageUrl) {
        // fetchImage may return a bitmap right away. Otherwise the listener gets the image later,
        // and a download error leaves the icon as it is.
        final ImageView imageView = (ImageView) v;
        if (imageUrl != null && TextUtils.isEmpty(imageUrl)) {}

        int key = MSCUtils.getImageKeyFromUrl(imageUrl);
        Bitmap bitmap = MSCUtils.getImageHandlerInstance().fetchImage(getContext(), imageUrl, key, false, new ImageListener() {

            @Override
            public void onDownloadImageError(String url, Integer imageKey) {

            }

            @Override
            public void onDownloadImage(String url, Integer imageKey, final Bitmap image) {
                // post runs the update on the UI thread, whatever thread the callback arrives on.
                post(new Runnable() {

                    @Override
                    public void run() {
                        // Skips views that are no longer shown or attached, such as cells removed
                        // by a later refresh.
                        if (imageView.isShown() && imageView.getParent() != null) {
                            imageView.setImageBitmap(image);
                        }
                    }
                });
            }
        }, true);

        if (bitmap != null) {
            // A non-null return is set at once, so no callback is awaited for this view.
            imageView.setImageBitmap(bitmap);
        }
    }

    // ////////////////////////////////////
    // Delegate
    // ////////////////////////////////////
    public interface MSCAllGameRecordsListViewDelegate {
        /**
         * Receives the market URL and gmid string captured for the tapped cell.
         */
        void onPlayButtonClicked(String url, String gameId);
    }
}
