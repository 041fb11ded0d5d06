/*
 * Follows the migration offer from start to finish. After startMain, the setup's values map gets
 * migration.testNumber set to 2, and startInitialScreen must then open MigrationActivity; skipping
 * it returns to MainActivity with the prestitial flag. The debug menu opens the success reward
 * screen, whose graphic, title and button are checked. The button must store migration_finished as
 * true, the screen must close after 3 s of main-looper time, and a second startInitialScreen must
 * go straight to MainActivity.
 */
package com.meldelix.draw2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.standin.StandInServer;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The migration offer shown after login while a migration test runs, and the reward that ends it. */
@RunWith(RobolectricTestRunner.class)
public class MigrationJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void offerAfterLoginThenRewardEndsTheMigration() throws Exception {
        Draw2TestSupport.startMain(ScreenJobSupport.newUserId(), "mover");
        // An experiment's variant turns the migration test on (as DependencyManager.applyVariantsToValues does).
        DependencyManager.getInstance().getSetup().getFlattenedValuesMap();
        // The value is stored as the string "2".
        DependencyManager.getInstance().getSetup().replaceValueInValuesMap("migration.testNumber", "2");

        // The signed-in app shows its first screen again (as after a tutorial or a new login).
        SomethingApplication.getInstance().startInitialScreen();
        Intent offer = ScreenJobSupport.started(MigrationActivity.class);
        assertEquals(MigrationActivity.class.getName(), offer.getComponent().getClassName());
        MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class, offer).setup().get();
        Draw2TestSupport.fingerTap(migration.findViewById(R.id.skip_button));
        // getBooleanExtra defaults to false, so a start without the prestitial extra fails the
        // check.
        assertTrue(ScreenJobSupport.started(MainActivity.class).getBooleanExtra("something.show.prestitial", false));

        DebugMenuActivity menu = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();
        // The entry is clicked by the enum ordinal, so the list's order must follow Action's
        // declaration order.
        shadowOf(menu.getListView()).performItemClick(DebugMenuActivity.Action.OpenSuccessMigrationReward.ordinal());
        Intent rewardIntent = ScreenJobSupport.started(MigrationRewardActivity.class);
        MigrationRewardActivity reward = Robolectric.buildActivity(MigrationRewardActivity.class, rewardIntent).setup().get();
        assertEquals(View.VISIBLE, reward.findViewById(R.id.migration_graphic_granted).getVisibility());
        assertEquals(View.GONE, reward.findViewById(R.id.migration_graphic_already_claimed).getVisibility());
        assertEquals(reward.getString(R.string.key_loginintro_loyalty_gift_redeemed),
                ((SMTextView) reward.findViewById(R.id.migration_reusable_title)).getText().toString());
        reward.findViewById(R.id.migration_reusable_button).performClick();
        // The finished flag is stored as the string "true", not as a boolean.
        assertEquals("true", SomethingApplication.getDstSetting("migration_finished"));
        // The reward screen closes itself 3 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(reward.isFinishing());

        // Once finished, the next start goes to the main screen without the offer.
        shadowOf(SomethingApplication.getInstance()).clearNextStartedActivities();
        SomethingApplication.getInstance().startInitialScreen();
        assertEquals(MainActivity.class.getName(), shadowOf(SomethingApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }
}
