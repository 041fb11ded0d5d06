/*
 * Shows the lobby's friends cell: an icon, a details line with the friend count, and a badge with
 * the count of pending friend requests. Each count comes from a cursor fetched from
 * FriendsController and handed to the activity that the data source supplies. A content observer
 * on each cursor starts a background thread that closes the old cursor, fetches a new one and
 * posts the new count to the views. setDataSource must be called before either refresh runs.
 * onActivityStart and the friend request refresh both feed the tracker that sends the load and
 * refresh events.
 */
package com.meldelix.sdk.msc.ui.lobby.cells;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.msc.track.LoadRefreshTracker;
import com.meldelix.sdk.msc.util.CursorUtils;
import com.meldelix.sdk.wfn.manager.R;

public class MSCLobbyCellFriends extends RelativeLayout {
    private MSCLobbyCellFriendsDataSource mDataSource;
    private ImageView mIconImageView;
    TextView mBadgeTextView;
    TextView mDetailsTextView;
    /**
     * Current friends cursor, managed by the activity once fetched; it is replaced on every
     * refresh and is null while none is held.
     */
    private Cursor mCurrentManagedFriendsCursor;
    private Cursor mCurrentManagedFriendRequestsCursor;
    LoadRefreshTracker tracker;
    /**
     * Last friend request count as text, set on the calling thread in updateFriendsRequestBadge,
     * so getBadgeValue returns it before the posted view update has run.
     */
    private String mBadgeText;

    /**
     * Supplies the activity that manages the cursors; while it returns null, a refresh only drops
     * the old cursor.
     */
    public interface MSCLobbyCellFriendsDataSource {
        public Activity getViewFragmentActivity();
    }

    public MSCLobbyCellFriends(Context context)
    {
        super(context);
        initialize(context);
    }

