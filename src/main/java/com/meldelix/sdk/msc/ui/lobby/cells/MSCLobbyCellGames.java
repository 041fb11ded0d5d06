/*
 * Shows the lobby's games cell: an icon, a title and a row of game icons built from the games
 * cursor. On the icon row's first layout with a nonzero height, it works out how many square icons
 * fit and loads the cursor on a background thread. A content observer on that cursor repeats the
 * load on each change. Each load turns the cursor's "gmid" column into icon URLs in a shared list,
 * then posts an IconRowAnimator run over that list, capped at the computed icon count. The refresh
 * reads the data source, so setDataSource must have been called before the first sized layout.
 */
package com.meldelix.sdk.msc.ui.lobby.cells;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.controllers.GamesController;
import com.meldelix.sdk.msc.util.CursorUtils;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.images.IconRowAnimator;
import com.meldelix.sdk.wfn.manager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MSCLobbyCellGames extends RelativeLayout {
    private MSCLobbyCellGamesDataSource mDataSource;
    private ImageView mIconImageView;
    private TextView mTitleTextView;
    LinearLayout mGameIconsLinearLayout;
    /**
     * -1 means the row has not been measured yet; it is set once from the row's size and then caps
     * how many icons are shown.
     */
    int mMaxGameIcons = -1;

    /**
     * Right padding of each game icon, given in dip and converted to px once on first use.
     */
    public static int GAME_ICON_RIGHT_PADDING_PX = 5;
    /**
     * Zero means the padding has not been converted yet. The first initialize stores the px value
     * of GAME_ICON_RIGHT_PADDING_PX taken as dip, and because the field is static every instance
     * shares it; at density 2.0, 5 becomes 10.
     */
    public static int GAME_ICON_RIGHT_PADDING_DIP = 0;

    private Cursor mCurrentManagedGameIconCursor;


    public interface MSCLobbyCellGamesDataSource {
        public Activity getViewFragmentActivity();
    }

    public MSCLobbyCellGames(Context context)
    {
        super(context);
        initialize(context);
    }

    public MSCLobbyCellGames(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public MSCLobbyCellGames(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Sends a lobby games "load" event each time the host activity starts.
     */
    public void onActivityStart() {
        MSCManager.getZTrack().lobbyGamesButton("load");
    }

    private void initialize(Context context) {

        if (0 == GAME_ICON_RIGHT_PADDING_DIP) {
            // convert the padding from dip to px
            GAME_ICON_RIGHT_PADDING_DIP = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    GAME_ICON_RIGHT_PADDING_PX,
                    context.getResources().getDisplayMetrics());
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.msc_lobby_cell_games, this);

        this.mIconImageView = (ImageView)this.findViewById(R.id.lobby_cell_icon_image);
        this.mIconImageView.setImageResource(R.drawable.icon_games_w70);

        this.mTitleTextView = (TextView)this.findViewById(R.id.lobby_cell_title);

        this.mGameIconsLinearLayout = (LinearLayout)this.findViewById(R.id.lobby_cell_game_icons);
        final ViewTreeObserver observer = this.mGameIconsLinearLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {

                // Layouts where the row has no height yet are skipped. The listener is removed
                // after the first sized layout so the measurement and initial load run only once.
                // The mMaxGameIcons check guards against a callback that arrives anyway.
                if(mGameIconsLinearLayout.getHeight() == 0)
                {
                    return;
                }
                if(observer.isAlive())
                {
                    observer.removeGlobalOnLayoutListener(this);
                }
                if(mMaxGameIcons < 0)
                {
                    // With a row 400 px wide and 70 px tall, integer division gives 5 icons; the
                    // height check above rules out dividing by zero.
                    int width = mGameIconsLinearLayout.getWidth();
                    int height = mGameIconsLinearLayout.getHeight();

                    // number of icons as tall as the row that fit across its width
                    mMaxGameIcons = width / height;
                    // The first load runs off the UI thread because it queries the controller, and
                    // it starts only on the first sized layout.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            refreshGameCursorAndLoadIcons();
                        }
                    }).start();
                }
            }
        });
    }

    public void setDataSource(MSCLobbyCellGamesDataSource dataSource) {
        this.mDataSource = dataSource;
    }

    /**
     * It is created with no Handler, so onChange runs on the delivering thread; the reload is
     * moved to a new thread.
     */
    private ContentObserver mGameIconCursorObserver = new ContentObserver(null)
    {
        @Override
        public void onChange(boolean selfChange)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshGameCursorAndLoadIcons();
                }
            }).start();
        }
    };

    /**
     * Synchronized, because the first load and each change notification run on separate threads.
     * The old cursor is unregistered and closed before it is replaced. If the activity is null, no
     * cursor is held afterwards and the icon row keeps its current icons.
     */
    public synchronized void refreshGameCursorAndLoadIcons() {
        Activity take2FragmentActivity = this.mDataSource.getViewFragmentActivity();
        CursorUtils.unregisterObserverAndClose(this.mCurrentManagedGameIconCursor, this.mGameIconCursorObserver, take2FragmentActivity);
        this.mCurrentManagedGameIconCursor = null;

        if (take2FragmentActivity != null) {
            ControllerResponse response = GamesController.getSharedInstance(take2FragmentActivity).getGames();
            if (response != null && response.getCursor() != null) {
                this.mCurrentManagedGameIconCursor = response.getCursor();
                take2FragmentActivity.startManagingCursor(this.mCurrentManagedGameIconCursor);
                this.mCurrentManagedGameIconCursor.registerContentObserver(this.mGameIconCursorObserver);
                // The URLs are rebuilt before the view update is posted, so the posted run sees
                // the new list.
                refreshGameIconUrls();
                refreshGameIconsViews();
            }
        }
    }

    /**
     * A copy-on-write list, because background refresh threads write it while the posted UI
     * runnable reads it.
     */
    final List<String> mGameIconUrls = new CopyOnWriteArrayList<String>();
    private void refreshGameIconUrls() {
        // The list is cleared even when the cursor is empty, so an empty cursor leaves no URLs to
        // show.
        mGameIconUrls.clear();

        if (this.mCurrentManagedGameIconCursor.moveToFirst()) {
            // Rows are collected in a plain list and added with a single addAll, so the
            // copy-on-write list copies its array once rather than once per row.
            List<String> tempList = new ArrayList<String>(10);
            do {
                tempList.add(MSCUtils.getGameIconUrl(this.mCurrentManagedGameIconCursor.getString(this.mCurrentManagedGameIconCursor.getColumnIndex("gmid"))));
            } while (this.mCurrentManagedGameIconCursor.moveToNext());

            mGameIconUrls.addAll(tempList);
        }
    }

    private void refreshGameIconsViews()
    {
        // Runs on the UI thread with a new animator each time. Each icon view gets right padding
        // of GAME_ICON_RIGHT_PADDING_DIP, which holds a px value.
        this.mGameIconsLinearLayout.post(new Runnable(){
            @Override
            public void run()
            {
                IconRowAnimator animator = new IconRowAnimator();
                animator.loadAndAnimate(mGameIconsLinearLayout, mGameIconUrls, mMaxGameIcons, new IconRowAnimator.ViewInitializer() {
                    @Override
                    public void initializeView(ImageView view) {
                        view.setPadding(0, 0, GAME_ICON_RIGHT_PADDING_DIP, 0);
                    }
                });
            }
        });
    }

}
