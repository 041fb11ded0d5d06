/*
 * Decides whether a player id may be an opponent or an invite recipient, using the cached user,
 * the match list, chat history, privacy flags and follows. Both checks treat an uncached user as
 * ineligible and a local-only match as blocking. They disagree on RANDOM: it is never an opponent
 * yet always a recipient.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.SMChatManager;

public class MatchEligibilityChecker {

	private static final String TAG = MatchEligibilityChecker.class.getSimpleName();

	/**
	 * A cached player with no match, or with a match that is not local-only, is an eligible
	 * opponent.
	 */
	public boolean isEligibleOpponent(String playerId) {
		boolean opponent = true;
		if (playerId.equalsIgnoreCase("RANDOM")) {
			opponent = false;
		} else {
			SMUserCacheModel uM = SomethingApplication.getDataManager().getUserCacheModel();
			SMUserVO user = uM.getCachedUser(playerId);
			if (user == null) {
				opponent = false;
			} else {
				SMMatchListModel mLM = SomethingApplication.getDataManager().getMatchListModel();
				if (mLM.haveMatchWithPlayer(playerId)) {
					SMMatchVO match = mLM.getMatchWithPlayer(playerId);
					if (match != null) {
						if (match.isLocalOnly()) {
							opponent = false;
						}
					}
				}
			}
		}

		return opponent;
	}

	public boolean isEligibleRecipient(String playerId, boolean allowUsernames) {
		if (playerId == null || playerId.isEmpty()) {
			return false;
		}

		if (playerId.equalsIgnoreCase("RANDOM")) {
			return true;
		}

		SMUserCacheModel uM = SomethingApplication.getDataManager().getUserCacheModel();
		SMUserVO user = uM.getCachedUser(playerId);
		if (user == null) {
			return false;
		}

		SMMatchListModel mLM = SomethingApplication.getDataManager().getMatchListModel();
		String username = user.getUsername();
		boolean eligable = true;
		//this user is already playing/is playing us
		SMMatchVO match = mLM.getMatchWithPlayer(playerId);
		if (match != null) {
			if (match.isLocalOnly()) {
				eligable = false;
			}

		} else {
			//if we've already chatted with the user, we can recreate the match
			SMChatManager instance = SMChatManager.getInstance();
			// An existing chat keeps the player eligible. Otherwise at least one channel must be
			// open: username invites with a non-empty username and allowUsernames set, facebook
			// invites with a non-zero fbStatus, or following invites for a player the current user
			// follows. For example, a player allowing only facebook invites with fbStatus 1
			// passes.
			if (instance.allCachedUsersChattingWith().contains(playerId)) {

			} else {
				//is the other player taking username invites && we have their username?
				if ((!user.getPrivacy("username") || username == null || username.isEmpty() || !allowUsernames)
						//are they taking facebook invites && they have a facebook association?
						&& (!user.getPrivacy("facebook") || user.getFbStatus() == 0)
						//are they taking following invites && we are following them
						&& (!user.getPrivacy("following") || !SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId()).containsItemByKey(playerId))) {
					eligable = false;
				}
			}
		}
		return eligable;
	}
}