    public MSCLobbyCellFriends(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public MSCLobbyCellFriends(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Inflates the layout into this view and shows the initial state: the badge is "0" and hidden,
     * and the details line shows the no-friends text until the first count arrives.
     */
    private void initialize(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.msc_lobby_cell_friends, this);

        this.mIconImageView = (ImageView)this.findViewById(R.id.lobby_cell_icon_image);
        this.mIconImageView.setImageResource(R.drawable.icon_friends_w70);
        String badgeValue = "0";
        this.mBadgeText = badgeValue;

        this.mBadgeTextView = (TextView)this.findViewById(R.id.lobby_cell_badge);
        this.mBadgeTextView.setText(badgeValue);
        this.mBadgeTextView.setVisibility(View.INVISIBLE);
        this.mDetailsTextView = (TextView)this.findViewById(R.id.lobby_cell_details);
        this.mDetailsTextView.setText(context.getString(R.string.MSC_Lobby_Cell_Description_Friends_No_Friends));
        // Both callbacks send a lobby friends event with "1" as the second argument when the count
        // is zero and "0" otherwise, plus the count as text; for example, refresh with 3 sends
        // ("refresh", "0", "3").
        tracker = new LoadRefreshTracker(new LoadRefreshTracker.Tracker() {
            @Override
            public void refresh(int count) {
                MSCManager.getZTrack().lobbyFriendsButton("refresh", (count== 0) ? "1" : "0", String.valueOf(count));
            }

            @Override
            public void load(int count) {
                MSCManager.getZTrack().lobbyFriendsButton("load", (count == 0) ? "1" : "0", String.valueOf(count));
            }
        });
    }

    /**
     * Tells the tracker that the hosting activity has started.
     */
    public void onActivityStart() {
        tracker.onLoad();
    }

    public String getBadgeValue()
    {
        return this.mBadgeText;
    }

    public void setDataSource(MSCLobbyCellFriendsDataSource dataSource) {
        this.mDataSource = dataSource;
    }

    /**
     * It is created with no Handler, so onChange runs on whichever thread delivers the
     * notification; the refresh is moved to a new thread because it queries the controller and
     * replaces cursors.
     */
    private ContentObserver mContentObserverFriends = new ContentObserver(null)
    {
        @Override
        public void onChange(boolean selfChange)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshFriendsCursorAndDescription();
                }
            }).start();
        }
    };

    /**
     * Works the same way as the friends observer, but drives the friend request cursor and the
     * badge.
     */
    private ContentObserver mContentObserverFriendRequests = new ContentObserver(null)
    {
        @Override
        public void onChange(boolean selfChange)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshFriendRequestsCursorAndBadge();
                }
            }).start();
        }
    };

    /**
     * setDataSource must have been called first, or this throws a NullPointerException. The old
     * cursor is unregistered and closed before being replaced, so a stale observer cannot trigger
     * another refresh. If the activity is null, no cursor is held afterwards and the details text
     * keeps its last value. Synchronized, as each change notification runs it on a thread of its own.
     */
    public synchronized void refreshFriendsCursorAndDescription()
    {
        Activity take2FragmentActivity = this.mDataSource.getViewFragmentActivity();
        CursorUtils.unregisterObserverAndClose(this.mCurrentManagedFriendsCursor, this.mContentObserverFriends, take2FragmentActivity);
        this.mCurrentManagedFriendsCursor = null;

        if (take2FragmentActivity != null) {
            ControllerResponse response = FriendsController.getInstance(MSCLobbyCellFriends.this.getContext()).getMeldelixFriends();
            if (response != null && response.getCursor() != null) {
                this.mCurrentManagedFriendsCursor = response.getCursor();
                take2FragmentActivity.startManagingCursor(this.mCurrentManagedFriendsCursor);
                this.mCurrentManagedFriendsCursor.registerContentObserver(this.mContentObserverFriends);
                updateFriendsCount(this.mCurrentManagedFriendsCursor.getCount());
            }
        }
    }

    /**
     * Works like the friends refresh, but for pending requests fetched with
     * getFriendRequests(false). Once an activity is present, the tracker always gets a count,
     * which is 0 when no cursor came back; a null activity sends nothing to the tracker.
     * Synchronized, because each change notification runs it on a thread of its own.
     */
    public synchronized void refreshFriendRequestsCursorAndBadge() {
        Activity take2FragmentActivity = this.mDataSource.getViewFragmentActivity();
        CursorUtils.unregisterObserverAndClose(this.mCurrentManagedFriendRequestsCursor, this.mContentObserverFriendRequests, take2FragmentActivity);
        this.mCurrentManagedFriendRequestsCursor = null;

        if (take2FragmentActivity != null) {
            ControllerResponse response = FriendsController.getInstance(MSCLobbyCellFriends.this.getContext()).getFriendRequests(false);
            if (response != null && response.getCursor() != null) {
                this.mCurrentManagedFriendRequestsCursor = response.getCursor();
                take2FragmentActivity.startManagingCursor(this.mCurrentManagedFriendRequestsCursor);
                this.mCurrentManagedFriendRequestsCursor.registerContentObserver(this.mContentObserverFriendRequests);
                int count = this.mCurrentManagedFriendRequestsCursor.getCount();
                updateFriendsRequestBadge(count);
                tracker.track(count);
            } else {
                tracker.track(0);
            }
        }
    }

    /**
     * Can be called from a background thread, since the text change is posted to the view's UI
     * thread. Zero shows the no-friends string; any other count is formatted into the has-friends
     * string, which is then parsed as HTML, so 4 puts "4" into that string.
     */
    public void updateFriendsCount(final int count)
    {
        this.mDetailsTextView.post(new Runnable() {
            @Override
            public void run() {
                if (count == 0) {
                    mDetailsTextView.setText(getContext().getString(R.string.MSC_Lobby_Cell_Description_Friends_No_Friends));
                } else {
                    mDetailsTextView.setText(Html.fromHtml(getContext().getString(R.string.MSC_Lobby_cell_Description_Friends_Has_Friends, String.valueOf(count))), TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * mBadgeText changes at once, while the view changes later on the UI thread. A nonzero count
     * is shown and made visible; zero resets the badge to "0" and hides it, matching the state set
     * in initialize.
     */
    public void updateFriendsRequestBadge(final int count)
    {
        this.mBadgeText = String.valueOf(count);

        this.mBadgeTextView.post(new Runnable() {
            @Override
            public void run() {
                if (count == 0) {
                    mBadgeTextView.setText("0");
                    mBadgeTextView.setVisibility(View.INVISIBLE);
                } else {
                    mBadgeTextView.setText(String.valueOf(count));
                    mBadgeTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
