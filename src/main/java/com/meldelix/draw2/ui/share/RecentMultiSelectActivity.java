/*
 * Multi-select screen backed by a RecentMultiSelectAdapter. When the screen is finishing it starts
 * a RecentUsersRefreshTask on the worker thread, and saveRecentUsers writes the adapter's recent
 * ids to SettingsStore as a string set.
 */
package com.meldelix.draw2.ui.share;

import com.meldelix.draw2.MultiSelectBaseActivity;
import com.meldelix.draw2.RecentMultiSelectAdapter;
import com.meldelix.draw2.RecentUsersRefreshTask;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

import java.util.HashSet;
import java.util.List;

public class RecentMultiSelectActivity extends MultiSelectBaseActivity {

	@Override
	protected MultiSelectUserAdapter createAdapter() {
		return new RecentMultiSelectAdapter(this, 10);
	}

	@Override
	protected void onDestroy() {
		// Refresh the recent users list in the data store
		if (this.isFinishing()) {
			RecentUsersRefreshTask task = new RecentUsersRefreshTask(this);
			task.execute(SomethingApplication.getWorkerHandler());
		}

		super.onDestroy();
	}

	public void saveRecentUsers() {
		if (adapter instanceof RecentMultiSelectAdapter) {
			List<String> refreshedList = ((RecentMultiSelectAdapter) adapter).getRecentUserIds();
			// Stored as a set, so the list's order and any duplicates are lost.
			HashSet<String> set = new HashSet<String>(refreshedList);
			SettingsStore.getInstance().putStringSet(R.string.recent_users_key, set);
		}
	}
}
