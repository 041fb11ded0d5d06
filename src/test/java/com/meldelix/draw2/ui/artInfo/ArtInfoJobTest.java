/*
 * Checks that MainActivity opens ArtWithFriendsInfoActivity only while the
 * SMArtWithFriends_Accepted setting is false, and that showing the page sets it to true. The test
 * signs in through startMain, clears the flag, and rebuilds the main screen from the same intent
 * to read its next started activity. It builds the info page from that intent, then builds the
 * main screen once more to see that the page is no longer opened.
 */
package com.meldelix.draw2.ui.artInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The art-info page: the main screen shows it once, until the user has seen it. */
@RunWith(RobolectricTestRunner.class)
public class ArtInfoJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void theMainScreenShowsTheArtInfoPageUntilItWasSeen() throws Exception {
        // The user id is 800000000 plus the nano time modulo 90000000, so it falls between
        // 800000000 and 889999999 and changes from run to run.
        MainActivity main = Draw2TestSupport.startMain(String.valueOf(800000000L + System.nanoTime() % 90000000L), "artist");
        // A user who has not seen the notice opens the main screen.
        SettingsStore.getInstance().setBoolean("SMArtWithFriends_Accepted", false);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        Intent info = shadowOf(again).getNextStartedActivity();
        assertEquals(ArtWithFriendsInfoActivity.class.getName(), info.getComponent().getClassName());

        ArtWithFriendsInfoActivity page = Robolectric.buildActivity(ArtWithFriendsInfoActivity.class, info).setup().get();
        assertEquals(LanguageManager.getInstance().getLocalizedString("UpdateAlerts", "REBRAND_DS_AWF"),
                ((TextView) page.findViewById(R.id.rebranding_info)).getText().toString());
        assertTrue(SettingsStore.getInstance().getBoolean("SMArtWithFriends_Accepted", false));

        // Seen once: the main screen no longer opens it.
        MainActivity later = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        Intent next = shadowOf(later).getNextStartedActivity();
        // next may be null when the main screen starts nothing, which also counts as not opening
        // the page.
        assertFalse(next != null && ArtWithFriendsInfoActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
