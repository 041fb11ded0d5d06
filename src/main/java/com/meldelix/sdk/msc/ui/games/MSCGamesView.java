/*
 * A RelativeLayout that shows a header above a list of games. The constructors inflate the layout
 * and build a SimpleCursorAdapter with a custom binder. Later, refreshGamesList swaps in the
 * cursor from the games controller and hands its lifetime to the data source's activity. Header
 * buttons and row taps are forwarded to the delegate. setDataSource must be called before
 * refreshGamesList, and setDelegate before the user can click.
 */
package com.meldelix.sdk.msc.ui.games;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.controllers.GamesController;
import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.wfn.manager.R;

public class MSCGamesView extends RelativeLayout
implements MSCHeaderView.MSCHeaderViewListener {

    private static final String TAG = MSCGamesView.class.getSimpleName();

    /**
     * Column names and target view ids are paired by index, and a target of 0 means that column
     * gets no view. Both arrays are static and shared by every instance.
     */
    public static String[] VIEW_BINDER_FROM_GAMES = null;
    public static int[] VIEW_BINDER_TO_GAMES = null;

    public MSCGamesView(Context context) {
        super(context);
        initialize();
    }

    public MSCGamesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MSCGamesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * All three constructors call this, so the view is set up the same way whether it is built in
     * code or inflated from XML.
     */
    protected void initialize() {

        // Fills the static column mapping, which updateAdapterCursor uses when it swaps in a
        // cursor.
        initializeStaticConstants();

        // setup
        LayoutInflater.from(getContext()).inflate(R.layout.msc_games_view, this);

        // simple cursor adapter

        mAdapter = new SimpleCursorAdapter(
                getContext(),
                R.layout.msc_games_cell,
                null,
                null,
                null);
        // The adapter starts with no cursor and no columns, so the list is empty until the first
        // refresh supplies both.
        mAdapter.setViewBinder(new MSCGamesView$GamesViewBinder(this));

        // list view
        mListView = (ListView)findViewById(R.id.list_games);
        // Zero divider height removes the lines between rows.
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(mMscGamesListClickListener);
        mListView.setOnItemLongClickListener(mMscGamesListLongClickListener);
        // The adapter is attached after both listeners are set.
        mListView.setAdapter(mAdapter);

        // header
        mHeader = (MSCHeaderView)findViewById(R.id.header);
        mHeader.setTitle(getContext().getString(R.string.games));
        mHeader.showCloseButton(true);
        mHeader.showBackButton(true);
        mHeader.setMSCHeaderListener(this);
    }

    protected void initializeStaticConstants() {
        // The null checks build each array once, and later instances reuse it.
        if (VIEW_BINDER_FROM_GAMES == null) {
            VIEW_BINDER_FROM_GAMES = new String[] {
                "_id",
                "name",
                "ldesc",
                "iconurl",
                "rat",
                "url",
                "playurl",
                "gmid"
            };
        }

        if (VIEW_BINDER_TO_GAMES == null) {
            // Index 7 pairs "gmid" with games_cell_icon_image, so the binder's gmid case gets the
            // icon view. "iconurl" at index 3 maps to 0, so it is never bound.
            VIEW_BINDER_TO_GAMES = new int[] {
                0,    // _id
                R.id.games_cell_title,
                R.id.games_cell_description,
                0,    // icon url
                0,    // rating
                0,    //url
                0,    //playurl
                R.id.games_cell_icon_image
            };
        }
    }

    //------------------------------------------------------------------------
    // Public
    //------------------------------------------------------------------------
    public void refreshGamesList() {
        // Any exception from the controller or the adapter update is logged, and the list keeps
        // its previous cursor.
        try {
            GamesController gc = GamesController.getSharedInstance(getContext());
            updateAdapterCursor(gc.getGames());
        } catch (final Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void updateAdapterCursor(ControllerResponse controllerResponse) {
        // A missing adapter, response or cursor leaves the current list unchanged.
        if (mAdapter == null
                || controllerResponse == null
                || controllerResponse.getCursor() == null) {
            return;
        }

        // The old cursor is released from the activity's management first, because changing the
        // adapter's cursor closes the old one.
        if (mCurrentManagedCursor != null) {
            mDataSource.getFragmentActivity().stopManagingCursor(mCurrentManagedCursor);
            mCurrentManagedCursor = null;
        }

        Cursor cursor = controllerResponse.getCursor();
        // The activity now ties the new cursor to its own lifecycle, while the adapter reads rows
        // from it.
        mDataSource.getFragmentActivity().startManagingCursor(cursor);
        mAdapter.changeCursorAndColumns(
                cursor,
                VIEW_BINDER_FROM_GAMES,
                VIEW_BINDER_TO_GAMES);

        // The new cursor is kept so the next refresh can release it from the activity.
        mCurrentManagedCursor = cursor;
    }

    //------------------------------------------------------------------------
    // Settings
    //------------------------------------------------------------------------
    public void setDataSource(MSCGamesView$MSCGamesViewDataSource source) {
        this.mDataSource = source;
    }

    public void setDelegate(MSCGamesView$MSCGamesViewDelegate delegate) {
        this.mDelegate = delegate;
    }

    //------------------------------------------------------------------------
    // MSCHeaderView.MSCHeaderViewListener
    //------------------------------------------------------------------------
    @Override
    public void onHeaderCloseButtonClick(View view) {
        // The close button maps to onCloseMsc and the back button to onCloseView. Both need a
        // delegate to be set.
        mDelegate.onCloseMsc(view);
    }

    @Override
    public void onHeaderBackButtonClick(View view) {
        mDelegate.onCloseView(view);
    }

    //------------------------------------------------------------------------
    // Variables
    //------------------------------------------------------------------------
    ListView mListView;
    SimpleCursorAdapter mAdapter;
    private Cursor mCurrentManagedCursor;
    private MSCHeaderView mHeader;
    private MSCGamesView$MSCGamesViewDataSource mDataSource;
    MSCGamesView$MSCGamesViewDelegate mDelegate;

    /**
     * The delegate gets the adapter's current cursor and the tapped position, and moves the cursor
     * to that row itself. The row id is not used.
     */
    private final AdapterView.OnItemClickListener mMscGamesListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            if (mAdapter != null) {
                mDelegate.onGameClick(mAdapter.getCursor(), position);
            }
        }
    };

    private final AdapterView.OnItemLongClickListener mMscGamesListLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,
                long id) {

            // Returning false leaves the long press unconsumed, so it has no effect here.
            return false;
        }
    };

}
