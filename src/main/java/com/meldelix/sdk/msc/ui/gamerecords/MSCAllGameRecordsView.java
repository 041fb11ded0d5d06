/*
 * Combines a header with the game records list into one screen. refreshAllGameRecords gets a
 * records cursor from GameRecordsController for the MeldelixWFN session, gives it to the list and
 * has the list rebuild its cells. The current cursor is registered with a content observer and
 * managed by the data source's activity, and the previous cursor is released on each successful
 * fetch. Header back and close taps and list play taps are forwarded to the delegate. The data
 * source must be set before a refresh, and the delegate before any tap.
 */
package com.meldelix.sdk.msc.ui.gamerecords;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscSession.SNID;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.controllers.GameRecordsController;
import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.msc.util.GamesDataUtil;
import com.meldelix.sdk.wfn.manager.R;

public class MSCAllGameRecordsView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener, MSCAllGameRecordsListView.MSCAllGameRecordsListViewDelegate {
    // ////////////////////////////////////
    // Public Static Members
    // ////////////////////////////////////
    public static String[] VIEW_BINDER_FROM_FRIENDS = null;
    public static int[] VIEW_BINDER_TO_FRIENDS = null;

    // ////////////////////////////////////
    // Private Members
    // ////////////////////////////////////
    private static final String TAG = MSCAllGameRecordsView.class.getSimpleName();
    /**
     * Cursor currently observed and managed by the activity. It is null before the first
     * successful fetch.
     */
    private Cursor mCurrentManagedGameRecordsCursor;
    private Cursor mCurrentManagedGamesCursor;

    // ////////////////////////////////////
    // UI Members
    // ////////////////////////////////////
    private MSCHeaderView mHeader;
    MSCAllGameRecordsListView mListHeaderView;

    // ////////////////////////////////////
    // Internal Members
    // ////////////////////////////////////
    private MSCAllGameRecordsViewDataSource mDataSource;
    private MSCAllGameRecordsViewDelegate mDelegate;

    // ////////////////////////////////////
    // Cursor Listeners
    // ////////////////////////////////////
    private final ContentObserver mCursorContentObserverGameRecords = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            mListHeaderView.post(new Runnable() {

                @Override
                public void run() {
                    System.out.println("Herer");
                }
            });
        }
    };
    // ////////////////////////////////////
    // Constructors
    // ////////////////////////////////////

    public MSCAllGameRecordsView(Context context) {
        super(context);
        initialize(context);
    }

    public MSCAllGameRecordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MSCAllGameRecordsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    // ////////////////////////////////////
    // Protected Methods
    // ////////////////////////////////////
    protected void initialize(Context context) {
        // Inflates into this view. The header and list must exist in the layout because they are
        // fetched by id right after.
        LayoutInflater.from(getContext()).inflate(R.layout.msc_gamerecords_allgames_view, this);

        mHeader = (MSCHeaderView) findViewById(R.id.header);
        mHeader.setTitle(getContext().getString(R.string.all_stats));
        mHeader.showCloseButton(true);
        mHeader.showBackButton(true);
        // This view is the header's listener, so back and close taps reach the two onHeader
        // methods below.
        mHeader.setMSCHeaderListener(this);

        mListHeaderView = (MSCAllGameRecordsListView) findViewById(R.id.list_all_gamerecords);
        mListHeaderView.setDelegate(this);
    }

    /**
     * Does nothing without a MeldelixWFN session; a null zid loads and shows the signed-in user's own
     * records.
     */
    public void refreshAllGameRecords(String zid) {
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(SNID.MeldelixWFN);
        // Without a session nothing is fetched, and the list keeps its current cells.
        if (session != null) {
            ControllerResponse response = GameRecordsController.getInstance(getContext()).getUserGameRecords(SNID.getSNID(session.getSnid()), zid);
            // The cursor swap must come before the rebuild so the list reads the new cursor.
            updateGameRecordsCursor(response);
            // Passing the session's own zid as meZid lets the list hide the head-to-head headers
            // when the requested zid is the signed-in user.
            mListHeaderView.refreshContentFromCursors(session.getZid(), zid, GamesDataUtil.getUserNameByZid(getContext(), SNID.getSNID(session.getSnid()), zid));
        }
    }

    /**
     * Swaps the observed and managed cursor to the one in the response.
     */
    private void updateGameRecordsCursor(ControllerResponse response) {
        ControllerResponse cursor = response;
        if (mCurrentManagedGameRecordsCursor != null) {
            // The old cursor is unregistered from the observer and unmanaged before the field is
            // cleared, so it no longer notifies this view or stays in the activity's managed list.
            mCurrentManagedGameRecordsCursor.unregisterContentObserver(mCursorContentObserverGameRecords);
            mDataSource.getFragmentActivity().stopManagingCursor(mCurrentManagedGameRecordsCursor);
            mCurrentManagedGameRecordsCursor = null;
        }

        // If the response or its cursor is null, the field stays null. The list keeps the cursor
        // it was given earlier, and the following rebuild reads from that one.
        if (cursor != null && cursor.getCursor() != null) {
            mCurrentManagedGameRecordsCursor = cursor.getCursor();
            mCurrentManagedGameRecordsCursor.registerContentObserver(mCursorContentObserverGameRecords);
            // startManagingCursor ties the cursor to the activity's lifecycle, which needs
            // mDataSource to be set already.
            mDataSource.getFragmentActivity().startManagingCursor(mCurrentManagedGameRecordsCursor);
            mListHeaderView.setGameRecordsCursor(mCurrentManagedGameRecordsCursor);
        }

    }

    // ////////////////////////////////////
    // Setters
    // ////////////////////////////////////
    public void setDataSource(MSCAllGameRecordsViewDataSource dataSource) {
        mDataSource = dataSource;
    }

    public void setDelegate(MSCAllGameRecordsViewDelegate delegate) {
        mDelegate = delegate;
    }

    // ////////////////////////////////////
    // MSCHeaderView Delegate
    // ////////////////////////////////////
    @Override
    public void onHeaderCloseButtonClick(View callingView) {
        // The close button maps to onCloseMsc, and the back button below maps to onCloseView.
        mDelegate.onCloseMsc(callingView);
    }

    @Override
    public void onHeaderBackButtonClick(View callingView) {
        mDelegate.onCloseView(callingView);
    }

    @Override
    public void onPlayButtonClicked(String url, String gameId) {
        mDelegate.onPlayButtonClicked(url, gameId);
    }

    // //////////////////////////////////////
    // Interface Delegates
    // ////////////////////////////////////
    public interface MSCAllGameRecordsViewDataSource {
        /**
         * Supplies the activity used to start and stop managing the records cursor.
         */
        Activity getFragmentActivity();
    }

    /**
     * Receives back, close and play actions from this view. The fragment routes back and close to
     * its own delegate and handles play by launching or opening the game.
     */
    public interface MSCAllGameRecordsViewDelegate {
        public void onCloseView(View callingView);

        public void onCloseMsc(View callingView);

        void onPlayButtonClicked(String url, String gameId);
    }
}
