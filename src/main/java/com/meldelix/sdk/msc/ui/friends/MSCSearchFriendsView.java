/*
 * Lets the user search for one other user and act on the outcome. The search button hides both
 * result cells and hands the trimmed text to the delegate. The caller later reports back through
 * onSearchResult or onSearchError, and both post their UI changes to the view. The result cell and
 * invite cell keep the zid and address last shown, so their clicks pass the current value to the
 * delegate.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCFriendCellHelper;
import com.meldelix.sdk.msc.api.services.Profile;
import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.wfn.manager.R;

/**
 * Search for a Meldelix user by user name or email: a search field, the found user's cell, and,
 * when no account has the searched email, a cell to invite that address.
 */
public class MSCSearchFriendsView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener {

    static final String TAG = MSCSearchFriendsView.class.getSimpleName();

    private MSCSearchFriendsViewDataSource mDataSource;
    /**
     * Package-private and null until setDelegate is called. Every click handler calls it without a
     * null check, so the delegate must be set before the view is used.
     */
    MSCSearchFriendsViewDelegate mDelegate;

    private EditText mSearchText;
    private View mResultCell;
    private TextView mResultUserName;
    private TextView mResultName;
    private TextView mResultDescription;
    private ImageView mResultImage;
    private View mInviteCell;
    private TextView mInviteText;
    /**
     * Set only by onSearchResult. It stays null until a result has been shown, and a later error
     * does not clear it.
     */
    private String mResultZid;
    /**
     * Set only by onSearchError for email searches. It holds the raw searched text, which the
     * invite cell passes to the delegate.
     */
    private String mInviteAddress;

    public MSCSearchFriendsView(Context context) {
        super(context);
        initialize();
    }

    public MSCSearchFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MSCSearchFriendsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Shared by all three constructors. It inflates the layout into this view, configures the
     * header, and looks up the child views before attaching click handlers, because the handlers
     * are set on the cells that the lookups find.
     */
    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.msc_search_friends_view, this);

        MSCHeaderView header = (MSCHeaderView) findViewById(R.id.header);
        header.setTitle(getContext().getString(R.string.friends_find_search));
        header.showBackButton(true);
        header.showCloseButton(true);
        header.setMSCHeaderListener(this);

        mSearchText = (EditText) findViewById(R.id.search_friends_text);
        mResultCell = findViewById(R.id.search_friends_result_cell);
        mResultUserName = (TextView) findViewById(R.id.friends_cell_user_name);
        mResultName = (TextView) findViewById(R.id.friends_cell_first_last_name);
        mResultDescription = (TextView) findViewById(R.id.friends_cell_description);
        mResultImage = (ImageView) findViewById(R.id.friends_cell_display_image);
        mInviteCell = findViewById(R.id.search_friends_invite_cell);
        mInviteText = (TextView) findViewById(R.id.search_friends_invite_text);

        ((Button) findViewById(R.id.search_friends_button)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cells are hidden before the new search, so a stale result or invite is not
                // shown while the search runs.
                mResultCell.setVisibility(View.GONE);
                mInviteCell.setVisibility(View.GONE);
                // Only leading and trailing whitespace is trimmed; an empty string is still passed
                // on.
                mDelegate.onSearchFriend(v, mSearchText.getText().toString().trim());
            }
        });
        mResultCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onCellClicked(v, mResultZid);
            }
        });
        mInviteCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onInviteEmailClicked(mInviteAddress);
            }
        });
    }

    public void setDataSource(MSCSearchFriendsViewDataSource dataSource) {
        mDataSource = dataSource;
    }

    public void setDelegate(MSCSearchFriendsViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Shows the found user; may be called off the main thread.
     */
    public void onSearchResult(final Profile profile, final boolean isFriend, final boolean isMe) {
        // The work is posted so the view's children are changed on the UI thread; the profile is
        // read inside the runnable, at the moment it runs.
        post(new Runnable() {
            @Override
            public void run() {
                mResultZid = profile.getZid();
                mResultUserName.setText(profile.getUserName());
                mResultName.setText(profile.getFirstName() + " " + profile.getLastName());
                // Your own profile gets an empty description; any other profile gets text saying
                // whether the user is already a friend or can be added.
                mResultDescription.setText(isMe ? "" : getContext().getString(isFriend
                    ? R.string.friends : R.string.basic_add_friend_button));
                // The image is set only when the URL is non-empty, so a result without one keeps
                // whatever image the cell had before.
                if (profile.getImage() != null && !profile.getImage().isEmpty()) {
                    MSCFriendCellHelper.setIconImage(mResultImage, profile.getImage());
                }
                mResultCell.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows that the search failed; for an email search the address can be invited instead.
     */
    public void onSearchError(int code, String message, final String searchText, final boolean isEmail) {
        // The code and message are not shown; only the email flag decides whether the invite cell
        // appears.
        post(new Runnable() {
            @Override
            public void run() {
                mResultCell.setVisibility(View.GONE);
                if (isEmail) {
                    mInviteAddress = searchText;
                    mInviteText.setText(getContext().getString(R.string.friends_search_alert_msg_invite));
                    mInviteCell.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onHeaderBackButtonClick(View v) {
        mDelegate.onCloseView(v);
    }

    @Override
    public void onHeaderCloseButtonClick(View v) {
        mDelegate.onCloseMsc(v);
    }

    public interface MSCSearchFriendsViewDataSource {
        Activity getActivity();
    }

    /**
     * Callbacks for every user action. onSearchFriend starts a search, and the implementer must
     * report its outcome back through onSearchResult or onSearchError.
     */
    public interface MSCSearchFriendsViewDelegate {
        void onCloseView(View view);

        void onCloseMsc(View view);

        void onSearchFriend(View view, String searchText);

        void onCellClicked(View view, String zid);

        void onInviteEmailClicked(String address);
    }
}
