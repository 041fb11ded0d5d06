/*
 * Match list adapter limited to the user's own turns. The rows are a your-turn header followed by
 * one row per my-turn match; the other lists, the daily item and the guess challenge are ignored.
 * Every MatchListCell it returns has resigning disabled, so a long-press never shows the resign
 * button.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.daily.DSDailyItem;
import com.meldelix.draw2.model.guess.DSGuessChallengeItemVO;
import com.meldelix.draw2.model.match.SMMatchVO;

import java.util.Iterator;
import java.util.List;

public class TurnsAdapter extends MatchListAdapter {

	public TurnsAdapter(Context context, List<SMMatchVO> matches) {
		super(context);

		rebuildItems(matches, null, null, null);
	}

	@Override
	public void rebuildItems(List<SMMatchVO> myTurns, List<SMMatchVO> theirTurns, DSDailyItem dailyItem, DSGuessChallengeItemVO guessChallenge) {

		// rows is cleared first, so a rebuild replaces the rows instead of appending. A null list
		// leaves only the header.
		rows.clear();

		String text = LanguageManager.getInstance().getStringById(R.string.package_matchlist,  R.string.key_matchlist_your_turn);
		rows.add(new MatchListItem(this, text, 0, 0));

		if(myTurns != null) {
			Iterator<SMMatchVO> iterator = myTurns.iterator();

			while(iterator.hasNext()) {
				SMMatchVO vo = iterator.next();
				rows.add(new MatchListItem(this, vo, 1, 0));
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		if(view instanceof MatchListCell) {

			MatchListCell cell = (MatchListCell)view;
			cell.setResigningEnabled(false);
		}
		return view;
	}
}
