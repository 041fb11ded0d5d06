/*
 * Guess challenge row built on FeedTextCell. Setup fills in a fixed icon, a localized title, the
 * item's display word and, when awaiting rank, a status line. A tap logs a click flow and opens
 * the guess challenge game.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.guess.DSGuessChallengeItemVO;

/**
 * Row of the guess challenge: waiting for the first ranking (free user) or available to play; a tap
 * opens the challenge.
 */
public class GameListCell extends FeedTextCell implements View.OnClickListener {
    /**
     * Fixed at construction. Setup shows the awaiting-rank line only when this is true and passes
     * "" otherwise, so showTime hides the line.
     */
    final boolean awaitingRank;
    private DSGuessChallengeItemVO challengeItem;
    private String source;

    public GameListCell(Context context, boolean awaitingRank) {
        super(context);
        this.awaitingRank = awaitingRank;
        setOnClickListener(this);
    }

    public void setupForChallengeItem(DSGuessChallengeItemVO item, String source) {
        this.challengeItem = item;
        this.source = source;
        pictureView.setImageResource(R.drawable.ds2_icon);
        titleView.setText(text(R.string.key_feed_guess_challenge));
        actionView.setText(item == null ? "" : item.getDisplayWord());
        showTime(awaitingRank ? text(R.string.key_feed_awaiting_rank) : "");
    }

    @Override
    public void onClick(View v) {
        // With no current activity, the tap neither logs nor opens anything.
        Activity activity = SomethingApplication.getCurrentActivity();
        if (activity != null) {
            AnalyticsTracker.getInstance().logFlowSimple("guess_challenge", source, "clicked", "");
            GameActivity.showGame(activity, GameActivity.GAME_GUESS_CHALLENGE);
        }
    }
}
