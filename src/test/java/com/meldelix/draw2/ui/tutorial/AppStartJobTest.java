/*
 * Walks a new player's first start in one test under Robolectric, from the launcher's tour through
 * sign-in, the turns tutorial and the main screen. Each screen is built from the intent the
 * previous screen started, taken with Draw2TestSupport.nextStartedActivity, so the steps follow
 * the app's own order of screens. The sign-in runs against an account seeded on the server, which
 * is started once for the class, and afterwards the test checks both the server's user record and
 * AppCredentials. The later checks wait on layout, dialogs and texts, so the main screen, the art
 * notice and the terms dialog are shown usable and not merely started.
 */
package com.meldelix.draw2.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.MatchListCell;
import com.meldelix.draw2.OpenGameJobTest;
import com.meldelix.draw2.TosUpdateDialog;
import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.artInfo.ArtWithFriendsInfoActivity;
import com.meldelix.sdk.msc.MscTestSupport;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The first start: the launcher's tour, login through MSC's sign-in screen, the turns tutorial, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobTest {

    @BeforeClass
    public static void server() {
        // Started once for the class, before any account is seeded.
        StandInServer.ensureStarted();
    }

    @Test
    public void firstRunGoesFromTheTourThroughLoginAndTheTurnsTutorialToTheMainScreen() throws Exception {
        // Seeds the account the form signs into; "secret1" is its password, so the later "secret2"
        // is wrong.
        MscTestSupport.seedAccount("40000001", "ann", "ann@example.com", "secret1");
        WhatsNewActivity tour = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        // The tour's play button must lead to the sign-in screen, which the next step takes from
        // the started intent.
        Draw2TestSupport.click(tour, R.id.play_button);

        Intent login = Draw2TestSupport.nextStartedActivity(20000);
        assertEquals(ZAuthAccountActivity.class.getName(), login.getComponent().getClassName());
        ZAuthAccountActivity zauth = Robolectric.buildActivity(ZAuthAccountActivity.class, login).setup().get();
        // Choosing email, typing the address and connecting brings up the password form used next.
        Draw2TestSupport.click(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_picker_button_email);
        Draw2TestSupport.type(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_account_text_email, "ann@example.com");
        Draw2TestSupport.click(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_enter_email_button_connect);
        // A wrong password is refused on the form; the right one then signs in.
        Draw2TestSupport.type(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_account_text_pwd, "secret2");
        Draw2TestSupport.click(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_login_button_login);
        View error = zauth.findViewById(com.meldelix.sdk.wfn.manager.R.id.zauth_login_label_error);
        // Waits for the error label and for the login button to be enabled again, so the second
        // attempt is not clicked on a disabled button; the message is shown only if the wait
        // fails.
        assertTrue("the wrong password shows no error", Draw2TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE
                && zauth.findViewById(com.meldelix.sdk.wfn.manager.R.id.zauth_login_button_login).isEnabled(), 20000));
        Draw2TestSupport.type(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_account_text_pwd, "secret1");
        Draw2TestSupport.click(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_login_button_login);

        Intent next = Draw2TestSupport.nextStartedActivity(30000);
        assertNotNull("nothing started after the sign-in", next);
        // After a first sign-in the turns tutorial, not the main screen, comes next.
        assertEquals(TurnsTutorialActivity.class.getName(), next.getComponent().getClassName());
        // The user service knows the player now, and the app is signed in as that user.
        assertNotNull(StandInServer.get("users/40000001"));
        assertTrue(AppCredentials.SHARED_INSTANCE.isLoggedIn());
        assertEquals("40000001", AppCredentials.SHARED_INSTANCE.getUserId());
        TurnsTutorialActivity tutorial = Robolectric.buildActivity(TurnsTutorialActivity.class, next).setup().get();
        assertFalse(tutorial.isFinishing());
        ListView turns = (ListView) tutorial.findViewById(R.id.turn_list_view);
        // The tutorial's flow must be active and the sample turn must be the row at position 1
        // before it can be tapped.
        assertTrue("the tutorial shows no sample turn", Draw2TestSupport.waitFor(() -> tutorial.flowActive
                && turns.getChildCount() > 1 && turns.getChildAt(1) instanceof MatchListCell, 20000));

        // A finger on the sample turn (above the tutorial's overlay) opens the game, which ends the tutorial; the game's
        // first move leads to the main screen.
        MatchListCell sample = (MatchListCell) turns.getChildAt(1);
        // The sample turn's title is checked before the tap so the tap is known to hit the sample.
        assertEquals("Sam", ((TextView) sample.findViewById(R.id.title_text)).getText().toString());
        Draw2TestSupport.fingerTap(sample);
        Intent game = Draw2TestSupport.nextStartedActivity(20000);
        assertNotNull("the tap on the sample turn opened nothing", game);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // Opening the game must finish the tutorial at once, without waiting.
        assertTrue(tutorial.isFinishing());
        // The current match's id is read from the data manager so the engine call below is made
        // for the match the tap opened.
        String matchId = SomethingApplication.getDataManager().getMatchListModel().getCurrentMatch().getMatchId();
        // Plays the game engine's submit-and-share call for that match with the given move data;
        // this first move is what must lead to the main screen.
        OpenGameJobTest.engineCalls(Draw2TestSupport.openGame(game), "returnToSubmitAndShareMove", matchId, new byte[] {7, 7, 7},
                null, "{\"type\":\"draw\"}", "{\"word\":\"cat\"}", "{}", true);
        Intent main = Draw2TestSupport.nextStartedActivity(20000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The main screen shows the turns tutorial's overlay over the games list, its dimmed background's margin (the
        // tabs' height less 4 px) set once, and the layout settles (setup() lays it out until then; a listener that kept setting the margin
        // would never let it).
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity screen = mainScreen.get();
        View overlay = MainActivity.getTutorialView(screen).findViewById(R.id.alpha_black_bg);
        View tabs = MainActivity.getMainTabIndicator(screen);
        assertTrue("no tutorial overlay", overlay.isShown());
        View pager = screen.findViewById(R.id.pager);
        // The overlay's top equals the tabs' height less 4 px only once the margin is set, and a
        // layout that is no longer requested shows the margin is not being set again.
        assertTrue("the overlay has no margin, or the screen keeps laying out", Draw2TestSupport.waitFor(() -> tabs.getHeight() > 0
                && overlay.getTop() == tabs.getHeight() - 4 && pager.getHeight() > 0
                && !screen.getWindow().getDecorView().isLayoutRequested(), 5000));

        // A new player's first main screen opens the art notice over it; back from it, the terms dialog shows over the
        // main screen, whose tabs read their titles. Each has its text.
        Intent notice = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(ArtWithFriendsInfoActivity.class.getName(), notice.getComponent().getClassName());
        // The main screen is paused while the notice covers it and resumed after the notice
        // finishes, which is when the terms dialog must show.
        mainScreen.pause();
        ArtWithFriendsInfoActivity info = Robolectric.buildActivity(ArtWithFriendsInfoActivity.class, notice).setup().get();
        info.finish();
        mainScreen.resume();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue("no terms dialog", terms instanceof TosUpdateDialog && terms.isShowing());
        // The tab indicator's first child holds the four tab cells read below.
        ViewGroup tabCells = (ViewGroup) ((ViewGroup) tabs).getChildAt(0);
        List<String> texts = new ArrayList<String>();
        for (View text : new View[] {info.findViewById(R.id.rebranding_info), terms.findViewById(R.id.tos_update_dialog_title),
                terms.findViewById(R.id.tos_update_dialog_description), terms.findViewById(R.id.tos_update_dialog_button),
                tabCells.getChildAt(0).findViewById(R.id.main_tab_text), tabCells.getChildAt(1).findViewById(R.id.main_tab_text),
                tabCells.getChildAt(2).findViewById(R.id.main_tab_text), tabCells.getChildAt(3).findViewById(R.id.main_tab_text)}) {
            texts.add(((TextView) text).getText().toString());
        }
        // An empty string means one of the eight texts, from the notice, the dialog or a tab, was
        // never filled.
        assertFalse("a blank text: " + texts, texts.contains(""));
        // The terms' links take a finger (the privacy link reads its URL by the cell's tag), and Accept closes it.
        View privacy = terms.findViewById(R.id.tos_private_policy);
        // The tap needs the link laid out, so it waits for a height; the wait's result is not
        // asserted.
        Draw2TestSupport.waitFor(() -> privacy.getHeight() > 0, 5000);
        Draw2TestSupport.fingerTap(privacy);
        Draw2TestSupport.fingerTap(terms.findViewById(R.id.tos_update_dialog_button));
        // The Accept tap must close the dialog by itself, with no wait.
        assertFalse("the terms dialog stays after Accept", terms.isShowing());
    }
}
