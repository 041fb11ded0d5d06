/*
 * Calls the activity's saveRecentUsers from the task's doInBackground step and returns no result.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.ui.share.RecentMultiSelectActivity;

public class RecentUsersRefreshTask extends ZAsyncTask<Void,Void,Void> {

	final RecentMultiSelectActivity activity;

	public RecentUsersRefreshTask(RecentMultiSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		return refreshInBackground(unused);
	}

	protected Void refreshInBackground(Void... unused) {
		this.activity.saveRecentUsers();
		return null;
	}
}
