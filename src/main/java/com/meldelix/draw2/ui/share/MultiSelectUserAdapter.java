/*
 * List adapter for picking several users. setUsers drops the signed-in user, and buildCells turns
 * the rest into allCells with a letter header before each new initial. An optional select-all row
 * goes first, and visibleCells becomes the shown subset. A null or empty query shows every cell at
 * once; any other query goes to MultiSelectUserFilterTask on the worker thread. selectedIds holds
 * either user ids or Facebook ids, chosen by useFacebookIds, and both getView and the click
 * handlers read it. setUsers must run before the list is shown, because getCount reads
 * visibleCells, which starts null.
 */
package com.meldelix.draw2.ui.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.meldelix.draw2.MSCell;
import com.meldelix.draw2.MultiSelectUserCellView;
import com.meldelix.draw2.SectionHeaderView;
import com.meldelix.draw2.SelectAllCell;
import com.meldelix.draw2.MultiSelectUserFilterTask;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MultiSelectUserAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	// Managed directly by the adapter
	public List<MSCell> visibleCells = null;
	public List<MSCell> allCells = null;
	/**
	 * Replaced rather than merged by setSelectedIds; being a set, it ignores duplicate ids.
	 */
	protected Set<String> selectedIds = null;
	protected final Context context;
	protected boolean useFacebookIds = false;
	/**
	 * Number of distinct users that got a cell; the select-all state is judged against it.
	 */
	protected int selectableCount;
	protected boolean selectAllShown = false;

	public MultiSelectUserAdapter(Context context) {
		this.context = context;
		selectedIds = new HashSet<String>();
	}

	public void setSelectedIds(Collection<String> initialSet) {
		// Copied into a fresh set, so later changes to the caller's collection have no effect
		// here.
		selectedIds = new HashSet<String>(initialSet);
	}

	public void enableFacebookIds(boolean enableFacebookIds){
		useFacebookIds = true;
	}

	public void setUsers(List<SMUserVO> userModels, boolean showSelectAll) {
		selectAllShown = showSelectAll;

		// Filter the model to ensure the user's own userId isn't an option to send it to.
		String userId = AppCredentials.mGetUserId();
		for (int ii = 0; ii < userModels.size(); ii++) {
			// Compares each user's id with the signed-in id; at most one entry is removed because of
			// the break.
			if (userId != null && userId.equals(userModels.get(ii).getUserId())) {
				// Removes from the caller's own list, so the caller sees the shorter list too.
				userModels.remove(ii);
				break;
			}
		}

		// Generate the cells
		buildCells(userModels);

		if (showSelectAll) {
			// Inserted at index 0, ahead of the first section header.
			allCells.add(0, new MSCell(this, MultiSelectUserAdapter$MSCellType.SELECT_ALL, null));
		}

		// Resets visibleCells to all cells, dropping any earlier filter.
		applyFilter(null);
	}

	public void buildCells(List<SMUserVO> users) {
		allCells = new ArrayList<MSCell>();

		String previousLetter = null;
		Set<SMUserVO> uniqueUsers = new HashSet<SMUserVO>();

		for (SMUserVO user : users) {
			String name = user.getDisplayName();
			if (name == null || name.length() == 0) {
				continue;
			}
			String firstLetter = name.substring(0, 1);

			// A header only appears when the initial differs from the previous user's, ignoring
			// case, so the input is expected in name order. For example, "amy", "Bob", "bea" gives
			// headers A and B, while "amy", "bob", "ann" gives A, B and A again.
			if (previousLetter == null || !firstLetter.equalsIgnoreCase(previousLetter)) {
				MSCell sectionMarker = new MSCell(this, MultiSelectUserAdapter$MSCellType.SECTION_HEADER,
						firstLetter.toUpperCase(Locale.getDefault()));
				allCells.add(sectionMarker);
				previousLetter = firstLetter;
			}
			allCells.add(new MSCell(this, user));
			uniqueUsers.add(user);
		}

		// Users skipped for a null or empty name are not counted.
		selectableCount = uniqueUsers.size();
	}

	public void toggleSelectAll() {
		// Fewer selected than selectable means select everything, otherwise clear. With 5
		// selectable users, a selection of 3 becomes 5, and a selection of 5 becomes 0.
		boolean shouldSelectAll = selectedIds.size() < selectableCount;
		selectedIds.clear();

		if (shouldSelectAll) {
			for (MSCell cell : allCells) {
				if (cell.cellType == MultiSelectUserAdapter$MSCellType.USER_DATA) {
					selectedIds.add(useFacebookIds? cell.user.getFbId() : cell.user.getUserId());
				}
			}
		}

		this.notifyDataSetChanged();
	}

	public void toggleUserSelection(String id) {
		// Set.remove returns false when the id was absent, and the id is then added, so each call
		// flips that id.
		if (!selectedIds.remove(id)) {
			selectedIds.add(id);
		}

		this.notifyDataSetChanged();
	}

	public ArrayList<String> getSelectedIds() {
		return new ArrayList<String>(selectedIds);
	}

	public void filterUsers(String query) {
		// An empty query counts as no filter and restores the full list without starting a task.
		applyFilter("".equals(query) ? null : query);
	}

	protected void applyFilter(String query) {
		if (query == null) {
			visibleCells = new ArrayList<MSCell>(allCells);
			notifyDataSetChanged();
		} else {
			// Filtering runs on the worker thread
			MultiSelectUserFilterTask task = new MultiSelectUserFilterTask(this, query);
			task.execute(SomethingApplication.getWorkerHandler());
		}
	}

	public void removeStaleHeaders(String query, List<MSCell> cells, Set<String> headers) {
		Set<MSCell> staleHeaders = new HashSet<MSCell>();
		for (MSCell cell : cells) {
			// A header is kept only if its title is in headers; all other cell types are never
			// removed here.
			if (cell.cellType == MultiSelectUserAdapter$MSCellType.SECTION_HEADER && !headers.contains(cell.title)) {
				staleHeaders.add(cell);
			}
		}

		// Drop the section headers that are not in the given set
		cells.removeAll(staleHeaders);
	}

	@Override
	public int getCount() {
		return visibleCells.size();
	}

	@Override
	public Object getItem(int position) {
		return getCellAt(position);
	}

	public MSCell getCellAt(int position) {
		return visibleCells.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift whenever the visible cells change.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		MSCell cell = getCellAt(position);
		// The enum ordinal is the view type, which keeps it below getViewTypeCount and lets
		// recycled views match their cell kind.
		return cell.cellType.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return MultiSelectUserAdapter$MSCellType.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MSCell cell = getCellAt(position);
		View view = null;

		switch (cell.cellType) {
		case SELECT_ALL:
			if (convertView == null) {
				view = new SelectAllCell(context);
			} else {
				view = convertView;
			}

			SelectAllCell selectAll = (SelectAllCell) view;
			// Checked only when the selection size equals selectableCount exactly.
			selectAll.setChecked(selectedIds.size() == selectableCount);
			break;

		case SECTION_HEADER:
			if (convertView == null) {
				view = new SectionHeaderView(context);
			} else {
				view = convertView;
			}

			((SectionHeaderView) view).setSectionTitle(cell.title);
			break;

		case USER_DATA:
			if (convertView == null) {
				view = new MultiSelectUserCellView(context);
			} else {
				view = convertView;
			}

			// The lookup id comes from the same field that toggleSelectAll stores, because both
			// read the shared useFacebookIds flag.
			String userId = useFacebookIds ? cell.user.getFbId() : cell.user.getUserId();
			boolean isSelected = selectedIds.contains(userId);
			((MultiSelectUserCellView) view).bind(cell.user, isSelected, useFacebookIds);
			break;

		default:
			break;
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatches on the view's class, so taps on section headers do nothing.
		if (view instanceof MultiSelectUserCellView) {
			toggleUserSelection(((MultiSelectUserCellView) view).getUserId());
		} else if (view instanceof SelectAllCell) {
			toggleSelectAll();
		}
	}

}
