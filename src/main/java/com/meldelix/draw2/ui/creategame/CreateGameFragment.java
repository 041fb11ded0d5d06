/*
 * Presents the create-game options as five cells, each wired to its own click listener that
 * receives this fragment. The Facebook cell's description shows whether the account is connected.
 * It is set when the view is built and again each time the base refresh fragment calls
 * updateViews. The Facebook cell's badge shows the Facebook friend count and is refreshed on
 * resume and on each friend count change event. Static invoke helpers let other classes trigger
 * the base update, load and refresh steps.
 */
package com.meldelix.draw2.ui.creategame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.draw2.BaseRefreshFragment;
import com.meldelix.draw2.CreateContactListClickListener;
import com.meldelix.draw2.CreateFacebookClickListener;
import com.meldelix.draw2.CreateFreeDrawClickListener;
import com.meldelix.draw2.CreateRandomClickListener;
import com.meldelix.draw2.CreateUsernameClickListener;
import com.meldelix.draw2.FacebookManager;
import com.meldelix.draw2.FriendCountChangedEvent;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;

/**
 * 
 * Fragment for creating a game on the 'Create Game' button
 */
public class CreateGameFragment extends BaseRefreshFragment {

    private static final String TAG = CreateGameFragment.class.getSimpleName();
    
    private CreateGameCell facebookCell;
    private CreateGameCell contactListCell;
    private CreateGameCell usernameCell;
    private CreateGameCell randomCell;
    private CreateGameCell freeDrawCell;
    
    public CreateGameFragment() {
    }
    
    /**
     * Static helpers that call the inherited base-class methods.
     */
    
    public static void invokeParentUpdate(CreateGameFragment cgFrag){
    	cgFrag.updateData();
    }
    
    public static void invokeParentLoad(CreateGameFragment cgFrag){
    	cgFrag.loadData();
    }
    
    public static void invokeParentRefresh(CreateGameFragment cgFrag){
    	cgFrag.refreshData();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Registering here lets onNewUserCountUpdated receive friend count changes, and the badge
        // is also refreshed directly so it shows the current count on return.
        SomethingApplication.getEventBus().register(this);
        updateBadgeCount();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container supplies only layout params and the fragment
        // manager adds the view itself.
        View rootView = inflater.inflate(R.layout.create_game_fragment, container, false);
        facebookCell = (CreateGameCell) rootView.findViewById(R.id.create_game_facebook_cell);
        contactListCell = (CreateGameCell) rootView.findViewById(R.id.create_game_contact_list_cell);
        usernameCell = (CreateGameCell) rootView.findViewById(R.id.create_game_username_cell);
        randomCell = (CreateGameCell) rootView.findViewById(R.id.create_game_random_cell);
        freeDrawCell = (CreateGameCell) rootView.findViewById(R.id.create_game_free_draw_cell);
        
        // Must run after the cells are found, since it writes into facebookCell.
        updateFacebookCell();
        
        facebookCell.setOnClickListener(new CreateFacebookClickListener(this));
        contactListCell.setOnClickListener(new CreateContactListClickListener(this));
        usernameCell.setOnClickListener(new CreateUsernameClickListener(this));
        randomCell.setOnClickListener(new CreateRandomClickListener(this));
        freeDrawCell.setOnClickListener(new CreateFreeDrawClickListener(this));
        
        return rootView;
    }
    
    private void updateBadgeCount() {
        // A friend count of zero hides the badge, and a positive count is shown as a number.
        facebookCell.setBadgeCount(FacebookManager.getInstance().getFriendCount());
    }
    
    @Subscribe
    public void onNewUserCountUpdated(FriendCountChangedEvent event) {
        updateBadgeCount();
    }
    
    @Override
    protected void updateViews() {
        updateFacebookCell();
    }
    
    private void updateFacebookCell() {
    	// Both branches use the creatematch package and pick the connected or disconnected friends
    	// text.
    	if (AppCredentials.SHARED_INSTANCE.isFacebookConnected()) {
            facebookCell.setDescriptionStyle(R.string.package_creatematch, R.string.key_creatematch_facebook_friends_connected);
        } else {
            facebookCell.setDescriptionStyle(R.string.package_creatematch, R.string.key_creatematch_facebook_friends_disconnected);
        }
    }
}
