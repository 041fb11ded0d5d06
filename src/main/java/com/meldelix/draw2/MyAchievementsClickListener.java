/*
 * Logs a my_achievements click, then starts QuestListActivity from the owner fragment's activity
 * to show the quest list.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.quests.QuestListActivity;

class MyAchievementsClickListener implements View.OnClickListener {

    final ProfileFragment2 owner;

    MyAchievementsClickListener(ProfileFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.getInstance().logFlowSimple("my_achievements", "", "clicked", "");
        final Intent intent = new Intent();
        intent.setClass(owner.getSherlockActivity(), QuestListActivity.class);
        owner.startActivity(intent);
    }
}
