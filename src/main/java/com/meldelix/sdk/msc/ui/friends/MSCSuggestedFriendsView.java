/*
 * Shows the suggested friends list under a header, in a ListView backed by a SimpleCursorAdapter
 * whose rows are bound by SuggestedFriendsViewBinder. refreshSuggestedFriendsList fetches a cursor
 * from FriendsController, and updateAdapterCursor swaps it in: it hands the cursor to the data
 * source's Activity for management, reports its count to the delegate, and watches it with a
 * ContentObserver that triggers another refresh on change. Row clicks, long clicks and add-button
 * taps are handled by listener fields that the binder attaches to each row. setDataSource and
 * setDelegate must be called before the first refresh.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCFriendCellHelper;
import com.meldelix.sdk.msc.MSCFriendCellHelper$FriendsCellData;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.MSCUserDescriptionHelper;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.wfn.manager.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class MSCSuggestedFriendsView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener {
    private static final String TAG = MSCSuggestedFriendsView.class.getSimpleName();
    private SimpleCursorAdapter mAdapter;
    private Cursor mCurrentManagedCursor;
    private MSCSuggestedFriendsView$MSCSuggestedFriendsViewDataSource mDataSource;
    MSCSuggestedFriendsView$MSCSuggestedFriendsViewDelegate mDelegate;
    ListView mListView;
    /**
     * Shared by the long-click and add-button paths below. Each checks that it is false before
     * acting, and MSCFriendCellHelper is handed the same flag.
     */
    final AtomicBoolean mAreActionsLocked = new AtomicBoolean();

    private MSCHeaderView mHeader;
    private AlertDialog mLoadingDialog;

    final View.OnClickListener mOnSuggestedFriendCellClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Needs a delegate and a FriendsCellData tag, which the binder sets on the
                    // cell root. The raw position is sent here, while the fragment adds one for
                    // its own event.
                    if (mDelegate != null && view.getTag() instanceof MSCFriendCellHelper$FriendsCellData) {
                        MSCFriendCellHelper$FriendsCellData tag = (MSCFriendCellHelper$FriendsCellData) view.getTag();
                        MSCManager.getZTrack().friendsListSelfMeldelixPageClick("profile", "suggested_view_all", tag.mListPosition);
                        mDelegate.onClickedSuggestedFriend(view, tag.mListPosition, tag.mZid, tag.mSnid, tag.mSnuid);
                    }
                }
            };
    final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            if (!mAreActionsLocked.get() && v.getTag() instanceof MSCFriendCellHelper$FriendsCellData) {
                // The dialog receives the row's add button and mOnRefreshViewRunnable, which
                // reloads the list when run.
                View addBtn = v.findViewById(R.id.friends_add_friends_button);
                AlertDialog actionDialog = MSCFriendCellHelper.buildSuggestedFriendsActionDialog(mAreActionsLocked, v, addBtn, (MSCFriendCellHelper$FriendsCellData) v.getTag(), mOnRefreshViewRunnable, "add_suggested");
                actionDialog.show();
                // Returns true, consuming the long press, only when the dialog is shown; otherwise
                // normal long-click handling continues.
                result = true;
            }
            return result;
        }
    };
    final View.OnClickListener mAddSuggestedFriendListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mAreActionsLocked.get() && view.getTag() instanceof MSCFriendCellHelper$FriendsCellData) {
                        MSCFriendCellHelper$FriendsCellData tag = (MSCFriendCellHelper$FriendsCellData) view.getTag();
                        // The tag holds the adapter position, while getChildAt counts only
                        // on-screen children. Position 12 with first visible position 10 gives
                        // child 2, and a row scrolled out of view makes getChildAt return null.
                        View friendCellView = mListView.getChildAt(tag.mListPosition - mListView.getFirstVisiblePosition());
                        MSCManager.getZTrack().friendsAddSuggestedPageClick("add", "suggested_view_all", tag.mListPosition);
                        MSCFriendCellHelper.onAddSuggestedFriend(mAreActionsLocked, friendCellView, view, tag, mOnRefreshViewRunnable, "add_suggested");
                    }
                }
            };

    /**
     * With a null Handler, the change arrives on whatever thread notified the cursor, so post
     * moves the refresh onto this view's UI thread.
     */
    private final ContentObserver mCursorContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshSuggestedFriendsList();
                }
            });
        }
    };

    final Runnable mOnRefreshViewRunnable = new Runnable() {
        @Override
        public void run() {
            refreshSuggestedFriendsList();
        }
    };

    public MSCSuggestedFriendsView(Context context) {
        super(context);
        initialize(context);
    }

    public MSCSuggestedFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MSCSuggestedFriendsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * These static arrays are filled by the first instance and shared by all. Entries pair by
     * index, so "zid" at 0, 7 and 8 binds to the root, add button and description views, and both
     * arrays must keep the same length.
     */
    protected void initializeStaticConstants() {
        if (null == VIEW_BINDER_FROM_SUGGESTED_FRIENDS) {
            VIEW_BINDER_FROM_SUGGESTED_FRIENDS = new String[]{"zid", "snid", "snuid",
                    "username", "firstName", "lastName",
                    "image", "zid", "zid"
            };
        }
        if (null == VIEW_BINDER_TO_SUGGESTED_FRIENDS) {
            VIEW_BINDER_TO_SUGGESTED_FRIENDS = new int[]{R.id.friends_cell_root, 0, 0, R.id.friends_cell_user_name,
                    R.id.friends_cell_first_last_name, 0, R.id.friends_cell_display_image, R.id.friends_cell_add_button,
                    R.id.friends_cell_description
            };
        }
    }

    public static String[] VIEW_BINDER_FROM_SUGGESTED_FRIENDS;
    public static int[] VIEW_BINDER_TO_SUGGESTED_FRIENDS;

    protected void initialize(Context context) {
        initializeStaticConstants();

        LayoutInflater.from(getContext()).inflate(R.layout.msc_suggested_friends_view, this);
        // The adapter starts with no cursor and no column mapping; changeCursorAndColumns supplies
        // both together once data arrives.
        mAdapter = new SimpleCursorAdapter(getContext(), MSCFriendCellHelper.getFriendsCellResId(), null, null, null);
        mAdapter.setViewBinder(new MSCSuggestedFriendsView$SuggestedFriendsViewBinder(this));
        mListView = (ListView) findViewById(R.id.list_suggested_friends);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        // The empty view is shown whenever the adapter has no rows, including before the first
        // cursor and after a refresh that yields none.
        mListView.setEmptyView(findViewById(R.id.list_suggested_friends_empty_view));

        mHeader = (MSCHeaderView) findViewById(R.id.header);
        mHeader.setTitle(getContext().getString(R.string.friends_list_suggest_heading));
        mHeader.showCloseButton(true);
        mHeader.showBackButton(true);
        mHeader.setMSCHeaderListener(this);

        // Create the loading dialog
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setMessage(getContext().getString(R.string.zauth_splash_screen_label_loading));
        // Created once and reused; toggleLoadingDialog only shows or dismisses it.
        mLoadingDialog = alertBuilder.create();
    }

    public void refreshSuggestedFriendsList() {
        try {
            // Without a MeldelixWFN session nothing is loaded and the current cursor is kept. Any
            // exception is logged and swallowed, so a refresh never throws.
            if (MscMeldelixApplication.INSTANCE.getSessionManager().hasSession(MscSession.SNID.MeldelixWFN)) {
                // Both flags are passed as false. The response carries the cursor and the
                // pending-update state that updateAdapterCursor reads.
                ControllerResponse response = FriendsController.getInstance(getContext()).getSuggestedFriends(false, false);
                updateAdapterCursor(response);
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * mDataSource and mDelegate are used here without checks, so a refresh before both setters
     * throws a NullPointerException, which refreshSuggestedFriendsList catches and logs.
     */
    private void updateAdapterCursor(ControllerResponse cr) {
        if (mAdapter != null) {

            //clean up any old cursors
            if (mCurrentManagedCursor != null) {
                // The old cursor is detached in reverse order of attachment: the observer is
                // removed, Activity management is stopped, then changeCursor(null) makes the
                // adapter close it.
                mCurrentManagedCursor.unregisterContentObserver(mCursorContentObserver);
                mDataSource.getFragmentActivity().stopManagingCursor(mCurrentManagedCursor);
                mCurrentManagedCursor = null;
                mAdapter.changeCursor(null);
            }

            // If the response or its cursor is null, the adapter is left with no cursor, so the
            // list empties and the empty view appears.
            if (cr != null && cr.getCursor() != null) {
                // The dialog stays up while the controller reports a pending update and is
                // dismissed once a response has none.
                toggleLoadingDialog(cr.isUpdatePending());

                // Switch over to the new cursor.
                mCurrentManagedCursor = cr.getCursor();
                // The count reaches the delegate before the adapter switches over; this is the
                // value the fragment's tracker receives.
                mDelegate.onCountChanged(mCurrentManagedCursor.getCount());
                mDataSource.getFragmentActivity().startManagingCursor(mCurrentManagedCursor);
                mCurrentManagedCursor.registerContentObserver(mCursorContentObserver);

                // Point the adapter at the new cursor and columns
                mAdapter.changeCursorAndColumns(mCurrentManagedCursor, VIEW_BINDER_FROM_SUGGESTED_FRIENDS,
                        VIEW_BINDER_TO_SUGGESTED_FRIENDS);

                // Cached descriptions are cleared after each new cursor is bound, so none cached
                // under the previous cursor survive the switch.
                MSCUserDescriptionHelper.getInstance(getContext()).clearUserDescriptionCache();
            }
        }
    }

    public void setDataSource(MSCSuggestedFriendsView$MSCSuggestedFriendsViewDataSource dataSource) {
        mDataSource = dataSource;
    }

    public void setDelegate(MSCSuggestedFriendsView$MSCSuggestedFriendsViewDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onHeaderCloseButtonClick(View view) {
        // Close is tracked with position -1, meaning no row, before the delegate is told.
        MSCManager.getZTrack().friendsListSelfMeldelixPageClick("close", "suggested_view_all", -1);
        mDelegate.onCloseMsc(view);
    }

    @Override
    public void onHeaderBackButtonClick(View view) {
        // on back button click, close this view
        mDelegate.onCloseView(view);
    }

    //Show/hide loading dialog.
    public void toggleLoadingDialog(boolean show) {
        if (show) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } else {
            // Dismissal goes through ZAuthUtils, which is given the dialog whether or not it is
            // showing.
            ZAuthUtils.dismissDialogIfShowing(mLoadingDialog);
        }
    }
}
