/*
 * One row of the match list, where type says which payload field is filled (title, match,
 * dailyItem or challengeItem) and section places header and match rows under your turn or their
 * turn. Each constructor sets only the fields its row kind needs, so the others stay null or 0.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.daily.DSDailyItem;
import com.meldelix.draw2.model.guess.DSGuessChallengeItemVO;
import com.meldelix.draw2.model.match.SMMatchVO;

public class MatchListItem {

	final MatchListAdapter owner;

	public MatchListItem(final MatchListAdapter owner, DSGuessChallengeItemVO challengeItem, boolean isNewUser)
	{
		this.owner = owner;
		this.challengeItem = challengeItem;
		this.type = isNewUser ? TYPE_GAME_ITEM_FREE_USER : TYPE_GAME_ITEM_PAYING_USER;
	}

	public MatchListItem(final MatchListAdapter owner, SMMatchVO m, int t, int section){
		this.owner = owner;
		type = t;
		match = m;
		this.section = section;
	}

	public MatchListItem(final MatchListAdapter owner, String title, int t, int section){
		this.owner = owner;
		type = t;
		this.title = title;
		this.section = section;
	}

	public MatchListItem(final MatchListAdapter owner, DSDailyItem dailyItem){
		this.owner = owner;
		this.dailyItem = dailyItem;
		type = TYPE_DAILY_ITEM;
	}

	/**
	 * These codes double as the adapter's view types, so they must stay within 0 to 5 to fit its
	 * view type count of six.
	 */
	public static final int TYPE_MATCH_CELL = 1;
	public static final int TYPE_START_GAME_CELL = 2;
	public static final int TYPE_SECTION_HEADER = 0;
	public static final int TYPE_DAILY_ITEM = 3;
	public static final int TYPE_GAME_ITEM_FREE_USER = 4;
	public static final int TYPE_GAME_ITEM_PAYING_USER = 5;
	
	public static final int SECTION_YOUR_TURN = 0;
	public static final int SECTION_THEIR_TURN = 1;

	public int type;
	public String title;
	/**
	 * Not final, because replaceSuggestedMatch overwrites it on an existing row.
	 */
	public SMMatchVO match;
	public DSDailyItem dailyItem;
	public DSGuessChallengeItemVO challengeItem;
	public int section;
}
