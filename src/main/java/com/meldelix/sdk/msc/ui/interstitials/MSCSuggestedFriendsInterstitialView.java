/*
 * A layout that shows suggested friends in a list with a done button. `initialize` inflates the
 * layout, creates an adapter with no cursor plus the row binder, and wires the list and the
 * button. `updateSuggestedFriendsList` loads the data and is called from `refreshView`, from the
 * cursor's content observer and from helper actions. On each load it swaps the cursor: the old one
 * is detached and released, a new one is fetched, observed, managed by the data source's activity,
 * and handed to the adapter. The delegate and the data source are used without null checks, so
 * they must be set before the done click and before the first load.
 */
package com.meldelix.sdk.msc.ui.interstitials;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCFriendCellHelper;
import com.meldelix.sdk.msc.MSCFriendCellHelper$FriendsCellData;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.MSCUserDescriptionHelper;
import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.wfn.manager.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class MSCSuggestedFriendsInterstitialView extends RelativeLayout
{
	MSCSuggestedFriendsInterstitialView$MSCSuggestedFriendsInterstitialViewDelegate mDelegate;
	private MSCSuggestedFriendsInterstitialView$MSCSuggestedFriendsInterstitialViewDataSource mDataSource;

	/**
	 * Kept so the next reload can unregister the observer and stop management of this exact
	 * cursor.
	 */
	private Cursor mCurrentManagedSuggestedFriendCursor;

	private String TAG = MSCSuggestedFriendsInterstitialActivity.class.getSimpleName();

	private SimpleCursorAdapter mAdapter;

	/**
	 * Parallel to the array below: entry i of one maps to entry i of the other, nine entries each.
	 * Both are set only in `initializeStaticConstants`.
	 */
	private String[] VIEW_BINDER_FROM_SUGGESTED_FRIENDS;
	private int[] VIEW_BINDER_TO_SUGGESTED_FRIENDS;

	private Button mDoneButton;

	ListView mListView;

	/**
	 * Passed into the helper actions; while it is true, add taps and long presses are ignored.
	 */
	AtomicBoolean mAreActionsLocked = new AtomicBoolean();

	/**
	 * Handles when a user attempts to add a suggested friend.
	 */
	 View.OnClickListener mAddSuggestedFriendListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!mAreActionsLocked.get() && view.getTag() instanceof MSCFriendCellHelper$FriendsCellData) {

				MSCFriendCellHelper$FriendsCellData friendsCellData = (MSCFriendCellHelper$FriendsCellData) view.getTag();
				
				MSCManager.getZTrack().friendsInterstitialSuggestedAddPageClick("add", friendsCellData.mListPosition);
				
				// Child index is the list position minus the first visible position; for example,
				// row 7 with row 5 at the top gives child 2. If the row is off screen,
				// `getChildAt` returns null.
				View rootView = mListView.getChildAt(friendsCellData.mListPosition - mListView.getFirstVisiblePosition());
				MSCFriendCellHelper.onAddSuggestedFriend(mAreActionsLocked, rootView, view, friendsCellData, mOnRefreshViewRunnable, "interstitial_suggested");
			}
		}
	};
	
	/**
	 * Clicks on a cell are ignored
	 */
 	View.OnClickListener mOnClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Handles when the user presses on a cell
	 */
 	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View view)
		{
			boolean performedClick = false;

			if(!mAreActionsLocked.get() && view.getTag() instanceof MSCFriendCellHelper$FriendsCellData)
			{
				// The dialog gets the cell, its add button and the refresh runnable. Returning
				// true consumes the long press.
				MSCFriendCellHelper.buildSuggestedFriendsActionDialog(mAreActionsLocked, view, view.findViewById(R.id.friends_add_friends_button), (MSCFriendCellHelper$FriendsCellData) view.getTag(), mOnRefreshViewRunnable, "interstitial_suggested").show();
				performedClick = true;
			}

			return performedClick;
		}
	};

	/**
	 * Tells the delegate that the user is done
	 */
	private View.OnClickListener mOnDoneButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The done event has no row, so -1 is sent as the position.
			MSCManager.getZTrack().friendsInterstitialSuggestedAddPageClick("close", -1);
			mDelegate.onDoneClicked(view);
		}
	};

	/**
	 * Reloads the suggested friends list when the current cursor changes
	 */
	private ContentObserver mCursorContentObserverSuggestedFriends = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			MSCSuggestedFriendsInterstitialView.this.post(new Runnable() {
				@Override
				public void run() {
					updateSuggestedFriendsList();
				}
			});
		}
	};

	/**
	 * Given to helper actions so the list reloads after an add.
	 */
	Runnable mOnRefreshViewRunnable = new Runnable() {
		@Override
		public void run() {
			refreshView();
		}
	};

	public MSCSuggestedFriendsInterstitialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize(context);
	}

	public MSCSuggestedFriendsInterstitialView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	public MSCSuggestedFriendsInterstitialView(Context context) {
		super(context);

		initialize(context);
	}

	private void initialize(Context context)
	{
		initializeStaticConstants();

		LayoutInflater.from(context).inflate(R.layout.msc_suggested_friends_interstitial_view, this);

	    // No cursor or columns yet; the column mapping is supplied together with the cursor in
	    // `changeCursorAndColumns`.
	    mAdapter = new SimpleCursorAdapter(this.getContext(), MSCFriendCellHelper.getFriendsCellResId(), null, null, null);
	    mAdapter.setViewBinder(new MSCSuggestedFriendsInterstitialView$SuggestedFriendsViewBinder(this));

		mListView = (ListView) findViewById(R.id.msc_suggested_friends_interstitial_list);
		mListView.setDividerHeight(0);
		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(mAdapter);
		// The progress view shows whenever the adapter is empty, including after a load that
		// returns no cursor.
		mListView.setEmptyView(findViewById(R.id.msc_suggested_friends_interstitial_list_progress));

		mDoneButton = (Button) findViewById(R.id.suggested_friends_interstitial_done_button);
		mDoneButton.setOnClickListener(mOnDoneButtonClickListener);

	}

	protected void initializeStaticConstants() {
		// Filled only when null, so repeated calls keep the existing arrays.
		if(VIEW_BINDER_FROM_SUGGESTED_FRIENDS == null) {
			VIEW_BINDER_FROM_SUGGESTED_FRIENDS = new String[] {
					"zid",
					"snid",
					"snuid",
					"username",
					"firstName",
					"lastName",
					"image",
					"zid", //friends_cell_add_button
					"zid" //friends_cell_description
			};
		}
		
		if(VIEW_BINDER_TO_SUGGESTED_FRIENDS == null) {
			VIEW_BINDER_TO_SUGGESTED_FRIENDS = new int[] {
					R.id.friends_cell_root,
					0,
					0,
					R.id.friends_cell_user_name,
					R.id.friends_cell_first_last_name,
					0,
					R.id.friends_cell_display_image,
					R.id.friends_cell_add_button,
					R.id.friends_cell_description
			};
		}
	}

	public void setDelegate(MSCSuggestedFriendsInterstitialView$MSCSuggestedFriendsInterstitialViewDelegate delegate) {
		this.mDelegate = delegate;
	}

	/**
	 * Provides the activity that manages the cursors
	 */
	public void setDataSource(MSCSuggestedFriendsInterstitialView$MSCSuggestedFriendsInterstitialViewDataSource dataSource) {
		this.mDataSource = dataSource;
	}

	/**
	 * Reloads the suggested friends list
	 */
	public void refreshView() {
		updateSuggestedFriendsList();
	}

	/**
	 * Populates the suggested friends
	 */
	final void updateSuggestedFriendsList() {
		// The old cursor is detached before being replaced so its observer cannot trigger a reload
		// for stale data.
		if (mCurrentManagedSuggestedFriendCursor != null) {
			mCurrentManagedSuggestedFriendCursor.unregisterContentObserver(mCursorContentObserverSuggestedFriends);
			mDataSource.getFragmentActivity().stopManagingCursor(mCurrentManagedSuggestedFriendCursor);
			mCurrentManagedSuggestedFriendCursor = null;
		}

		FriendsController friendsController = FriendsController.getInstance(this.getContext());
		ControllerResponse response = friendsController.getSuggestedFriends(false, false);
		if (response != null && response.getCursor() != null) {
			mCurrentManagedSuggestedFriendCursor = response.getCursor();

			mCurrentManagedSuggestedFriendCursor.registerContentObserver(mCursorContentObserverSuggestedFriends);
			// The activity then handles this cursor over its lifecycle until `stopManagingCursor`
			// is called on the next reload.
			mDataSource.getFragmentActivity().startManagingCursor(mCurrentManagedSuggestedFriendCursor);
			// `changeCursor` closes the adapter's previous cursor while installing the new one
			// with the column mapping.
			mAdapter.changeCursorAndColumns(mCurrentManagedSuggestedFriendCursor, VIEW_BINDER_FROM_SUGGESTED_FRIENDS,
					VIEW_BINDER_TO_SUGGESTED_FRIENDS);

			// The load event reports the row count; the branch below reports 0.
			MSCManager.getZTrack().friendsInterstitialSuggestedAddPageLoad(mCurrentManagedSuggestedFriendCursor.getCount());
		}
		else {
			// Clears the list, so the empty view appears.
			mAdapter.changeCursor(null);

			MSCManager.getZTrack().friendsInterstitialSuggestedAddPageLoad(0);
		}

		// Cleared on every load so descriptions are rebuilt for the rows now shown.
		MSCUserDescriptionHelper.getInstance(this.getContext()).clearUserDescriptionCache();
	}
}
