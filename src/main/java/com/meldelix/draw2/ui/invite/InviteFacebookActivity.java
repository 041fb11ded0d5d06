/*
 * Search screen listing the Facebook-only friends from the user cache in a multi-select adapter,
 * sorted before display. Search queries are passed to the adapter's filter. The done button's
 * listener gets this activity and can reach the adapter through the static getAdapter.
 */
package com.meldelix.draw2.ui.invite;

import android.os.Bundle;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.InviteFacebookClickListener;
import com.meldelix.draw2.SearchBaseActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMButton;
import com.meldelix.draw2.ui.share.MultiSelectUserAdapter;

import java.util.Collections;
import java.util.List;

public class InviteFacebookActivity extends SearchBaseActivity {

    private static String TAG = "InviteFacebookActivity";

	private MultiSelectUserAdapter adapter;
	
	private ListView listView;
	private SMButton doneButton;

	@Override
	protected int getThemeResource() {
		return R.style.Theme_Something_Light_WhiteBackground;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	initViews();
    }

	@Override
	protected int getContentLayoutId() {
		return R.layout.multi_select_activity;
	}

	@Override
    protected String getSearchHint() {
        return LanguageManager.getInstance().getStringById(R.string.package_creatematch,
                R.string.key_creatematch_username_message);
    }

	protected void initViews() {
		listView = (ListView)findViewById(R.id.listview);
		
		doneButton = (SMButton)findViewById(R.id.done_button);
		// The listener holds this activity, and getAdapter gives it the adapter built just below.
		doneButton.setOnClickListener(new InviteFacebookClickListener(this));
    	
    	adapter = new MultiSelectUserAdapter(this);
    	
    	final List facebookUsersVO = SomethingApplication.getDataManager()
                .getUserCacheModel().getFacebookOnlyFriends();
    	// Sorts the returned list in place; its elements must be Comparable, or sort throws
    	// ClassCastException.
    	Collections.sort(facebookUsersVO);
    	adapter.enableFacebookIds(true);
    	adapter.setUsers(facebookUsersVO, false);
    	listView.setAdapter(adapter);
    	// The adapter serves both as the list's data source and as its item click handler, so row
    	// taps are handled inside it.
    	listView.setOnItemClickListener(adapter);
	}

	@Override
    protected String getScreenTitle() {
	    return LanguageManager.getInstance().getStringById(R.string.package_invite,
                R.string.key_invite_facebook);
	}

	@Override
    protected void applySearchQuery(String query) {
		// Forwards each query to the adapter, which applies it to the users set in initViews.
		adapter.filterUsers(query);
	}

	public static MultiSelectUserAdapter getAdapter(InviteFacebookActivity activity) {
		return activity.adapter;
	}

}
