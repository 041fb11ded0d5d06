/*
 * Checks that quests from a runtime setup already on the device reach the quest list opened from
 * the Me tab. The setup JSON is seeded before MainActivity starts. The test waits until the data
 * manager's quest status model holds both quests as in progress, then taps the achievements cell
 * and builds QuestListActivity from the intent it started. The list's adapter holds a section
 * title row first and then one row per quest, in any order.
 */
package com.meldelix.draw2.ui.quests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.RowTexts;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.QuestListAdapter;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quests list, from the Me tab's achievements cell: the setup's quests under "in progress". */
@RunWith(RobolectricTestRunner.class)
public class QuestListJobTest {

    /** A runtime setup with two quests: draw five words, and guess ten. */
    static final String QUEST_SETUP = "{\"values\":{\"aboutUrls\":{}},\"experiments\":{},\"dailyDraw\":[],\"dailyGuess\":[],"
            + "\"queuedGuess\":[],\"questList\":["
            + "{\"questId\":101,\"key\":\"QUEST_DRAW_1\",\"reward\":{\"soft\":5},\"imageAssetKey\":\"quest_draw.png\",\"tasks\":[{\"actionType\":10,"
            + "\"comparisonType\":2,\"property\":\"drawCount\",\"quantity\":5}]},"
            + "{\"questId\":102,\"key\":\"QUEST_GUESS_2\",\"reward\":{\"hard\":2},\"imageAssetKey\":\"quest_guess.png\",\"tasks\":[{\"actionType\":10,"
            + "\"comparisonType\":2,\"property\":\"guessCount\",\"quantity\":10}]}]}";

    @BeforeClass
    public static void server() {
        // Started once per class, before the setup is seeded or anyone signs in.
        StandInServer.ensureStarted();
    }

    @Test
    public void theSetupsQuestsAreListedInProgress() throws Exception {
        // The device has the runtime setup from an earlier patch.
        Draw2TestSupport.seedPatchedSetup(QUEST_SETUP);
        // 200000000 plus up to eight digits of nanoTime, so each run signs in as a user with no
        // earlier state.
        MainActivity main = Draw2TestSupport.startMain(String.valueOf(200000000L + System.nanoTime() % 100000000L), "quester");
        // The list is opened only after both quests are in progress, otherwise the adapter could
        // be built from an empty model.
        assertTrue("no quest statuses", Draw2TestSupport.waitFor(
                () -> SomethingApplication.getDataManager().getQuestStatusModel().getInProgressStatuses().size() == 2, 15000));

        // Tab 3 is the Me tab. Its achievements cell is waited for because the tab's views may not
        // exist right after switching.
        Draw2TestSupport.openTab(main, 3);
        assertTrue(Draw2TestSupport.waitFor(() -> main.findViewById(R.id.me_profile_my_achievements) != null, 5000));
        main.findViewById(R.id.me_profile_my_achievements).performClick();
        // Robolectric records the start instead of launching, so the activity is built from the
        // recorded intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestListActivity.class.getName(), intent.getComponent().getClassName());
        QuestListActivity quests = Robolectric.buildActivity(QuestListActivity.class, intent).setup().get();

        ListView list = (ListView) quests.findViewById(R.id.list_view);
        // The adapter is set asynchronously and is polled for until it is set.
        assertTrue(Draw2TestSupport.waitFor(() -> list.getAdapter() != null, 10000));
        QuestListAdapter adapter = (QuestListAdapter) list.getAdapter();
        // Three rows: the in-progress title at position 0 and the two quests at 1 and 2.
        assertEquals(3, adapter.getCount());
        assertEquals(LanguageManager.getInstance().getStringById(R.string.package_quest, R.string.key_quest_inprogress),
                adapter.getQuestItem(0).title);
        // The two quest rows are compared as a set of ids, so the order the adapter lists them in
        // does not matter.
        java.util.Set<Integer> listed = new java.util.HashSet<Integer>();
        listed.add(adapter.getQuestItem(1).quest.getQuestId());
        listed.add(adapter.getQuestItem(2).quest.getQuestId());
        assertEquals(new java.util.HashSet<Integer>(java.util.Arrays.asList(101, 102)), listed);
        // Each quest row is drawn as a cell.
        assertTrue(list.getAdapter().getView(1, null, list) instanceof com.meldelix.draw2.QuestListCell);
        // Its reward and its tier badge read apart (the made-up quests have no localized title).
        RowTexts.assertApart(list.getAdapter().getView(1, null, list));
    }
}
