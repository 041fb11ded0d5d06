/*
 * Hosts the quest list screen from the quest_list_activity layout, titled with the account
 * package's rewards string.
 */
package com.meldelix.draw2.ui.quests;

import android.os.Bundle;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.googleplay.free.R;

public class QuestListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quest_list_activity);
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_rewards);
    }
}
