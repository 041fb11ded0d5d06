/*
 * Shows pending friend requests in a list backed by a SimpleCursorAdapter, with rows bound by the
 * companion binder. refreshFriendRequestsList posts a fetch to the UI queue, and
 * updateAdapterCursor swaps the result into the adapter. The cursor is managed through the data
 * source's activity and watched by a content observer, whose change notices trigger a new refresh.
 * Cell clicks, long clicks and add-button clicks read the row data the binder left in view tags
 * and go to the delegate or the cell helper, gated by a shared lock flag. Detaching releases the
 * cursor; reattaching reloads it.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.app.AlertDialog;
import android.app.Dialog;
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

public class MSCFriendRequestsView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener{

    static final String TAG = MSCFriendRequestsView.class.getSimpleName();
    /**
     * Column names and target view ids, shared by all instances and paired index by index: zid at
     * index 0 goes to the root cell, at 7 to the add button and at 8 to the description.
     */
    public static String[] VIEW_BINDER_FROM_FRIENDS_REQUESTS = null;
    public static int[] VIEW_BINDER_TO_FRIENDS_REQUESTS = null;

    private MSCFriendRequestsView$MSCFriendRequestsViewDataSource mDataSource;
    MSCFriendRequestsView$MSCFriendRequestsViewDelegate mDelegate;

    /**
     * Package-visible so the binder can pass it to the image and description helpers.
     */
    ListView mListView;
    private MSCHeaderView mHeader;
    private AlertDialog mLoadingDialog;
    /**
     * Cursor the adapter currently holds; while non-null it is registered with the observer and
     * managed by the data source's activity.
     */
    private Cursor mCurrentManagedCursor;
    private SimpleCursorAdapter mAdapter;
    /**
     * Set when detaching released a cursor, so the next attach knows to reload.
     */
    private boolean mReleasedOnDetach;

    /**
     * The same flag object is handed to the cell helper calls; while it is true, the long-click
     * menu and the add button do nothing.
     */
    final AtomicBoolean mAreActionsLocked = new AtomicBoolean();

    /**
     * Passed to the cell helper; running it reloads the list.
     */
    final Runnable mOnRefreshViewRunnable = new Runnable() {
        @Override
        public void run() {
            refreshFriendRequestsList();
        }
    };

    public MSCFriendRequestsView(final Context context) {
        super(context);
        initialize(context);
    }

    public MSCFriendRequestsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MSCFriendRequestsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Every constructor ends here; the header, list and dialog exist only after this, and no data
     * loads until refreshFriendRequestsList is called.
     */
    protected void initialize(final Context context){
        initializeStaticConstants();

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.msc_friend_requests_view, this);

        // Starts with no cursor and no column mapping; both arrive together through
        // changeCursorAndColumns once data is fetched.
        mAdapter = new SimpleCursorAdapter(getContext(), MSCFriendCellHelper.getFriendsCellResId(), null, null, null);
        mAdapter.setViewBinder(new MSCFriendRequestsView$FriendRequestsViewBinder(this));

        this.mListView = (ListView) findViewById(R.id.list_friend_requests);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        // The empty view shows while the adapter has no rows, including before the first load.
        mListView.setEmptyView(findViewById(R.id.list_friend_requests_empty_view));

        mHeader = (MSCHeaderView) this.findViewById(R.id.header);
        mHeader.setTitle(getContext().getString(R.string.MSC_Header_Title_Friend_Requests));
        mHeader.showCloseButton(true);
        mHeader.showBackButton(true);
        mHeader.setMSCHeaderListener(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.zauth_splash_screen_label_loading));
        // Built once and reused; toggleLoadingDialog only shows or dismisses it.
        mLoadingDialog = builder.create();
    }

    /**
     * Fills the static arrays lazily on first construction; both must keep the same length and
     * order, since column i binds to view id i.
     */
    protected void initializeStaticConstants(){
        if (VIEW_BINDER_FROM_FRIENDS_REQUESTS == null){
            VIEW_BINDER_FROM_FRIENDS_REQUESTS = new String[]{
                    "zid",
                    "snid",
                    "snuid",
                    "username",
                    "firstName",
                    "lastName",
                    "image",
                    "zid", //Add Button
                    "zid"   //User Description
            };
        }
        if (VIEW_BINDER_TO_FRIENDS_REQUESTS == null){
            VIEW_BINDER_TO_FRIENDS_REQUESTS = new int[]{
                    R.id.friends_cell_root, 0, 0,
                    R.id.friends_cell_user_name,
                    R.id.friends_cell_first_last_name,
                    0,
                    R.id.friends_cell_display_image, 
                    R.id.friends_cell_add_button,
                    R.id.friends_cell_description
            };
        }
    }

    public void refreshFriendRequestsList(){
        // Deferred to the view's message queue, so the fetch and adapter swap run on the UI thread
        // after the current call returns.
        this.post(new Runnable() {
			
			@Override
			public void run() {
		        try {
		            // Without a session for this network, nothing is fetched and the current list
		            // stays as it is.
		            if (MscMeldelixApplication.INSTANCE.getSessionManager().hasSession(MscSession.SNID.MeldelixWFN)) {
		                    final ControllerResponse controllerResponse = FriendsController.getInstance(getContext()).getFriendRequests(false);
		                    updateAdapterCursor(controllerResponse);
		            }
		        } catch (final Exception e) {
		            // Failures are only logged; the adapter keeps its previous cursor.
		            Log.e(TAG, e.toString());
		        }
			}
		});
        
    }

    /**
     * A null or cursorless response just clears the list. setDataSource must have been called
     * before any cursor is installed or released, since both paths call getFragmentActivity.
     */
    final void updateAdapterCursor(final ControllerResponse controllerResponse) {

      if (mAdapter != null) {

        // The old cursor is first unhooked from the observer and the activity, then
        // changeCursor(null) closes it, so a stale cursor cannot trigger refreshes.
        if (mCurrentManagedCursor != null) {
          mCurrentManagedCursor.unregisterContentObserver(mCursorContentObserver);
          mDataSource.getFragmentActivity().stopManagingCursor(mCurrentManagedCursor);
          mCurrentManagedCursor = null;
          mAdapter.changeCursor(null);
        }

        // Once we have the response, check to see if we have a valid dataset
        if (controllerResponse != null && controllerResponse.getCursor() != null) {
          // Keep the loading dialog up while a data update is still pending
          toggleLoadingDialog(controllerResponse.isUpdatePending());

          mCurrentManagedCursor = controllerResponse.getCursor();
          mDataSource.getFragmentActivity().startManagingCursor(mCurrentManagedCursor);
          mCurrentManagedCursor.registerContentObserver(mCursorContentObserver);

          mAdapter.changeCursorAndColumns(mCurrentManagedCursor, VIEW_BINDER_FROM_FRIENDS_REQUESTS, VIEW_BINDER_TO_FRIENDS_REQUESTS);
          // Cached descriptions are dropped so rows of the new cursor are described afresh.
          MSCUserDescriptionHelper.getInstance(getContext()).clearUserDescriptionCache();
        }
      }

    }

    /**
     * Opens the clicked request through the delegate after logging the row position; it is ignored
     * when no delegate is set or the binder never filled the tag.
     */
    final OnClickListener mOnFriendRequestsCellClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
          if (mDelegate != null){
            if (v.getTag() instanceof MSCFriendCellHelper$FriendsCellData) {
                MSCFriendCellHelper$FriendsCellData friendsCellData = (MSCFriendCellHelper$FriendsCellData) v.getTag();
                MSCManager.getZTrack().friendsListSelfMeldelixPageClick("profile", "requests_view_all", friendsCellData.mListPosition);
                mDelegate.onClickedFriendRequest(v, friendsCellData.mZid, friendsCellData.mSnid, friendsCellData.mSnuid);
            }
          }
        }
    };

    final OnLongClickListener mOnFriendRequestsCellLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View cellView) {
            // Returns true only when a dialog is shown, so a long press on a locked or untagged
            // cell is not consumed.
            boolean longClickConsumed = false;

            if (!mAreActionsLocked.get()) {

                if (cellView.getTag() instanceof MSCFriendCellHelper$FriendsCellData) {
                    MSCFriendCellHelper$FriendsCellData friendsCellData = (MSCFriendCellHelper$FriendsCellData) cellView.getTag();
                    // The dialog gets the same lock flag and reload runnable this view uses, plus
                    // the cell's add-friends button.
                    final Dialog dialog = MSCFriendCellHelper.buildFriendRequestActionDialog(mAreActionsLocked, cellView,
                            cellView.findViewById(R.id.friends_add_friends_button), friendsCellData, mOnRefreshViewRunnable, "requests");
                    dialog.show();
                    longClickConsumed = true;
                }
            }
            return longClickConsumed;
        }
    };

    final View.OnClickListener mConfirmFriendRequestListener = new View.OnClickListener() {
		
    	@Override
    	public void onClick(View addButton) {
    		if (!mAreActionsLocked.get()) {
    		  if (addButton.getTag() instanceof MSCFriendCellHelper$FriendsCellData && mDelegate != null){
    			  MSCFriendCellHelper$FriendsCellData friendsCellData = (MSCFriendCellHelper$FriendsCellData) addButton.getTag();
                  MSCManager.getZTrack().friendsListSelfMeldelixPageClick("accept", "requests_view_all", friendsCellData.mListPosition);
                  MSCManager.getZTrack().friendsAddReturn("request", "requests_view_all");
                  MSCManager.getZTrack().socialFriended(true, friendsCellData.mZid, friendsCellData.mSnid);
                  // Turns the adapter position into an index among the visible rows, e.g. position
                  // 7 with first visible 5 gives child 2; a row scrolled out of view yields null.
                  View friendRequestCell = mListView.getChildAt(friendsCellData.mListPosition - mListView.getFirstVisiblePosition());
                  MSCFriendCellHelper.onConfirmFriendRequest(mAreActionsLocked, friendRequestCell, addButton, friendsCellData, friendsCellData.mZid, mOnRefreshViewRunnable, "requests");
    		  }
    		}		
    	}
    };

    /**
     * With a null handler, onChange runs on whichever thread reported the change, hence the post.
     */
    private final ContentObserver mCursorContentObserver = new ContentObserver(null) {
      @Override
      public void onChange(boolean selfChange) {
        // Move the refresh to the UI thread
        post(new Runnable() {
          @Override
          public void run() {
            refreshFriendRequestsList();
          }
        });
      }
    };

    /**
     * Must be set before data loads; updateAdapterCursor uses it without a null check.
     */
    public void setDataSource(MSCFriendRequestsView$MSCFriendRequestsViewDataSource requestsDataSource){
          this.mDataSource = requestsDataSource;
    }

    public void setDelegate(MSCFriendRequestsView$MSCFriendRequestsViewDelegate requestsViewDelegate){
        this.mDelegate = requestsViewDelegate;
    }

    /**
     * Both header callbacks call the delegate unguarded, so setDelegate must come before any
     * header click.
     */
    @Override
    public void onHeaderCloseButtonClick(final View v) {
        MSCManager.getZTrack().friendsListSelfMeldelixPageClick("close", "requests_view_all", -1);
        mDelegate.onCloseMsc(v);
    }

    @Override
    public void onHeaderBackButtonClick(final View v) {
        mDelegate.onCloseView(v);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads only if a cursor was released on detach; the first attach loads nothing.
        if (mReleasedOnDetach) {
            mReleasedOnDetach = false;
            refreshFriendRequestsList();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing through updateAdapterCursor(null) stops observing and closes the cursor while
        // the view is off screen.
        if (mCurrentManagedCursor != null) {
            updateAdapterCursor(null);
            mReleasedOnDetach = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Shows the dialog only when it is not already showing, so repeated pending responses do not
     * show it twice.
     */
    public void toggleLoadingDialog(boolean showDialog){
        if (showDialog) {
           if (!mLoadingDialog.isShowing()){
              mLoadingDialog.show();
           }
        }
        else {
          ZAuthUtils.dismissDialogIfShowing(mLoadingDialog);
        }
    }
}
