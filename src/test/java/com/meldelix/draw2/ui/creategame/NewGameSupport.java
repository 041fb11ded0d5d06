/*
 * Shared steps for the new-game tests. openCreateGame waits for EconomyController to start, taps
 * the action bar's new button, builds CreateGameActivity from the intent that tap started, and
 * checks that every choice cell shows its title and icon. assertGameOpened is called after a
 * test's final tap. It checks the next started activity and the current match in the data manager.
 */
package com.meldelix.draw2.ui.creategame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

import org.robolectric.Robolectric;

/** The new-game tests' way in (the start, then the action bar's new-game button) and their check (the game opened). */
final class NewGameSupport {

    /**
     * The private constructor means the class is only ever used through its static methods.
     */
    private NewGameSupport() {
    }

    /** Opens the create-game screen from the main screen of a returning player whose economy is up. */
    static CreateGameActivity openCreateGame(MainActivity main) {
        // The new button is tapped only after the economy reports it has started, waiting up to
        // twenty seconds. Until then the main screen may not be ready to open create-game.
        assertTrue("the economy did not start", Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));
        Draw2TestSupport.fingerTap(main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_new_button));
        Intent create = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(CreateGameActivity.class.getName(), create.getComponent().getClassName());
        CreateGameActivity activity = Robolectric.buildActivity(CreateGameActivity.class, create).setup().get();
        // The choices tell themselves apart: each reads its title and shows its icon.
        int[] cells = {R.id.create_game_username_cell, R.id.create_game_random_cell, R.id.create_game_facebook_cell,
                R.id.create_game_contact_list_cell, R.id.create_game_free_draw_cell};
        // Titles are paired with cells by index, so both arrays must keep the same order and
        // length.
        String[] titles = {"Username", "Random opponent", "Facebook", "Contacts", "Free draw"};
        for (int i = 0; i < cells.length; i++) {
            View cell = activity.findViewById(cells[i]);
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.title_text_view)).getText().toString());
            assertNotNull(titles[i] + " icon", ((ImageView) cell.findViewById(R.id.icon_image)).getDrawable());
        }
        return activity;
    }

    /** Checks that the app opened the game screen on the (current) game between the two players. */
    static void assertGameOpened(String me, String opponent) {
        Intent opened = Draw2TestSupport.nextStartedActivity(20000);
        assertNotNull("no game opened", opened);
        assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
        // Orders the two ids by String.compareTo and joins them with a hyphen. For "40000031" and
        // "40000032" the result is "40000031-40000032" whichever side is me. The comparison is
        // lexicographic, not numeric, so ids of different lengths order as text.
        String matchId = me.compareTo(opponent) < 0 ? me + "-" + opponent : opponent + "-" + me;
        assertEquals("match/" + matchId, opened.getStringExtra("url"));
        // Besides the intent's url extra, the match list model must have switched its current
        // match to the same id.
        assertEquals(matchId, SomethingApplication.getDataManager().getMatchListModel().getCurrentMatch().getMatchId());
    }
}
