/*
 * Search filter for the multi-select user list. filterUsers runs in the background over every cell
 * of the adapter and keeps all non-user cells plus users whose display name contains the query.
 * The letters of those names go to removeStaleHeaders to prune headers. onPostExecute then
 * installs the result as the adapter's visible list and notifies the view.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.ui.share.MultiSelectUserAdapter;
import com.meldelix.draw2.ui.share.MultiSelectUserAdapter$MSCellType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Filters the adapter's cells against a search query off the main thread, then publishes the
 * result as the visible list.
 */
public class MultiSelectUserFilterTask extends ZAsyncTask<Void,Void,List<MSCell>> {
	final MultiSelectUserAdapter adapter;
	final String query;

	public MultiSelectUserFilterTask(MultiSelectUserAdapter adapter, String query) {
		this.adapter = adapter;
		this.query = query;
	}

	@Override
	protected List<MSCell> doInBackground(Void... unused) {
		// The work lives in filterUsers, so it can be called outside the task.
		return filterUsers(unused);
	}

	@Override
	protected void onPostExecute(List<MSCell> args) {
		publishResults(args);
	}

	/**
	 * Non-user cells all pass, so every header survives this loop; removeStaleHeaders then prunes
	 * them using the set of first letters collected from matching names.
	 */
	protected List<MSCell> filterUsers(Void... unused){
		List<MSCell> filteredCells = new ArrayList<MSCell>();
		Set<String> headers = new HashSet<String>();
		// allCells is scanned, not visibleCells, so each query starts from the full list.
		// Narrowing never compounds, and a shorter query restores cells.
		for(MSCell cell : adapter.allCells){
			if(cell.cellType == MultiSelectUserAdapter$MSCellType.USER_DATA) {
				// Matching is a case-insensitive substring test; a user with no display name never
				// matches, and an empty query matches every named user.
				if (cell.user != null && cell.user.getDisplayName() != null &&
							cell.user.getDisplayName().toLowerCase().contains(query.toLowerCase())) {
						filteredCells.add(cell);
						// Records the upper-cased first letter so the header for that letter is
						// kept.
						if (!cell.user.getDisplayName().isEmpty()) {
							// Query "an" over Anna, Ben and Dan keeps Anna and Dan and records {A,
							// D}.
							headers.add(cell.user.getDisplayName().substring(0, 1).toUpperCase(Locale.getDefault()));
						}
					}
			}else{
				//keep all headers at this point
				filteredCells.add(cell);
			}
		}
		// Given the query, the list and the letters, before the list is returned for publishing.
		adapter.removeStaleHeaders(query, filteredCells, headers);
		return filteredCells;
	}

	protected void publishResults(List<MSCell> results) {
		// Runs on the main thread, so the adapter's list is swapped where the view reads it.
		adapter.visibleCells = results;
		adapter.notifyDataSetChanged();
	}
}
