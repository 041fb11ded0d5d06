/*
 * Share screen variant that adds a picker for sending to chosen users. When parental control is
 * off, bindViews2 shows the select-users header and a button whose detail text is the count of
 * chosen ids. Tapping it opens RecentMultiSelectActivity with the current ids, and the result
 * replaces selectedUserIds and refreshes the count. Other clicks and results fall through to
 * ShareActivity. startUpload runs a LoadShareUsersTask in place of the parent's upload task.
 */
package com.meldelix.draw2.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.meldelix.draw2.LoadShareUsersTask;
import com.meldelix.draw2.MultiSelectBaseActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.cells.UserSettingsCell;

import java.util.ArrayList;

public class FreeDrawShareActivity extends ShareActivity implements View.OnClickListener {

    public static final String TAG = FreeDrawShareActivity.class.getSimpleName();

    UserSettingsCell selectUsersButton;
    LinearLayout selectUsersHeader;

	/**
	 * Stays null under parental control, since bindViews2 only creates it otherwise; it starts
	 * empty, so the button first shows 0.
	 */
	public ArrayList<String> selectedUserIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so parentalControlActive and the inherited views are already
		// set.
		bindViews2();
	}

	private void bindViews2() {
	    if (!parentalControlActive) {
	    	// Configure the "share to a certain set of users button"
	    	selectedUserIds = new ArrayList<String>();
	    	selectUsersHeader = ((LinearLayout)findViewById(R.id.share_selectusers_header));
	    	selectUsersHeader.setVisibility(View.VISIBLE);
	    	selectUsersButton = (UserSettingsCell)selectUsersHeader.findViewById(R.id.share_selectusers_button);
	    	selectUsersButton.setDetails(String.valueOf(selectedUserIds.size()));
	    	selectUsersButton.setOnClickListener(this);
	    }
	}

	@Override
	public void onClick(View v) {
	    // When the picker was never set up, selectUsersButton is null, equals returns false and
	    // the click goes to the parent.
	    if (v.equals(selectUsersButton)) {
	        Intent selectUsers = new Intent().setClass(this, RecentMultiSelectActivity.class);
	        selectUsers.putExtra(MultiSelectBaseActivity.SELECTED_USERS_KEY, selectedUserIds);
	        startActivityForResult(selectUsers, MultiSelectBaseActivity.requestCode);
	    } else {
	        super.onClick(v);
	    }
	}

	// Update the details to reflect the number of selected users.
	@SuppressWarnings("unchecked")
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK && requestCode == MultiSelectBaseActivity.requestCode) {
            // The returned list replaces the previous selection outright rather than merging with
            // it.
            selectedUserIds = data.getStringArrayListExtra(MultiSelectBaseActivity.SELECTED_USERS_KEY);
            selectUsersButton.setDetails("" + selectedUserIds.size());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
	}

	@Override
    public void startUpload() {
        // uploadStarted keeps the task from being started twice if startUpload is reached again.
        if (!uploadStarted) {
            this.uploadStarted = true;
            new LoadShareUsersTask(FreeDrawShareActivity.this).execute(SomethingApplication.getWorkerHandler());
        }
    }

}
