/*
 * Builds a header above a friends list from up to three caller-supplied cursors: friend requests,
 * suggested friends and recently played friends. Callers pass cursors through the setters and then
 * call refreshContentFromCursors, which clears the container and rebuilds it. Requests win over
 * suggestions, so at most one of those two sections shows, while the played-recently section is
 * independent. Each section shows at most two friend cells, and request or suggestion sections
 * with more than two rows add one reused "view all" cell. Taps go to the delegate, while
 * long-presses and add buttons go through MSCFriendCellHelper, which gets a shared lock flag and a
 * runnable that asks the delegate to refresh the full list.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCFriendCellHelper;
import com.meldelix.sdk.msc.MSCFriendCellHelper$FriendsCellData;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.MSCUserDescriptionHelper;
import com.meldelix.sdk.msc.api.MscSession.SNID;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.wfn.manager.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class MSCFriendsListHeaderView extends FrameLayout {

    /**
     * Stored as the tag of the shared "view all" cell; its click handler reads the tag to pick
     * which delegate method and tracking label to use.
     */
    public static final int VIEW_ALL_TYPE_REQUESTS = 1;
    public static final int VIEW_ALL_TYPE_SUGGESTED = 2;

    /**
     * Prefix for the error logs written when a suggested or played-recently cell cannot be built.
     */
    private static String TAG = MSCFriendsListHeaderView.class.getSimpleName();

    /**
     * These cursors belong to the caller and are never closed here, but building a section moves
     * their position with moveToFirst and moveToNext.
     */
    private Cursor mCursorFriendRequests;
    private Cursor mCursorFriendsSuggested;
    private Cursor mCursorFriendsPlayedRecently;

    private MSCFriendsListCellSeparatorView mBottomSeparator;
    private ViewGroup mContainer;

    /**
     * Inflated on first need and then kept across refreshes, so the same view is moved between
     * sections instead of being inflated again.
     */
    private View mViewAllCell;

    /**
     * Null until setDelegate is called; tap handlers and add buttons skip their work while it is
     * null.
     */
    MSCFriendsListHeaderView$MSCFriendsListHeaderViewDelegate mDelegate;

    /**
     * Passed into every MSCFriendCellHelper action for request and suggested cells; add-button
     * taps do nothing while it reads true.
     */
    final AtomicBoolean mAreActionsLocked = new AtomicBoolean();

    public MSCFriendsListHeaderView(Context context) {
        super(context);
        initialize(context);
    }

    public MSCFriendsListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MSCFriendsListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly, so the
     * findViewById lookups below only work after the inflate.
     */
    private void initialize(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.msc_friends_list_cell_header_view, this);

        mBottomSeparator = (MSCFriendsListCellSeparatorView) findViewById(R.id.friends_list_header_bottom_separator);
        // Starts with a count of zero and hidden; setBottomSeparatorText can later replace the
        // text, but no code here makes it visible.
        mBottomSeparator.setText(context.getString(R.string.MSC_Friends_List_Header_All, 0));
        mBottomSeparator.setVisibility(GONE);

        mContainer = ((ViewGroup) findViewById(R.id.friends_list_header_container));
    }

    public void setFriendsSuggestedCursor(Cursor friendsSuggestedCursor) {
        mCursorFriendsSuggested = friendsSuggestedCursor;
    }

    public void setFriendRequestsCursor(Cursor friendsRequestsCursor) {
        mCursorFriendRequests = friendsRequestsCursor;
    }

    public void setFriendPlayedRecentlyCursor(Cursor friendPlayedRecentlyCursor) {
        mCursorFriendsPlayedRecently = friendPlayedRecentlyCursor;
    }

    /**
     * Returns true when at least one section was added. For example, 3 requests, 5 suggestions and
     * 0 recent players give a requests heading, two cells and a "view all" cell, skip suggestions,
     * and return true.
     */
    public boolean refreshContentFromCursors() {
        boolean shouldShow = false;
        // Clearing first stops repeated refreshes from stacking sections; it also detaches the
        // reused "view all" cell.
        mContainer.removeAllViews();

        // Both flags are read once per refresh and only feed the page-load tracking events.
        final boolean hasFacebook = MscMeldelixApplication.INSTANCE.getSessionManager().hasSession(SNID.Facebook);
        final boolean hasFriends = MSCFriendCellHelper.hasFriends(getContext(), SNID.MeldelixWFN);
        boolean hasRequests = false;
        boolean hasSuggests = false;

        //-- FRIEND REQUESTS
        if (mCursorFriendRequests != null) {
            // The lock only orders this code against other code that synchronizes on the same
            // cursor object.
            synchronized (mCursorFriendRequests) {
                if (mCursorFriendRequests.getCount() > 0) {
                    MSCManager.getZTrack().friendsListSelfMeldelixPageLoad("requests", hasFriends, hasFacebook);
                    addFriendRequestSection();
                    hasRequests = true;
                } else {
                    hasRequests = false;
                }
            }
        }

        //-- SUGGESTED FRIENDS
        if (!hasRequests && mCursorFriendsSuggested != null) {
            synchronized (mCursorFriendsSuggested) {
                if (mCursorFriendsSuggested.getCount() > 0) {
                    MSCManager.getZTrack().friendsListSelfMeldelixPageLoad("suggested", hasFriends, hasFacebook);
                    addSuggestedFriendsSection();
                    hasSuggests = true;
                } else {
                    hasSuggests = false;
                }
            }
        }

        //-- PLAYED RECENTLY
        boolean hasPlayedRecently = false;
        if (mCursorFriendsPlayedRecently != null) {
            synchronized (mCursorFriendsPlayedRecently) {
                if (mCursorFriendsPlayedRecently.getCount() > 0) {
                    addPlayedRecentlySection();
                    hasPlayedRecently = true;
                }
            }
        }

        // The container is hidden rather than left empty, and the same test decides the return
        // value.
        if (!hasRequests && !hasSuggests && !hasPlayedRecently) {
            mContainer.setVisibility(GONE);
        } else {
            shouldShow = true;
            mContainer.setVisibility(VISIBLE);
        }

        return shouldShow;
    }

    private void addFriendRequestSection() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The heading shows the full row count even though at most two cells follow.
        final Cursor cursor = mCursorFriendRequests;

        //-- Add the section heading.
        MSCFriendsListCellSeparatorView v = new MSCFriendsListCellSeparatorView(getContext());
        v.setText(getContext().getString(R.string.friends_list_request_heading, cursor.getCount()));
        mContainer.addView(v);

        // Worked out before iterating; with exactly 2 rows it is false, so "view all" appears only
        // from 3 rows up.
        final boolean hasMore = (cursor.getCount() > 2);

        //-- Add each cell.
        boolean moved = cursor.moveToFirst();
        if (moved) {
            int cellCount = 0;
            // moveToNext runs before the cellCount test, so with 5 rows the loop builds rows 0 and
            // 1 and leaves the cursor at row 2.
            do {
                // Inflated without a parent and added to the container at the end of the
                // iteration.
                View friendView = inflater.inflate(R.layout.msc_friends_header_cell, null);
                final View cellContentRoot = friendView.findViewById(R.id.friends_header_cell_root);

                // Column names are looked up for each row, and the values are captured as finals
                // for the listeners below.
                final String zid = cursor.getString(cursor.getColumnIndex("zid"));
                final String snid = cursor.getString(cursor.getColumnIndex("snid"));
                final String snuid = cursor.getString(cursor.getColumnIndex("snuid"));
                final String username = cursor.getString(cursor.getColumnIndex("username"));
                final String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                final String lastName = cursor.getString(cursor.getColumnIndex("lastName"));

                //-- Fill out the cell.
                ((TextView) cellContentRoot.findViewById(R.id.friends_header_cell_user_name)).setText(username);
                ((TextView) cellContentRoot.findViewById(R.id.friends_header_cell_first_last_name)).setText(MSCUtils.buildFirstLastNameString(firstName, lastName));
                ((TextView) cellContentRoot.findViewById(R.id.friends_header_cell_description)).setText(MSCUserDescriptionHelper.getInstance(getContext()).buildUserDescription(zid));
                MSCFriendCellHelper.setIconImage(
                        (ImageView) cellContentRoot.findViewById(R.id.friends_header_cell_display_image),
                        cursor.getString(cursor.getColumnIndex("image")));

                final View addButton = cellContentRoot.findViewById(R.id.friends_header_cell_add_button);


                final MSCFriendCellHelper$FriendsCellData data = new MSCFriendCellHelper$FriendsCellData();
                data.mSection = "requests";
                // Here this is 0 or 1, and it is sent as the position in the click tracking.
                data.mListPosition = cursor.getPosition();
                data.mZid = zid;
                data.mSnid = snid;
                data.mSnuid = snuid;
                data.mUserName = username;
                data.mFirstName = firstName;
                data.mLastName = lastName;

                cellContentRoot.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tracking event fires even when no delegate is set.
                        MSCManager.getZTrack().friendsListSelfMeldelixPageClick("profile", "requests", data.mListPosition);
                        if (mDelegate != null) {
                            mDelegate.onCellClickedFriendRequest(v, zid, snid, snuid);
                        }
                    }
                });

                cellContentRoot.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        //-- Show action dialog.
                        MSCFriendCellHelper.buildFriendRequestActionDialog(mAreActionsLocked, cellContentRoot, addButton, data, mOnRefreshViewRunnable, "requests").show();
                        return true;
                    }
                });

                ((ImageButton) addButton).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens while the shared lock is set or no delegate exists,
                        // although the delegate is not passed to the helper.
                        if (!mAreActionsLocked.get()) {
                            if (mDelegate != null) {
                                MSCFriendCellHelper.onConfirmFriendRequest(mAreActionsLocked, cellContentRoot, addButton, data, zid, mOnRefreshViewRunnable, "requests");
                            }
                        }
                    }
                });

                // The whole inflated view is added, not just the cell root whose listeners were
                // set.
                mContainer.addView(friendView);
                cellCount++;

            } while (cursor.moveToNext() && (cellCount < 2));
        }

        //-- Only add the "VIEW ALL" cell if there are more friends.
        if (hasMore) {
            addViewAllCell(inflater, VIEW_ALL_TYPE_REQUESTS);
        }
    }

    private void addSuggestedFriendsSection() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        final Cursor cursor = mCursorFriendsSuggested;

        //-- Add the section heading.
        MSCFriendsListCellSeparatorView v = new MSCFriendsListCellSeparatorView(getContext());
        // As with requests, the heading count is the cursor's total row count.
        v.setText(getContext().getString(R.string.friends_list_suggest_heading, cursor.getCount()));
        mContainer.addView(v);

        final boolean hasMore = (cursor.getCount() > 2);

        //-- Add each cell.
        boolean moved = cursor.moveToFirst();
        if (moved) {
            int cellCount = 0;
            do {
                // A row that throws is logged and skipped without counting, so a later row can
                // still take one of the two slots.
                try{
                    View friendView = inflater.inflate(R.layout.msc_friends_header_cell, null);
                    final View cellContentRoot = friendView.findViewById(R.id.friends_header_cell_root);

                    final String zid = cursor.getString(cursor.getColumnIndex("zid"));
                    final String snid = cursor.getString(cursor.getColumnIndex("snid"));
                    final String snuid = cursor.getString(cursor.getColumnIndex("snuid"));
                    final String username = cursor.getString(cursor.getColumnIndex("username"));
                    final String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                    final String lastName = cursor.getString(cursor.getColumnIndex("lastName"));

                    //-- Fill out the cell.
                    ((TextView) cellContentRoot.findViewById(R.id.friends_header_cell_user_name)).setText(username);
                    ((TextView) cellContentRoot.findViewById(R.id.friends_header_cell_first_last_name)).setText(MSCUtils.buildFirstLastNameString(firstName, lastName));
                    ((TextView) cellContentRoot.findViewById(R.id.friends_header_cell_description)).setText(MSCUserDescriptionHelper.getInstance(getContext()).buildUserDescription(zid));
                    MSCFriendCellHelper.setIconImage(
                            (ImageView) cellContentRoot.findViewById(R.id.friends_header_cell_display_image),
                            cursor.getString(cursor.getColumnIndex("image")));

                    final View addButton = cellContentRoot.findViewById(R.id.friends_header_cell_add_button);

                    final MSCFriendCellHelper$FriendsCellData data = new MSCFriendCellHelper$FriendsCellData();
                    // This row data is labeled "suggested", while the dialog and add action below
                    // get "friends_suggested".
                    data.mSection = "suggested";
                    data.mListPosition = cursor.getPosition();
                    data.mZid = zid;
                    data.mSnid = snid;
                    data.mSnuid = snuid;
                    data.mUserName = username;
                    data.mFirstName = firstName;
                    data.mLastName = lastName;

                    cellContentRoot.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MSCManager.getZTrack().friendsListSelfMeldelixPageClick("profile", "suggested", data.mListPosition);
                            if (mDelegate != null) {
                                mDelegate.onCellClickedSuggestedFriend(v, zid, snid, snuid);
                            }
                        }
                    });

                    cellContentRoot.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            //-- Show action dialog.
                            MSCFriendCellHelper.buildSuggestedFriendsActionDialog(mAreActionsLocked, cellContentRoot, addButton, data, mOnRefreshViewRunnable, "friends_suggested").show();
                            return true;
                        }
                    });

                    ((ImageButton) addButton).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same guard as the request add button: the helper call is skipped
                            // while locked or when no delegate is set.
                            if (!mAreActionsLocked.get()) {
                                if (mDelegate != null) {
                                    MSCFriendCellHelper.onAddSuggestedFriend(mAreActionsLocked, cellContentRoot, addButton, data, mOnRefreshViewRunnable, "friends_suggested");
                                }
                            }
                        }
                    });

                    mContainer.addView(friendView);
                    cellCount++;
                }
                catch (Exception e){
                    Log.e(TAG, "Failed to create suggested friends cell: " + e.toString());
                }

            } while (cursor.moveToNext() && (cellCount < 2));
        }

        //-- Only add the "VIEW ALL" cell if there are more friends.
        if (hasMore) {
            addViewAllCell(inflater, VIEW_ALL_TYPE_SUGGESTED);
        }
    }

    /**
     * Unlike the other two sections, this one adds no "view all" cell, no tracking events and no
     * long-press actions; it only shows up to two cells.
     */
    private void addPlayedRecentlySection() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Incremented only for cells that were built, so failed rows do not use up a slot.
        int cellCount = 0;
        final Cursor cursor = mCursorFriendsPlayedRecently;

        //-- Add the section heading.
        MSCFriendsListCellSeparatorView v = new MSCFriendsListCellSeparatorView(getContext());
        v.setText(getContext().getString(R.string.friends_played_recently, cursor.getCount()));
        mContainer.addView(v);

        //-- Add each cell.
        boolean moved = cursor.moveToFirst();
        if (moved) {
            do {
                try{
                    View friendView = inflater.inflate(R.layout.msc_friends_header_cell, null);
                    final View cellContentRoot = friendView.findViewById(R.id.friends_header_cell_root);

                    final String zid = cursor.getString(cursor.getColumnIndex("zid"));
                    final String snid = cursor.getString(cursor.getColumnIndex("snid"));
                    final String snuid = cursor.getString(cursor.getColumnIndex("snuid"));
                    final String username = cursor.getString(cursor.getColumnIndex("username"));
                    final String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                    final String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                    // The image column is read before the views are filled, unlike the other
                    // sections, which read it inside the setIconImage call.
                    final String image = cursor.getString(cursor.getColumnIndex("image"));

                    //-- Fill out the cell.
                    ((TextView) cellContentRoot.findViewById(R.id.friends_header_cell_user_name)).setText(username);
                    ((TextView) cellContentRoot.findViewById(R.id.friends_header_cell_first_last_name)).setText(MSCUtils.buildFirstLastNameString(firstName, lastName));
                    ((TextView) cellContentRoot.findViewById(R.id.friends_header_cell_description)).setText(MSCUserDescriptionHelper.getInstance(getContext()).buildUserDescription(zid));
                    MSCFriendCellHelper.setIconImage(
                            (ImageView) cellContentRoot.findViewById(R.id.friends_header_cell_display_image),
                            image);

                    //-- Hide the Add button.
                    final View addButton = cellContentRoot.findViewById(R.id.friends_header_cell_add_button);
                    // INVISIBLE keeps the button's space, so these cells line up with request and
                    // suggestion cells.
                    addButton.setVisibility(View.INVISIBLE);

                    cellContentRoot.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap here forwards only the identifiers; no tracking event is sent
                            // for this section.
                            if (mDelegate != null) {
                                mDelegate.onCellClickedPlayedRecently(v, zid, snid, snuid);
                            }
                        }
                    });

                    mContainer.addView(friendView);
                    cellCount++;
                }
                catch (Exception e){
                    Log.e(TAG, "Failed to create played recently cell: " + e.toString());
                }

            } while (cursor.moveToNext() && (cellCount < 2));
        }
    }

    /**
     * Called with VIEW_ALL_TYPE_REQUESTS or VIEW_ALL_TYPE_SUGGESTED; the listener is attached once
     * and reads the current tag on each click.
     */
    private void addViewAllCell(LayoutInflater inflater, int viewAllType) {
        //-- Cell for "View All".
        if (mViewAllCell == null) {
            mViewAllCell = inflater.inflate(R.layout.msc_friends_list_view_all_cell, null);
            mViewAllCell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        // Integer.valueOf in addViewAllCell boxes the type, and comparing it with
                        // the int constants unboxes it again.
                        final Integer value = (Integer) v.getTag();
                        if (value == VIEW_ALL_TYPE_SUGGESTED) {
                            MSCManager.getZTrack().friendsListSelfMeldelixPageClick("view_all", "suggested", -1);
                            mDelegate.onViewAllSuggestedFriends(v);
                        } else if (value == VIEW_ALL_TYPE_REQUESTS) {
                            MSCManager.getZTrack().friendsListSelfMeldelixPageClick("view_all", "requests", -1);
                            mDelegate.onViewAllFriendRequests(v);
                        }
                    }
                }
            });
        }
        // Retagging on each call points the reused cell at the section that added it last.
        mViewAllCell.setTag(Integer.valueOf(viewAllType));
        // A view can have only one parent, so it is detached from its old container before
        // addView, which would otherwise throw.
        if (mViewAllCell.getParent() != null) {
            ((ViewGroup) mViewAllCell.getParent()).removeView(mViewAllCell);
        }
        mContainer.addView(mViewAllCell);
    }

    /**
     * Only changes the text; the separator stays hidden unless code outside this class shows it.
     */
    public void setBottomSeparatorText(String text) {
        mBottomSeparator.setText(text);
    }

    /**
     * Handed to MSCFriendCellHelper actions so they can ask the delegate to reload the full
     * friends list after a request or suggestion action.
     */
    final Runnable mOnRefreshViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Unlike the click handlers, this call does not check mDelegate for null.
            mDelegate.refreshFriendsAllList();
        }
    };

    /**
     * The delegate is stored as given and is read when a click happens, so it can be set before or
     * after the sections are built.
     */
    public void setDelegate(MSCFriendsListHeaderView$MSCFriendsListHeaderViewDelegate delegate) {
        mDelegate = delegate;
    }
}
