/*
 * Shows one row of game icons, with the number of icons fitted to the row's measured size. A
 * one-shot global layout listener waits until the icon row has a height. It then works out how
 * many icons fit and starts a background thread that loads the games cursor through the data
 * source's activity. Each load closes the previous cursor, collects one icon URL per cursor row,
 * and posts the building of the icon row to the UI thread. A content observer registered on the
 * cursor repeats the whole load when the games data changes. The first load reads the data source
 * at that moment, so a data source set after the first layout is not used until
 * refreshGameCursorAndLoadIcons runs again.
 */
package com.meldelix.sdk.msc.ui.gamerecords;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.controllers.GamesController;
import com.meldelix.sdk.msc.util.CursorUtils;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.images.IconRowAnimator;
import com.meldelix.sdk.wfn.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Header like cell that shows a row of game icons.
 */
public class MSCGameRecordsGamesCell extends RelativeLayout {
    /**
     * Used as a dip amount: initialize converts it to pixels and stores the result in
     * GAME_ICON_RIGHT_PADDING_DIP.
     */
    public static int GAME_ICON_RIGHT_PADDING_PX = 5;
    /**
     * Holds the converted right padding in pixels, shared by every cell; 0 means not yet
     * converted, so the first cell to initialize fills it in.
     */
    public static int GAME_ICON_RIGHT_PADDING_DIP = 0;

    /**
     * Supplies the activity that owns the games cursor; when it returns null, a refresh closes the
     * old cursor and loads nothing.
     */
    public interface MSCGameRecordsGamesDataSource {
        public Activity getViewFragmentActivity();
    }

    private MSCGameRecordsGamesDataSource mDataSource;
    private ImageView mIconImageView;
    /**
     * Cursor from the last load, managed by the activity; it is handed to CursorUtils for closing
     * on the next refresh, and it is null when the last load got no cursor.
     */
    private Cursor mCurrentManagedGameIconCursor;
    /**
     * -1 until the first layout with a height; after that, the number of icons the row can show,
     * which caps the icons passed to the animator.
     */
    int mMaxGameIcons = -1;
    /**
     * One URL per cursor row, cleared and rebuilt on each refresh on a background thread.
     */
    List<String> mGameIconUrls;
    LinearLayout mGameIconsLinearLayout;

    public MSCGameRecordsGamesCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public MSCGameRecordsGamesCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MSCGameRecordsGamesCell(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        mGameIconUrls = new ArrayList<String>();
        // Example: with a value of 5 and display density 2.0, applyDimension gives 10.0, stored as
        // 10 pixels; later cells skip this because the static is no longer 0.
        if (GAME_ICON_RIGHT_PADDING_DIP == 0) {
            GAME_ICON_RIGHT_PADDING_DIP = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GAME_ICON_RIGHT_PADDING_PX, context.getResources().getDisplayMetrics());
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.msc_gamerecords_games_cell, this);
        mIconImageView = (ImageView) this.findViewById(R.id.gamerecords_allgames_game_icon);
        mGameIconsLinearLayout = (LinearLayout)this.findViewById(R.id.gamerecords_cell_game_icons);

        final ViewTreeObserver viewTreeObserver = mGameIconsLinearLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Layouts where the row has no height yet are skipped. The listener is removed
                // only while this observer is still alive. A stale observer cannot be asked to
                // remove listeners.
                if (mGameIconsLinearLayout.getHeight() == 0) {
                    return;
                }
                if (viewTreeObserver.isAlive()) {
                    // remove the listener so it only fires once
                    viewTreeObserver.removeGlobalOnLayoutListener(this);
                }

