/*
 * Feed row bound to one daily item. setupForDailyItem picks the icon, title, word and countdown
 * from the item's concrete type. The tap handler repeats the same type test in gameUrl to open the
 * matching game in the current activity.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.daily.DSDailyDrawVO;
import com.meldelix.draw2.model.daily.DSDailyGuessVO;
import com.meldelix.draw2.model.daily.DSDailyItem;

/**
 * Row of today's daily draw, daily guess or queued guess, with the time left; a tap opens its
 * game.
 */
public class DailyItemCell extends FeedTextCell implements View.OnClickListener {
    protected DSDailyItem dailyItem;

    public DailyItemCell(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void setupForDailyItem(DSDailyItem item) {
        dailyItem = item;
        pictureView.setImageResource(R.drawable.ds2_icon);
        // Daily draw and daily guess get their own titles; any other item type is shown as a
        // queued guess.
        titleView.setText(text(item instanceof DSDailyDrawVO ? R.string.key_feed_daily_draw
                : item instanceof DSDailyGuessVO ? R.string.key_feed_daily_guess : R.string.key_feed_queued_guess));
        // Only a daily draw shows its word; other types show an empty action text.
        actionView.setText(item instanceof DSDailyDrawVO ? item.getWord() : "");
        // expiresIn is divided by 1000 because formatElapsedTime takes seconds; 5,400,000 becomes
        // 5400 s and shows as 1:30:00. A value of zero or less shows no time.
        showTime(item.expiresIn() > 0 ? DateUtils.formatElapsedTime(item.expiresIn() / 1000) : "");
    }

    protected String gameUrl() {
        return dailyItem instanceof DSDailyDrawVO ? GameActivity.GAME_DAILY_DRAW
                : dailyItem instanceof DSDailyGuessVO ? GameActivity.GAME_DAILY_GUESS : GameActivity.GAME_QUEUED_GUESS;
    }

    @Override
    public void onClick(View v) {
        Activity activity = SomethingApplication.getCurrentActivity();
        // Nothing opens before an item is bound, for a completed item, or when no activity is
        // current.
        if (dailyItem != null && !dailyItem.isCompleted() && activity != null) {
            GameActivity.showGame(activity, gameUrl());
        }
    }
}
