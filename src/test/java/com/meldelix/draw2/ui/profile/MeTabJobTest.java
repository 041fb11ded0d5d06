/*
 * Checks the Me tab: each main tab's icon and title have size, and the header shows the user's
 * name, picture and following count. The edit cell shows the display name. Logging out, after a
 * confirm dialog, signs the user out, starts WhatsNewActivity and closes the main screen. Then a
 * second sign-in in the same process must reach the main screen and update
 * AppCredentials.SHARED_INSTANCE.
 */
package com.meldelix.draw2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.standin.StandInServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Me tab: the user's own header and cells; its logout signs the user out and goes back to the start. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void meTabShowsTheUserAndLogoutReturnsToTheStart() throws Exception {
        // A user id in the range 48000000 to 48999999.
        String me = String.valueOf(48000000 + System.nanoTime() % 1000000);
        String bob = "bob" + me;
        Draw2TestSupport.seedUser(bob, "bob");
        // Following just bob makes the header's following count read "1".
        StandInServer.put("follow/" + me, new JSONArray().put(bob));
        MainActivity main = Draw2TestSupport.startMain(me, "ann" + me);

        // Each main tab shows its icon, a picture with size, and its title.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ImageView icon = (ImageView) tabs.getChildAt(i).findViewById(R.id.main_tab_icon);
            View title = tabs.getChildAt(i).findViewById(R.id.main_tab_text);
            // A missing drawable or a zero width or height fails with the tab's index in the
            // message.
            assertTrue("tab " + i + " icon or title", icon.getDrawable() != null && icon.getWidth() > 0 && icon.getHeight() > 0 && title.getWidth() > 0);
        }
        Draw2TestSupport.openTab(main, 3);
        ImageView picture = (ImageView) main.findViewById(R.id.me_profile_header).findViewById(R.id.profile_picture);
        assertTrue("the profile picture has no size", picture.getWidth() > 0 && picture.getHeight() > 0 && picture.getDrawable() != null);
        TextView name = (TextView) main.findViewById(R.id.me_profile_header).findViewById(R.id.profile_name);
        assertTrue(Draw2TestSupport.waitFor(() -> name.getText().toString().contains("ann" + me), 15000));
        TextView following = (TextView) main.findViewById(R.id.me_profile_header).findViewById(R.id.following_profile_header_count);
        // The count comes from the seeded follow, so the test waits for it to load.
        assertTrue(Draw2TestSupport.waitFor(() -> "1".equals(following.getText().toString()), 15000));
        TextView editDetails = (TextView) main.findViewById(R.id.me_edit_profile).findViewById(R.id.settings_cell_details);
        assertEquals("ann" + me, editDetails.getText().toString());

        // The last cell, Log out, is reached by scrolling the tab.
        View logout = main.findViewById(R.id.me_profile_logout);
        // The rectangle is in the cell's own coordinates, and the true flag asks for an immediate
        // scroll so the cell is on screen before the finger tap.
        logout.requestRectangleOnScreen(new Rect(0, 0, logout.getWidth(), logout.getHeight()), true);
        Draw2TestSupport.fingerTap(logout);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(confirm);
        // The positive button confirms the logout.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent start = Draw2TestSupport.nextStartedActivity(15000);
        assertNotNull(start);
        assertEquals(WhatsNewActivity.class.getName(), start.getComponent().getClassName());
        // The shared credentials must be signed out by the time the start screen launches.
        assertFalse(AppCredentials.SHARED_INSTANCE.isLoggedIn());
        assertTrue(Draw2TestSupport.waitFor(() -> main.isFinishing(), 5000));

        // Someone signs in again after the logout, in the same process: the sign-in reaches the main screen.
        String next = String.valueOf(Long.parseLong(me) + 1);
        assertNotNull(Draw2TestSupport.startMain(next, "cid" + next));
        // The shared credentials now hold the new id, so the logout left nothing that blocks a new
        // sign-in.
        assertEquals(next, AppCredentials.SHARED_INSTANCE.getUserId());
    }
}