                // Only the first layout with a height computes the count and starts a load; later
                // loads come from the content observer. The height is nonzero here, so the
                // division below cannot divide by zero.
                if (mMaxGameIcons < 0) {
                    int linearLayoutWidth = mGameIconsLinearLayout.getWidth();
                    int linearLayoutHeight = mGameIconsLinearLayout.getHeight();
                    // Width divided by height gives the number of icons that fit, since each icon
                    // is as tall as the row. For example, a 300 by 60 row holds 5 icons.
                    mMaxGameIcons = linearLayoutWidth / linearLayoutHeight;

                    // The cursor query runs off the UI thread; the resulting views are posted back
                    // to it in refreshGameIconsViews.
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            refreshGameCursorAndLoadIcons();
                        }
                       
                    }).start();
                }
            }
        });
    }

    public void setDataSource(MSCGameRecordsGamesDataSource dataSource) {
        mDataSource = dataSource;
    }


    /**
     * Created with no Handler; each change notice starts a new thread to reload, and the
     * synchronized refresh stops those reloads from overlapping.
     */
    private ContentObserver mGameIconCursorObserver = new ContentObserver(null) {
        public void onChange(boolean selfChanged) {
            new Thread( new Runnable() {
                @Override
                public void run() {
                    refreshGameCursorAndLoadIcons();
                }
                
            }).start();
        }
    };


    /**
     * This takes the current datasource, and loads the games cursor.
     */
    public synchronized void refreshGameCursorAndLoadIcons() {
        // Without a data source, nothing is closed or loaded.
        if ( mDataSource == null ) {
            return;
        }
        Activity viewFragmentActivity = mDataSource.getViewFragmentActivity();

        // The previous cursor and this observer go to CursorUtils before the field is cleared,
        // even when no activity is available.
        CursorUtils.unregisterObserverAndClose(mCurrentManagedGameIconCursor, mGameIconCursorObserver, viewFragmentActivity);
        mCurrentManagedGameIconCursor = null;

        // if we have no view fragment activity we cannot do anything.
        if (viewFragmentActivity != null) {
            GamesController gamesController = GamesController.getSharedInstance(viewFragmentActivity);
            ControllerResponse cr = gamesController.getGames(MSCManager.getAppId());

            // A missing response or cursor leaves the field null and the icon row as it was.
            if (cr != null && cr.getCursor() != null) {
                mCurrentManagedGameIconCursor = cr.getCursor();
                viewFragmentActivity.startManagingCursor(mCurrentManagedGameIconCursor);
                // Registering here makes later changes to the games data trigger
                // mGameIconCursorObserver, and so another full refresh.
                mCurrentManagedGameIconCursor.registerContentObserver(mGameIconCursorObserver);

                refreshGameIconUrls();
                refreshGameIconsViews();
            }
        }
    }

    private void refreshGameIconUrls() {
        mGameIconUrls.clear();
        // Each row's gmid is turned into an icon URL by MSCUtils.getGameIconUrl; an empty cursor
        // leaves the list empty.
        if (mCurrentManagedGameIconCursor.moveToFirst()) {
            do {
                mGameIconUrls.add(MSCUtils.getGameIconUrl(mCurrentManagedGameIconCursor.getString(mCurrentManagedGameIconCursor.getColumnIndex("gmid"))));
            } while (mCurrentManagedGameIconCursor.moveToNext());
        }
    }

    private void refreshGameIconsViews() {
        // The copy gives the posted runnable a fixed list, because a later refresh on another
        // thread clears and refills mGameIconUrls.
        final List<String> iconUrls = new ArrayList<String>(mGameIconUrls);
        // post moves the view work onto the UI thread, since this method is called from background
        // threads.
        mGameIconsLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                // mMaxGameIcons is read when the runnable runs; each ImageView passed to the
                // initializer gets only the shared right padding.
                new IconRowAnimator().loadAndAnimate(mGameIconsLinearLayout, iconUrls, mMaxGameIcons, new IconRowAnimator.ViewInitializer() {
                    @Override
                    public void initializeView(ImageView view) {
                        view.setPadding(0 /*left*/, 0 /*top*/, GAME_ICON_RIGHT_PADDING_DIP /*right*/, 0 /*bottom*/);
                    }
                });
            }
        });
    }
}
