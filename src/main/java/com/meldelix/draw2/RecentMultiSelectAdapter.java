/*
 * Extends the multi-select user list with a "recent" section of up to maxRecent users. buildCells
 * loads the stored recent ids, keeps those whose cached user is among the given friends, and puts
 * a header and their rows at the top of allCells. toggleUserSelection moves newly selected ids to
 * the front of recentIds and trims the list, and getRecentUserIds hands out a copy for saving.
 */
package com.meldelix.draw2;

import android.content.Context;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.share.MultiSelectUserAdapter;
import com.meldelix.draw2.ui.share.MultiSelectUserAdapter$MSCellType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentMultiSelectAdapter extends MultiSelectUserAdapter {

	protected final int maxRecent;
	protected final List<String> recentIds;
	protected final Set<String> recentIdSet;
	protected final MSCell recentHeader;

	public RecentMultiSelectAdapter(Context context, int maxRecent) {
		super(context);
		this.maxRecent = maxRecent;
		// Room for one entry over the limit, which toggleUserSelection reaches briefly before it
		// trims.
		this.recentIds = new ArrayList<String>(this.maxRecent + 1);
		this.recentIdSet = new HashSet<String>(this.maxRecent);
		this.recentHeader = new MSCell(this, MultiSelectUserAdapter$MSCellType.SECTION_HEADER,
								  LanguageManager.getInstance().getStringById(R.string.package_creatematch,
										  R.string.key_creatematch_segment_smartlist_section_recent));
	}

	@Override
	public void buildCells(List<SMUserVO> myFriendsCells) {
		super.buildCells(myFriendsCells);

		// match up our saved recents to the users found in myFriendsCells
		SMUserCacheModel userCacheModel = SomethingApplication.getDataManager().getUserCacheModel();
		Set<String> recentIdUnordered = SettingsStore.getInstance().getStringSet(R.string.recent_users_key, new HashSet<String>());
		List<SMUserVO> recentUsers = new ArrayList<SMUserVO>(this.maxRecent);

		for (String recentId : recentIdUnordered) {
			SMUserVO user = userCacheModel.getCachedUser(recentId);
			// Ids that have no cached user, or whose user is not in the given list, are dropped.
			if (user != null && myFriendsCells.contains(user)) {
				recentUsers.add(user);
				this.recentIds.add(recentId);
				this.recentIdSet.add(recentId);
			}
		}

		if(recentUsers.size() > 0) {
			List<MSCell> recentUserCells = new ArrayList<MSCell>();

			// Rows are shown in SMUserVO's natural order, while recentIds keeps the stored set's
			// iteration order.
			Collections.sort(recentUsers);

			recentUserCells.add(0, recentHeader);
			for (SMUserVO user : recentUsers) {
				recentUserCells.add(new MSCell(this, user));
			}

			this.allCells.addAll(0, recentUserCells);
		}
	}

	@Override
	public void removeStaleHeaders(String query, List<MSCell> filteredCells, Set<String> headers) {
		super.removeStaleHeaders(query, filteredCells, headers);

		// add back the recent header if any of the recent IDs are in filtered cells, but only if there is a query
		if(query != null && query.length() > 0) {
			for (MSCell cell : filteredCells) {
				if (cell.cellType == MultiSelectUserAdapter$MSCellType.USER_DATA && this.recentIdSet.contains(cell.user.getUserId())) {
					// place the header after the Select All cell when that cell is shown
					filteredCells.add(selectAllShown ? 1 : 0, recentHeader);
					// One header is enough, so the scan stops at the first recent user it finds.
					break;
				}
			}
		}
	}

	@Override
	public void toggleUserSelection(String userId) {
		super.toggleUserSelection(userId);

		// Example with maxRecent 3 and recentIds [a, b, c]: selecting d gives [d, a, b, c], which
		// is trimmed to [d, a, b]; selecting b gives [b, a, c]. Deselecting leaves the list
		// unchanged.
		if (selectedIds.contains(userId)) {
			recentIds.remove(userId);
			recentIds.add(0, userId);
		}

		// ensure it is only max size
		while(recentIds.size() > this.maxRecent) {
			recentIds.remove(recentIds.size()-1);
		}

		// make update immediate
		notifyDataSetChanged();
	}

	public List<String> getRecentUserIds() {
		return new ArrayList<String>(recentIds);
	}
}
