/*
 * Builds the lobby screen: a header showing only a close button, above profile, friends and games
 * cells. Every constructor inflates the layout into this view and binds the cells. The view acts
 * as the data source for all three cells and forwards their activity lookups to its own data
 * source. A cell click goes to the delegate first and is then logged with the cell's badge value
 * where it has one, and both header buttons are routed to the delegate's close.
 */
package com.meldelix.sdk.msc.ui.lobby;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.msc.ui.lobby.cells.MSCLobbyCellFriends;
import com.meldelix.sdk.msc.ui.lobby.cells.MSCLobbyCellGames;
import com.meldelix.sdk.msc.ui.lobby.cells.MSCLobbyCellProfile;
import com.meldelix.sdk.wfn.manager.R;

public class MSCLobbyView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener, MSCLobbyCellFriends.MSCLobbyCellFriendsDataSource, MSCLobbyCellGames.MSCLobbyCellGamesDataSource, MSCLobbyCellProfile.MSCLobbyCellProfileDataSource {

    MSCLobbyCellProfile mLobbyCellProfile;
    MSCLobbyCellFriends mLobbyCellFriends;
    private MSCLobbyCellGames mLobbyCellGames;
    private MSCLobbyView$MSCLobbyViewDataSource mDataSource;
    /**
     * Must be set before the first click or header press, because every use dereferences it
     * without a null check.
     */
    MSCLobbyView$MSCLobbyViewDelegate mDelegate;
    private MSCHeaderView mHeader;

    public MSCLobbyView(Context context) {
        super( context );
        initialize(context);
    }

    public MSCLobbyView(Context context, AttributeSet attr ) {
        super( context, attr );
        initialize(context);
    }

    public MSCLobbyView(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Called by the fragment on each start; the cells are already bound, because initialize runs
     * in every constructor.
     */
    void onActivityStart() {
        mLobbyCellProfile.onActivityStart();
        mLobbyCellFriends.onActivityStart();
        mLobbyCellGames.onActivityStart();
    }

    protected void initialize(Context context) {
        // Inflating with this as root attaches the layout's views directly to this RelativeLayout,
        // so the findViewById calls that follow search them.
        LayoutInflater.from(getContext()).inflate(R.layout.msc_lobby_view, this);

        mHeader = (MSCHeaderView) findViewById(R.id.header);
        mHeader.setTitle(getContext().getString(R.string.auth_congrats_wfn_title));
        mHeader.showCloseButton(true);
        mHeader.showBackButton(false);
        mHeader.setMSCHeaderListener(this);

        initializeCells(context);
    }

    protected void initializeCells(Context context) {
        // These casts assume the layout declares each id with the matching cell class; a mismatch
        // throws ClassCastException during construction.
        mLobbyCellProfile = (MSCLobbyCellProfile) findViewById(R.id.lobby_list_cell_profile);
        mLobbyCellProfile.setDataSource(this);
        mLobbyCellProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mDelegate.onProfileCellClicked(view);
                MSCManager.getZTrack().lobbyProfileButton("click", mLobbyCellProfile.getBadgeValue());
            }
        });

        mLobbyCellFriends = (MSCLobbyCellFriends) findViewById(R.id.lobby_list_cell_friends);
        mLobbyCellFriends.setDataSource(this);
        mLobbyCellFriends.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mDelegate.onFriendsCellClicked(view);
                MSCManager.getZTrack().lobbyFriendsButton("click", "0", mLobbyCellFriends.getBadgeValue());
            }
        });

        mLobbyCellGames = (MSCLobbyCellGames) findViewById(R.id.lobby_list_cell_games);
        mLobbyCellGames.setDataSource(this);
        mLobbyCellGames.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mDelegate.onGamesCellClicked(view);
                MSCManager.getZTrack().lobbyGamesButton("click");
            }
        });
    }

    /**
     * Only the profile and friends cells are refreshed here; the games cell gets onActivityStart
     * but no refresh.
     */
    public void refreshCellContents() {
        mLobbyCellProfile.refreshGameIcon();
        mLobbyCellProfile.refreshProfilesCursorAndLoadDisplayImageAndTitle();
        mLobbyCellProfile.refreshGameStatsAndDescriptionStats();

        mLobbyCellFriends.refreshFriendRequestsCursorAndBadge();
        mLobbyCellFriends.refreshFriendsCursorAndDescription();
    }

    public void setDataSource(MSCLobbyView$MSCLobbyViewDataSource dataSource) {
        mDataSource = dataSource;
    }

    public void setDelegate(MSCLobbyView$MSCLobbyViewDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onHeaderCloseButtonClick(View view) {
        mDelegate.onCloseView(view);
    }

    @Override
    public void onHeaderBackButtonClick(View view) {
        // initialize hides the back button, but if it is pressed it closes the lobby exactly like
        // the close button.
        mDelegate.onCloseView(view);
    }

    @Override
    public Activity getViewFragmentActivity() {
        // When the lobby fragment is the data source this is its getActivity, so it returns null
        // while that fragment is detached.
        return mDataSource.getFragmentActivity();
    }

}
