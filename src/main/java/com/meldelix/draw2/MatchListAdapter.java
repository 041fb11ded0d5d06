/*
 * Builds the ordered rows of the game's match list and turns each row into a view for a ListView.
 * rebuildItems flattens the optional challenge item, the your-turn header and matches, the
 * optional daily item, the start-game cell and the their-turn section into MatchListItem rows
 * stored in rows. getCount, getItemViewType and getView then read those rows by position, and each
 * row's type picks which view class is reused or created. rebuildItems and replaceSuggestedMatch
 * change rows without calling notifyDataSetChanged, so the caller decides when the list redraws.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.daily.DSDailyItem;
import com.meldelix.draw2.model.guess.DSGuessChallengeItemVO;
import com.meldelix.draw2.model.match.SMMatchVO;

import java.util.ArrayList;
import java.util.List;

public class MatchListAdapter extends BaseAdapter {
	public MatchListAdapter(Context c) {
		context = c;
		rows = new ArrayList();
	}

	/**
	 * Example: with a challenge item, two your-turn matches, a daily item and one their-turn
	 * match, the rows are challenge, your-turn header, match, match, daily, start-game, their-turn
	 * header, match, eight in all. The your-turn header is added even when yourRoundMatches is
	 * null or empty, but the their-turn header only appears when that list has at least one match.
	 */
	public void rebuildItems(List<SMMatchVO> yourRoundMatches,
			List<SMMatchVO> theirRoundMatches, DSDailyItem dailyItem,
			DSGuessChallengeItemVO gameItem) {
		// Clearing first makes a rebuild replace the old rows instead of appending to them.
		rows.clear();

		List items = new ArrayList();

		if (gameItem != null) {
			// A first-time user gets the free-user game row type and everyone else the paying-user
			// type, which changes how GameListCell is built.
			boolean isNewUser = SomethingApplication.getDataManager()
					.getGuessChallengeModel().isUserFirstInteraction();
			items.add(new MatchListItem(this, gameItem, isNewUser));
		}

		String s = LanguageManager.getInstance().getStringById(R.string.package_matchlist,
				R.string.key_matchlist_your_turn);
		items.add(new MatchListItem(this, s,
				MatchListItem.TYPE_SECTION_HEADER,
				MatchListItem.SECTION_YOUR_TURN));
		if (yourRoundMatches != null) {
			for (SMMatchVO match : yourRoundMatches) {
				items.add(new MatchListItem(this, match,
						MatchListItem.TYPE_MATCH_CELL,
						MatchListItem.SECTION_YOUR_TURN));
			}
		}

		if (dailyItem != null) {
			items.add(new MatchListItem(this, dailyItem));
		}

		s = LanguageManager.getInstance().getStringById(R.string.package_matchlist,
				R.string.key_matchlist_start_new_game);
		// Section 0 here is never read, because getView ignores section for start-game rows.
		items.add(new MatchListItem(this, s,
				MatchListItem.TYPE_START_GAME_CELL, 0));

		if (theirRoundMatches != null && theirRoundMatches.size() > 0) {
			s = LanguageManager.getInstance().getStringById(R.string.package_matchlist,
					R.string.key_matchlist_their_turn);
			items.add(new MatchListItem(this, s,
					MatchListItem.TYPE_SECTION_HEADER,
					MatchListItem.SECTION_THEIR_TURN));
			if (theirRoundMatches != null) {
				for (SMMatchVO match : theirRoundMatches) {
					items.add(new MatchListItem(this, match,
							MatchListItem.TYPE_MATCH_CELL,
							MatchListItem.SECTION_THEIR_TURN));
				}
			}
		}
		rows.addAll(items);
	}

	/**
	 * Scans rows in list order and swaps in the given match on the first row whose match reports
	 * isSuggested, keeping that row's type and section. Returns false for a null match or when no
	 * row holds a suggested match.
	 */
	public boolean replaceSuggestedMatch(SMMatchVO match) {
		boolean replaced = false;
		if (match != null) {

			// replace the first suggested match in the list with the given one
			for (int i = 0; i < rows.size(); i++) {
				MatchListItem item = rows.get(i);
				if (item.match != null && item.match.isSuggested()) {
					item.match = match;
					return true;
				}
			}
		}
		return replaced;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	public MatchListItem getRow(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever rebuildItems reorders the rows.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getRow(position).type;
	}

	@Override
	public int getViewTypeCount() {
		// Six view types match the TYPE constants 0 to 5 in MatchListItem, since getItemViewType
		// returns row.type directly.
		return 6;
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		View v = null;
		MatchListItem row = getRow(position);
		if (row.type == MatchListItem.TYPE_MATCH_CELL) {
			// A recycled view is reused only when it is already the class this row type needs;
			// otherwise a fresh cell is built.
			if (recycledView != null && recycledView instanceof MatchListCell) {
				v = recycledView;
			} else {
				v = new MatchListCell(context);
			}
			((MatchListCell) v).setupForMatch(row.match);
		} else if (row.type == MatchListItem.TYPE_SECTION_HEADER) {
			if (recycledView != null
					&& recycledView instanceof MatchListSectionHeaderView) {
				v = recycledView;
			} else {
				v = new MatchListSectionHeaderView(context);
			}
			boolean yourTurn;
			int color;
			if (row.section == MatchListItem.SECTION_YOUR_TURN) {
				yourTurn = true;
				color = R.color.text_your_turn_section_header;
			} else {
				yourTurn = false;
				color = R.color.text_their_turn_section_header;
			}
			((MatchListSectionHeaderView) v).setSectionType(yourTurn);
			((MatchListSectionHeaderView) v).setTextColor(color);
			((MatchListSectionHeaderView) v).setTitle(row.title);
		} else if (row.type == MatchListItem.TYPE_DAILY_ITEM) {
			if (recycledView != null && recycledView instanceof DailyItemCell) {
				v = recycledView;
			} else {
				v = new DailyItemCell(context);
			}
			((DailyItemCell) v).setupForDailyItem(row.dailyItem);
		} else if (row.type == MatchListItem.TYPE_GAME_ITEM_FREE_USER) {
			// ListView recycles views per view type, so a GameListCell handed back here was built
			// for the same free-user flag.
			if (recycledView != null && recycledView instanceof GameListCell) {
				v = recycledView;
			} else {
				v = new GameListCell(context, true);
			}
			((GameListCell) v).setupForChallengeItem(row.challengeItem,
					"gameslist");
		} else if (row.type == MatchListItem.TYPE_GAME_ITEM_PAYING_USER) {
			if (recycledView != null && recycledView instanceof GameListCell) {
				v = recycledView;
			} else {
				v = new GameListCell(context, false);
			}
			((GameListCell) v).setupForChallengeItem(row.challengeItem,
					"gameslist");
		} else { // MatchListItem.TYPE_START_GAME_CELL
			// Start-game cells have no own class, so a recycled view is recognised by containing
			// the start game container.
			if (recycledView != null
					&& recycledView
							.findViewById(R.id.start_game_cell_container) != null) {
				v = recycledView;
			} else {
				v = LayoutInflater.from(SomethingApplication.getAppContext())
						.inflate(R.layout.start_game_cell, null);
				// The click listener is attached only when the view is inflated; a recycled
				// start-game view keeps the one it already has.
				v.setOnClickListener(new StartGameClickListener(this));
			}
		}
		return v;
	}

	protected final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Used to build every cell and by StartGameClickListener to launch the create-game screen.
	 */
	protected final Context context;
	protected final List<MatchListItem> rows;
}
