/*
 * Builds an Android friends screen: a sectioned, letter-grouped list of friends read from a
 * cursor, topped by a header block of friend requests, suggested friends and recently played
 * friends. Construction inflates the layout once, wires the tab, add-friend and Facebook-login
 * buttons to listener objects, and fills static column-to-view mapping arrays on first use. Data
 * arrives through updateFriendsAdapterCursor and the three header cursor updaters. Each updater
 * closes the previous cursor and hands the new one to the host activity to manage; the friends,
 * request and suggested cursors also get a content observer. As rows are drawn, the adapter calls
 * injectCellContents to place the single list header view in row 0 and the precomputed letter
 * separators in their rows. A data source that supplies the activity and a delegate that receives
 * close, navigation and cell clicks must be set before cursors are loaded or the header buttons
 * are pressed.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.text.Html;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.MSCUserDescriptionHelper;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.msc.util.CursorUtils;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.wfn.manager.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class MSCFriendsView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener, MSCFriendsListHeaderView$MSCFriendsListHeaderViewDelegate {
    /**
     * Tag passed to Log.d by the cell-click callbacks below.
     */
    static final String TAG = MSCFriendsView.class.getSimpleName();

    /**
     * View types accepted by showListViewType. Any other value leaves every visibility unchanged.
     */
    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_GAMES_FRIENDS_EMPTY = 2;
    public static final int VIEW_TYPE_FACEBOOK_LOGIN = 3;

    /**
     * List types held in mCurrentListType. They choose the column that drives section letters (see
     * getSortedColumnNameForListType) and which mapping arrays are meant for the adapter.
     */
    public static final int FRIENDS_LIST_TYPE_NONE = 0;
    public static final int FRIENDS_LIST_TYPE_GAME_FRIENDS = 1;
    public static final int FRIENDS_LIST_TYPE_FACEBOOK_FRIENDS = 2;

    /**
     * Flag shared with the listener classes through getActionsLock. AtomicBoolean lets a
     * check-and-set happen as one step.
     */
    private final AtomicBoolean mAreActionsLocked = new AtomicBoolean();
    /**
     * Each listener is built with a reference to this view, so it can reach the package-private
     * fields and helpers declared here.
     */
    private final View.OnClickListener mGameFriendsButtonListener = new MSCFriendsViewGameFriendsTabClickListener(this);

    private final View.OnClickListener mFacebookTabButtonListener = new MSCFriendsViewFacebookTabClickListener(this);

    private final View.OnClickListener mAddFriendButtonListener = new MSCFriendsViewAddFriendClickListener(this);

    private final View.OnClickListener mFacebookLoginButtonOnClickListener = new MSCFriendsViewFacebookLoginClickListener(this);

    /**
     * Package-private so the adapter and view binder classes can attach these to each friend cell.
     */
    final View.OnClickListener mOnClickFriendCell = new MSCFriendsViewFriendCellClickListener(this);

    final View.OnLongClickListener mOnLongClickFriendCell = new MSCFriendsViewFriendCellLongClickListener(this);

    /**
     * One observer per header or list cursor, so each cursor can be unregistered on its own when
     * it is replaced.
     */
    private final ContentObserver mCursorContentObserver = new MSCFriendsViewFriendsContentObserver(this, null);

    private final ContentObserver mCursorContentObserverSuggestedFriends = new MSCFriendsViewSuggestedFriendsContentObserver(this, null);

    private final ContentObserver mCursorContentObserverFriendRequests = new MSCFriendsViewFriendRequestsContentObserver(this, null);

    /**
     * Shared with the listener and observer classes through getRefreshViewRunnable, so they all
     * post the same refresh task.
     */
    private final Runnable mOnRefreshViewRunnable = new MSCFriendsViewRefreshRunnable(this);

    // The leading space is the first section, so the letters start at index 1.
    private static final String LIST_ALPHABET_INDEXING_SECTIONS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Static and filled lazily by initializeStaticConstants, so every instance in the process
     * shares one set of arrays. Each FROM array lines up index by index with its TO array.
     */
    public static String[] VIEW_BINDER_FROM_GAMES_FRIENDS = null;
    public static int[] VIEW_BINDER_TO_GAMES_FRIENDS = null;
    public static String[] VIEW_BINDER_FROM_FACEBOOK_FRIENDS = null;
    public static int[] VIEW_BINDER_TO_FACEBOOK_FRIENDS = null;

    /**
     * Created in initialize with no cursor. The real cursor and column mapping arrive later
     * through changeCursorAndColumns.
     */
    private MSCFriendsView$SectionedCursorAdapter mAdapter;
    ListView mListView;
    /**
     * A single header view that is moved between parents. It sits either in the empty-view
     * container (see handleEmptyView) or in the header slot of the cell at position 0 (see
     * injectCellContents).
     */
    MSCFriendsListHeaderView mListHeaderView;
    private View mAddGameFriendsView;
    private View mFacebookLoginView;
    /**
     * Container into which handleEmptyView places mListHeaderView when the game friends list has
     * no rows.
     */
    private ViewGroup mEmptyView;
    Button mGameFriendsTabButton;
    Button mFacebookTabButton;
    private ImageButton mAddFriendButton;
    private AlertDialog mLoadingDialog;
    private MSCHeaderView mHeader;

    /**
     * Maps a cursor position to the letter separator shown above that row. refreshSectionHeaders
     * rebuilds it whenever the friends cursor changes.
     */
    private SparseArray<MSCFriendsListCellSeparatorView> mListSectionHeaderMap;

    /**
     * The four cursors are managed by the data source's activity. Each update method closes its
     * old cursor before replacing it.
     */
    private Cursor mCurrentManagedFriendRequestsCursor;
    Cursor mCurrentManagedFriendsCursor;
    private Cursor mCurrentManagedFriendsSuggestedCursor;
    private Cursor mCurrentManagedFriendsPlayedRecentlyCursor;

    /**
     * Starts at 0, which is FRIENDS_LIST_TYPE_NONE, until it is assigned. It decides which column
     * gives section letters and which tracking page click events go to.
     */
    int mCurrentListType;
    /**
     * Read by injectCellContents. When true, row 0 also shows mListHeaderView above its own
     * content.
     */
    boolean mShowListHeaderView;

    MSCFriendsView$MSCFriendsViewDataSource mDataSource;
    MSCFriendsView$MSCFriendsViewDelegate mDelegate;

    /**
     * Static accessor so the listener classes built with this view can share the action lock.
     */
    static AtomicBoolean getActionsLock(MSCFriendsView view) {
        return view.mAreActionsLocked;
    }

    static Runnable getRefreshViewRunnable(MSCFriendsView view) {
        return view.mOnRefreshViewRunnable;
    }

    public MSCFriendsView(Context context) {
        super(context);
        initialize(context);
    }

    public MSCFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MSCFriendsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Runs once from each constructor. Every findViewById below depends on the inflate call, which
     * adds the layout's children directly to this RelativeLayout.
     */
    protected void initialize(Context context) {
        // Runs before any adapter or binder is created, so the static mapping arrays exist by the
        // time a cursor is bound.
        initializeStaticConstants();

        LayoutInflater.from(getContext())
        .inflate(R.layout.msc_friends_view, this);

        // Column and view-id arrays are null here. updateFriendsAdapterCursor supplies them with
        // the first real cursor.
        mAdapter = new MSCFriendsView$SectionedCursorAdapter(this, getContext(), R.layout.msc_friends_cell, null, null, null);
        mAdapter.setViewBinder(new MSCFriendsView$FriendsViewBinder(this));

        mListView = (ListView)findViewById(R.id.list_friends);
        // Divider height 0 leaves row spacing to the per-cell separators and headers drawn in
        // injectCellContents.
        mListView.setDividerHeight(0);
        // Fast scroll relies on the adapter's section indexer, which updateSectionIndexer
        // refreshes after each cursor change.
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mAdapter);

        mEmptyView = (ViewGroup)findViewById(R.id.list_friends_empty_view_content_container);

        mGameFriendsTabButton = (Button)findViewById(R.id.friends_game_friends_button);
        mGameFriendsTabButton.setOnClickListener(mGameFriendsButtonListener);
        mFacebookTabButton = (Button)findViewById(R.id.friends_facebook_button);
        mFacebookTabButton.setOnClickListener(mFacebookTabButtonListener);
        mAddFriendButton = (ImageButton)findViewById(R.id.friends_add_friends_button);
        mAddFriendButton.setOnClickListener(mAddFriendButtonListener);

        mHeader = (MSCHeaderView)findViewById(R.id.header);
        mHeader.setTitle(getContext().getString(R.string.friends_root_title));
        mHeader.showCloseButton(true);
        mHeader.showBackButton(true);
        mHeader.setMSCHeaderListener(this);

        // Built here but not attached. It is placed later by handleEmptyView or
        // injectCellContents.
        mListHeaderView = new MSCFriendsListHeaderView(this.getContext());
        mListHeaderView.setDelegate(this);

        mListSectionHeaderMap = new SparseArray<MSCFriendsListCellSeparatorView>();

        mFacebookLoginView = findViewById(R.id.friends_facebook_login_view);
        MSCFriendsListCellSeparatorView connectDescription =
            (MSCFriendsListCellSeparatorView)findViewById(R.id.friends_facebook_login_title);
        connectDescription.setText(context.getString(R.string.friends_zero_state_fb_connect));
        ViewGroup fbConnectButton = (ViewGroup) findViewById(R.id.friends_facebook_login_button);
        fbConnectButton.setOnClickListener(mFacebookLoginButtonOnClickListener);

        mAddGameFriendsView = findViewById(R.id.list_friends_add_friends_view);
        MSCFriendsListCellSeparatorView addTitle = (MSCFriendsListCellSeparatorView)findViewById(R.id.list_friends_add_friends_view_title);
        addTitle.setText(context.getString(R.string.friends_zero_state_header));

        TextView addDescription = (TextView)findViewById(R.id.list_friends_add_friends_view_description);
        // The description string holds HTML markup. It is parsed and stored as a spannable so its
        // styling is kept.
        addDescription.setText(Html.fromHtml(context.getString(R.string.MSC_Friends_List_Add_Friends_Description)), TextView.BufferType.SPANNABLE);

        Button addFriends = (Button) findViewById(R.id.list_friends_add_friends_view_add_button);
        // The empty-state add button shares the listener of the toolbar add-friend button, so both
        // start the same action.
        addFriends.setOnClickListener(mAddFriendButtonListener);

        // The loading dialog is built once here and then shown or dismissed only through
        // toggleLoadingDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.zauth_splash_screen_label_loading));
        mLoadingDialog = builder.create();
    }

    /**
     * Each array is filled only while it is null, so later instances reuse the arrays built by the
     * first one. "zid" appears three times, binding the same id column to the cell root, the
     * description and the add button. "snid" and "snuid" are paired with 0 instead of a view id.
     */
    protected void initializeStaticConstants() {
        if( VIEW_BINDER_FROM_GAMES_FRIENDS == null ) {
            VIEW_BINDER_FROM_GAMES_FRIENDS = new String[]{"zid",
                "snid",
                "snuid",
                "username",
                "firstName",
                "image",
                "zid",
                "zid"};
        }

        if( VIEW_BINDER_TO_GAMES_FRIENDS == null ) {
            VIEW_BINDER_TO_GAMES_FRIENDS = new int[]{R.id.friends_cell_root,
                0,
                0,
                R.id.friends_cell_user_name,
                R.id.friends_cell_first_last_name,
                R.id.friends_cell_display_image,
                R.id.friends_cell_description,
                R.id.friends_cell_add_button};
        }

        if( VIEW_BINDER_FROM_FACEBOOK_FRIENDS == null ) {
            VIEW_BINDER_FROM_FACEBOOK_FRIENDS = new String[]{"zid",
                "snid",
                "snuid",
                "username",
                "firstName",
                "image",
                "zid",
                "zid"};
        }

        if( VIEW_BINDER_TO_FACEBOOK_FRIENDS == null ) {
            // Same columns as the game friends mapping, but "username" and "firstName" trade
            // target views. For example, a row with username "kim" and firstName "Kim Lee" puts
            // "kim" in the first/last-name view here and in the user-name view in the game friends
            // mapping.
            VIEW_BINDER_TO_FACEBOOK_FRIENDS = new int[]{R.id.friends_cell_root,
                0,
                0,
                R.id.friends_cell_first_last_name,
                R.id.friends_cell_user_name,
                R.id.friends_cell_display_image,
                R.id.friends_cell_description,
                R.id.friends_cell_add_button};
        }
    }

    /**
     * Returns the current list type.
     */
    public int getCurrentFriendsListType() {
        return mCurrentListType;
    }

    /**
     * Refresh the friends list based on the current list type.
     */
    @Override
    public void refreshFriendsAllList()
    {
        // Overrides the header-view delegate callback, so the header view can ask for a reload of
        // whatever list is showing now.
        refreshFriendsAllList( mCurrentListType );
    }

    /**
     * Refresh friends list based on the type passed in. The refresh itself is posted to the view's message queue.
     * @param iListType
     */
    public void refreshFriendsAllList( int iListType )
    {
        // Take note of the Facebook session now; the posted refresh uses this value.
        final boolean hasFacebookSession = MscMeldelixApplication.INSTANCE.getSessionManager().hasSession(MscSession.SNID.Facebook);
        // The session flag is read now, on the calling thread, and passed into the posted
        // runnable. The runnable therefore sees the session state at call time, not at run time.
        post(new MSCFriendsViewSwitchListTypeRunnable(this, iListType, hasFacebookSession));
    }

    /**
     * Reloads the suggested, request and recently played cursors in that order. It then returns
     * whatever the header view reports after rebuilding from all three.
     */
    public boolean refreshFriendsSuggestedAndRequestList() {
        updateListHeaderSuggestedFriendsCursor();
        updateListHeaderRequestFriendsCursor();
        updateListHeaderPlayedRecentlyCursor();
        return mListHeaderView.refreshContentFromCursors();
    }

    // region Private

    /**
     * This method will set the visibility of the Friends List View.
     * It will show/hide the Zid and Facebook views, decide if the Zid empty FindFriends view is shown
     * and finally determine the ListView's visibility - eg. the Zid list or facebook list.
     * @param iViewType View type of the app management list view.
     */
    final void showListViewType( int iViewType ) {
        // Only the list type can show the list. The two other types hide it and clear the
        // empty-view container, so the shared header view is never left in a hidden parent.
        if( iViewType == VIEW_TYPE_LIST ) {
            mAddGameFriendsView.setVisibility( GONE );
            mFacebookLoginView.setVisibility( GONE );

            mListView.setVisibility( VISIBLE );

            // If there is no game friends list present, then we show the zid friends list empty view.
            handleEmptyView();
        }
        else if( iViewType == VIEW_TYPE_GAMES_FRIENDS_EMPTY ) {
            mAddGameFriendsView.setVisibility( VISIBLE );
            mFacebookLoginView.setVisibility( GONE );

            mListView.setVisibility( GONE );

            // Games friends view is shown, removed the listHeaderView from the empty view.
            mEmptyView.removeAllViews();
        }
        else if( iViewType == VIEW_TYPE_FACEBOOK_LOGIN ) {
            mAddGameFriendsView.setVisibility( GONE );
            mFacebookLoginView.setVisibility( VISIBLE );

            mListView.setVisibility( GONE );

            // Facebook Login view is shown, removed the listHeaderView from the empty view.
            mEmptyView.removeAllViews();
        }
    }

    /**
     * True when any one of the four cursors exists and has at least one row. A null cursor counts
     * as empty, so with all four null the result is false.
     */
    final boolean hasContentToDisplay() {
    	
        return ( mCurrentManagedFriendsCursor != null && mCurrentManagedFriendsCursor.getCount() > 0 ) ||
        	   ( mCurrentManagedFriendRequestsCursor != null && mCurrentManagedFriendRequestsCursor.getCount() > 0 ) ||
        	   ( mCurrentManagedFriendsSuggestedCursor != null && mCurrentManagedFriendsSuggestedCursor.getCount() > 0 ) ||
        	   ( mCurrentManagedFriendsPlayedRecentlyCursor != null && mCurrentManagedFriendsPlayedRecentlyCursor.getCount() > 0 );
    }

    /**
     * Handle empty view will check if the friends list is empty, then determine what view is the empty view.
     * For an empty game friends list the list header view is shown in the empty view container.
     */
    private void handleEmptyView() {

        // First remove the current view from the empty view container.
        mEmptyView.removeAllViews();

        // Check if there is any content to display to the player.
        if( ( mCurrentManagedFriendsCursor == null || mCurrentManagedFriendsCursor.getCount() == 0 )
            && mCurrentListType == FRIENDS_LIST_TYPE_GAME_FRIENDS ) {

            // A view can have only one parent. The header is detached from its current slot,
            // whether a cell header or this container, before it is added here.
            if( mListHeaderView.getParent() != null ) {
                ((ViewGroup)mListHeaderView.getParent()).removeView( mListHeaderView );
            }

            // This branch runs only while the game friends tab is active and its cursor is null or
            // empty. On any other tab the container is simply left empty.
            mEmptyView.addView( mListHeaderView );
        }
    }

    /**
     * Update the Cursor and column mapping for the player's friend list.
     * @param response Controller response holding the friends list cursor to populate.
     * @param columns The SQLite columns to map to the cell UI controls.
     * @param listItemIds The actual UI control identifiers.
     */
    final void updateFriendsAdapterCursor(ControllerResponse response, String[] columns, int[] listItemIds) {

        // mAdapter is set in initialize, so this check only skips work if the method is reached
        // during construction.
        if( mAdapter != null ) {
            // Start out my removing the old cursor in the adapter. It will be null the first time this happens.
            // This will set the bottom separator text to 0.
            if( mCurrentManagedFriendsCursor != null ) {
                // The adapter lets go of the old cursor before that cursor is closed below, so a
                // redraw never reads a closed cursor. The count label shows 0 until a new cursor
                // arrives.
                mAdapter.changeCursor( null );
                mListHeaderView.setBottomSeparatorText( getContext().getString( R.string.MSC_Friends_List_Header_All, 0 ) );
            }

            Activity fragmentActivity = mDataSource.getFragmentActivity();
            // Uses the old reference before it is cleared. If the activity is null, the field
            // stays null and no new cursor is loaded.
            CursorUtils.unregisterObserverAndClose(mCurrentManagedFriendsCursor, mCursorContentObserver, fragmentActivity);
            mCurrentManagedFriendsCursor = null;

            if( fragmentActivity != null ) {
                int iCount = 0;
                if( response != null && response.getCursor() != null ) {
                    // Shows the loading dialog while the response reports a pending update and
                    // dismisses it otherwise. Without a cursor, the dialog state is left
                    // unchanged.
                    toggleLoadingDialog( response.isUpdatePending() );

                    mCurrentManagedFriendsCursor = response.getCursor();
                    fragmentActivity.startManagingCursor(mCurrentManagedFriendsCursor);
                    mCurrentManagedFriendsCursor.registerContentObserver(mCursorContentObserver);
                    // Passes in the caller's column and view-id arrays, for example the games or
                    // Facebook mapping built in initializeStaticConstants.
                    mAdapter.changeCursorAndColumns(mCurrentManagedFriendsCursor, columns, listItemIds);
                    mAdapter.updateSectionIndexer();

                    // Depends on mCurrentListType being set before this call, because the sorting
                    // column for the separators comes from it.
                    refreshSectionHeaders();

                    // Cached user descriptions are cleared because rows may now map to different
                    // users.
                    MSCUserDescriptionHelper.getInstance(getContext()).clearUserDescriptionCache();
                    iCount = mCurrentManagedFriendsCursor.getCount();
                    mListHeaderView.setBottomSeparatorText( getContext().getString( R.string.MSC_Friends_List_Header_All, iCount ) );
                }

                boolean hasFacebook = MscMeldelixApplication.INSTANCE.getSessionManager().hasSession( MscSession.SNID.Facebook );
                // A page-load event is sent only when the list type equals 3. With 5 rows the
                // status is "alphabetical_only". With 0 rows and no Facebook session it is
                // "unconnected". With 0 rows and a session it is "zero_state".
                if( mCurrentListType == 3 ) {
                    String status;
                    if( iCount > 0 ) {
                        status = "alphabetical_only";
                    }
                    else if( !hasFacebook ) {
                        status = "unconnected";
                    }
                    else {
                        status = "zero_state";
                    }
                    MSCManager.getZTrack().friendsListSelfFbPageLoad( status );
                }
            }
        }
    }

    /**
     * Same order as the request-cursor reload below: close the old cursor, then fetch, observe,
     * manage and hand the new one to the header view. Both boolean arguments to the controller are
     * false.
     */
    final void updateListHeaderSuggestedFriendsCursor()
    {
        Activity fragmentActivity = mDataSource.getFragmentActivity();
        CursorUtils.unregisterObserverAndClose(mCurrentManagedFriendsSuggestedCursor, mCursorContentObserverSuggestedFriends, fragmentActivity);
        mCurrentManagedFriendsSuggestedCursor = null;

        if( fragmentActivity != null ) {
            ControllerResponse suggestedFriendsResponse = FriendsController.getInstance(getContext()).getSuggestedFriends(false, false);
    
            if(suggestedFriendsResponse != null && suggestedFriendsResponse.getCursor() != null) {
                mCurrentManagedFriendsSuggestedCursor = suggestedFriendsResponse.getCursor();
                mCurrentManagedFriendsSuggestedCursor.registerContentObserver(mCursorContentObserverSuggestedFriends);
                fragmentActivity.startManagingCursor(mCurrentManagedFriendsSuggestedCursor);
                mListHeaderView.setFriendsSuggestedCursor(mCurrentManagedFriendsSuggestedCursor);
            }
        }
    }

    /**
     * Reload the friend request cursor.
     * 1. Unregister the Friend Request Cursor Observer and close the old cursor.
     * 2. Request cursor from the controller.
     * 3. Register Friend Request Cursor Observer.
     * 4. Start managing the cursor in the activity.
     **/
    final void updateListHeaderRequestFriendsCursor() {
        Activity fragmentActivity = mDataSource.getFragmentActivity();
        CursorUtils.unregisterObserverAndClose(mCurrentManagedFriendRequestsCursor, mCursorContentObserverFriendRequests, fragmentActivity);
        mCurrentManagedFriendRequestsCursor = null;

        if( fragmentActivity != null ) {
            ControllerResponse friendRequestResponse = FriendsController.getInstance(getContext()).getFriendRequests(false);

            if(friendRequestResponse != null && friendRequestResponse.getCursor() != null) {
                mCurrentManagedFriendRequestsCursor = friendRequestResponse.getCursor();
                mCurrentManagedFriendRequestsCursor.registerContentObserver(mCursorContentObserverFriendRequests);
                // Asks the data source for the activity a second time rather than using the local
                // variable checked above.
                mDataSource.getFragmentActivity().startManagingCursor(mCurrentManagedFriendRequestsCursor);
                mListHeaderView.setFriendRequestsCursor(mCurrentManagedFriendRequestsCursor);
            }
        }
    }

    /**
     * Reload the cursor that stores all friends played recently (last 14 days).
     * 1. Stop managing and close the old cursor.
     * 2. Request cursor from the controller.
     * 3. Start managing the cursor in the activity.
     **/
    private void updateListHeaderPlayedRecentlyCursor() {
        // Unlike the other two header cursors, this one has no content observer, so only
        // stopManagingCursor and close are needed to release it. It also calls
        // getFragmentActivity() directly, so the data source must return an activity here.
        if(mCurrentManagedFriendsPlayedRecentlyCursor != null) {
            mDataSource.getFragmentActivity().stopManagingCursor(mCurrentManagedFriendsPlayedRecentlyCursor);
            mCurrentManagedFriendsPlayedRecentlyCursor.close();
            mCurrentManagedFriendsPlayedRecentlyCursor = null;
        }
        // 60*60*24*14 = 1,209,600 seconds. With the current time at 1,700,000,000 seconds, the
        // cutoff passed on is 1,698,790,400.
        final long SECONDSINFOURTEENDAYS = 60*60*24*14;
        long secondssSince1970 = System.currentTimeMillis() / 1000;
        long fourteenDaysInSecondsSince1970 = secondssSince1970 - SECONDSINFOURTEENDAYS;

        // Passes the app id, the constant 2 and the cutoff in seconds. The resulting cursor goes
        // to the header view without being observed.
        ControllerResponse response = FriendsController.getInstance(getContext()).getPlayedRecentlyFriends(MSCManager.getAppId(), 2, fourteenDaysInSecondsSince1970);
        if(response != null && response.getCursor() != null) {
            mCurrentManagedFriendsPlayedRecentlyCursor = response.getCursor();
            mDataSource.getFragmentActivity().startManagingCursor(mCurrentManagedFriendsPlayedRecentlyCursor);
            mListHeaderView.setFriendPlayedRecentlyCursor(mCurrentManagedFriendsPlayedRecentlyCursor);
        }
    }

    /**
     * Walks every row of the friends cursor and records a separator wherever the first letter of
     * the sort column changes. For example, "alice", "Bob", "bob2", "Carl" put separators at
     * positions 0 ('A'), 1 ('B') and 3 ('C'). A null or empty value is skipped and does not reset
     * the current letter.
     */
    private void refreshSectionHeaders() {
        if (mCurrentManagedFriendsCursor != null) {
            final int columnIndex = mCurrentManagedFriendsCursor.getColumnIndex(getSortedColumnNameForListType(mCurrentListType));
            final Cursor cursor = mCurrentManagedFriendsCursor;
            if ( cursor.moveToFirst()) {
                // The map is cleared only once the cursor has at least one row. New separators are
                // then keyed by cursor position.
                mListSectionHeaderMap.clear();

                char lastSection = '\0';
                do {
                    String value = cursor.getString(columnIndex);
                    if (value != null && value.length() > 0) {
                        // Upper-casing makes "bob" and "Bob" share one section.
                        char section = Character.toUpperCase(value.charAt(0));
                        if ( (lastSection == '\0') ||
                             (lastSection != section) ) {
                            lastSection = section;
                            MSCFriendsListCellSeparatorView sectionCell = new MSCFriendsListCellSeparatorView(getContext());
                            sectionCell.setText(String.valueOf(lastSection));
                            mListSectionHeaderMap.put(cursor.getPosition(), sectionCell);
                        }
                    }
                } while (mCurrentManagedFriendsCursor.moveToNext());
            }
        }
    }

    /**
     * Game friends sort by "username" and Facebook friends by "firstName". Any other type returns
     * null.
     */
    public static String getSortedColumnNameForListType(int type) {
        if (type == FRIENDS_LIST_TYPE_GAME_FRIENDS) {
            return "username";
        } else if (type == FRIENDS_LIST_TYPE_FACEBOOK_FRIENDS) {
            return "firstName";
        } else {
            return null;
        }
    }

    // endregion Private

    // region Public

    public void setDataSource( MSCFriendsView$MSCFriendsViewDataSource value ) {
        mDataSource = value;
    }

    public void setDelegate( MSCFriendsView$MSCFriendsViewDelegate value ) {
        mDelegate = value;
    }

    // endregion Public

    // region MSCHeaderViewListener Implementation

    @Override
    public void onHeaderCloseButtonClick( View view ) {
		// The close click is reported with list "alphabetical" and cell -1, then the delegate is
		// asked to close. mDelegate must be set beforehand.
		ztrackClick("close", 
				    "alphabetical", 
				    -1);
        mDelegate.onCloseMsc( view );
    }

		final void ztrackClick(String action, String list, int cellNum) {
				// Type 3 is reported as the Facebook page; every other value, including both
				// friends list types, goes to the Meldelix page tracker.
				if ( mCurrentListType == 3 ) {
            MSCManager.getZTrack().friendsListSelfFbPageClick( action, list, cellNum );
        }
        else {
            MSCManager.getZTrack().friendsListSelfMeldelixPageClick( action, list, cellNum );
        }
		}

    @Override
    public void onHeaderBackButtonClick( View view ) {
        // mDelegate must be set before the back button is pressed.
        mDelegate.onCloseView( view );
    }

    // endregion MSCHeaderViewListener Implementation
    // region FriendsAdapter

    final void injectCellContents( int iPosition, View view, View viewHeaderContainer ) {

        if( view != null ) {
            // Cache the cell's header and separator containers in a view holder tag.
            MSCFriendsView$FriendsCellViewHolder viewHolder = (MSCFriendsView$FriendsCellViewHolder)view.getTag();
            // The holder is created only the first time a recycled view is seen. Later calls reuse
            // its cached child lookups.
            if( viewHolder == null ) {
                viewHolder = new MSCFriendsView$FriendsCellViewHolder(this);
                viewHolder.mCellHeader = (ViewGroup)view.findViewById( R.id.friends_cell_header );
                viewHolder.mCellSeparator = (ViewGroup)view.findViewById( R.id.friends_cell_separator );
                view.setTag( viewHolder );
            }

            // Hide and show for the header view based on if it was visible or not. The header is manually drawn.
            if( mShowListHeaderView && iPosition == 0 ) {
                // The header is added only if this row's slot is empty, so redrawing row 0 does
                // not detach and re-add the same view.
                if( viewHolder.mCellHeader.getChildCount() == 0 ) {
                    if( mListHeaderView.getParent() instanceof ViewGroup ) {
                        ((ViewGroup) mListHeaderView.getParent()).removeView( mListHeaderView );
                    }
                    viewHolder.mCellHeader.addView( mListHeaderView );
                    viewHolder.mCellHeader.setVisibility( View.VISIBLE );
                }
            }
            else if( viewHolder.mCellHeader.getChildCount() > 0 ) {
                viewHolder.mCellHeader.removeAllViews();
                viewHolder.mCellHeader.setVisibility( View.GONE );
            }

            // Hide and show for the list separator view based on if it was visible or not. The separator is manually drawn.
            MSCFriendsListCellSeparatorView sectionHeader = mListSectionHeaderMap.get( iPosition );
            if( sectionHeader != null ) 
           	{
            	// Make sure that sectionHeader is not already attached to a parent
                if( sectionHeader.getParent() instanceof ViewGroup ) {
                    ((ViewGroup) sectionHeader.getParent()).removeView( sectionHeader );
                }
                // The slot is emptied first because a recycled cell may still hold another
                // position's separator.
                viewHolder.mCellSeparator.removeAllViews();
                viewHolder.mCellSeparator.addView( sectionHeader );
                viewHolder.mCellSeparator.setVisibility( View.VISIBLE );
            }
            else if( viewHolder.mCellSeparator.getChildCount() > 0 ) {
                viewHolder.mCellSeparator.removeAllViews();
                viewHolder.mCellSeparator.setVisibility( View.GONE );
            }
        }
    }

    // endregion FriendsAdapter
    // region FriendsListHeaderViewDelegate

    @Override
    public void onCellClickedFriendRequest( View view, String uid, String username, String pictureURL ) {
        Log.d( TAG, "Clicked friend request cell: " + uid + " | " + username + " | " + pictureURL );
        mDelegate.onCellClicked(view, uid, 8);

    }

    @Override
    public void onCellClickedSuggestedFriend( View view, String uid, String username, String pictureURL ) {
        Log.d( TAG, "Clicked suggested friend cell: " + uid + " | " + username + " | " + pictureURL );
        mDelegate.onCellClicked(view, uid, 2);
    }

    @Override
    public void onCellClickedPlayedRecently( View view, String uid, String username, String pictureURL ) {
        Log.d( TAG, "Clicked played recently friend cell: " + uid + " | " + username + " | " + pictureURL );
        mDelegate.onCellClicked(view, uid, 1);
    }

    @Override
    public void onViewAllSuggestedFriends( View button ) {
        // Both "view all" actions go straight to the delegate. This view's state is left
        // unchanged.
        mDelegate.onViewAllSuggestedFriends( button );
    }

    @Override
    public void onViewAllFriendRequests( View button ) {
        mDelegate.onViewAllFriendRequests( button );
    }

    // endregion FriendsListHeaderViewDelegate
    // region SectionedCursorAdapter - Loading dialog methods.

    public void toggleLoadingDialog( boolean bForceLoading ) {
        if( bForceLoading ) {
            if( !mLoadingDialog.isShowing() )
            mLoadingDialog.show();
        }
        else {
            ZAuthUtils.dismissDialogIfShowing(mLoadingDialog);
        }
    }

    // endregion SectionedCursorAdapter - Loading dialog methods.
}
