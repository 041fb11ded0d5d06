/*
 * Handles a tap on a match row by the match's state. A resigned match confirms the resignation. A
 * match where it is the user's turn logs analytics, posts a one-step totalMatchesOpened property
 * update on the event bus, then opens or creates the game. Any other match opens the opponent's
 * profile.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchListModel$CreateGameType;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.ui.profile.ProfileActivity;

class MatchClickListener implements View.OnClickListener {
    final MatchListCell cell;
    final SMMatchVO match;

    MatchClickListener(MatchListCell cell, SMMatchVO match) {
        this.cell = cell;
        this.match = match;
    }

    @Override
    public void onClick(View v) {
        if (match.isResigned()) {
            match.confirmResign();
        } else if (match.isMyTurn()) {

            // The streak goes as a string, and the first opponent id goes as the last argument.
            AnalyticsTracker.getInstance().logFlowSimple("play", "clicked",
                    String.valueOf(match.getCurrentStreak()),
                    match.firstOpponentOf());
            AnalyticsTracker.getInstance().recordEventStart(
                    "loading_game");

            SMUserPropertyVO propertyToUpdate = SMUserPropertyVO
                    .propertyWithKey(
                            "totalMatchesOpened",
                            1);
            UserPropertyUpdateEvent newEvent = new UserPropertyUpdateEvent(
                    this, propertyToUpdate);
            SomethingApplication.getEventBus().post(newEvent);

            SMMatchListModel matchList = SomethingApplication.getDataManager().getMatchListModel();
            // A suggested match has no game yet. A random suggestion creates a random match;
            // otherwise a new game with the suggested opponent is created with type FACEBOOK. An
            // existing match is shown as it is.
            if (match.isSuggested()) {
                if (match.isRandom()) {
                    // The cell's context is cast to Activity, so the cell must sit in an Activity.
                    matchList.createAndShowRandomMatch(
                            (Activity) cell.getContext(), true, null);
                } else {
                    String opponentId = match.firstOpponentOf();
                    matchList.createAndShowNewMatch(
                            (Activity) cell.getContext(), opponentId,
                            SMMatchListModel$CreateGameType.FACEBOOK, null);
                }
            } else {
                matchList.showMatch((Activity) cell.getContext(), match, null);
            }
        } else {
            // cell.opponentId was set by the cell's bindMatch for this same match.
            ProfileActivity.openProfile(cell.getContext(), cell.opponentId);
        }
    }
}
