package com.meldelix.draw2.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.sdk.msc.MscTestSupport;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first start: the launcher's tour, login through MSC's sign-in screen, then the turns tutorial. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void firstRunGoesFromTheTourThroughLoginToTheTurnsTutorial() throws Exception {
        MscTestSupport.seedAccount("40000001", "ann", "ann@example.com", "secret1");
        WhatsNewActivity tour = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        Draw2TestSupport.click(tour, R.id.play_button);

        Intent login = Draw2TestSupport.nextStartedActivity(20000);
        assertEquals(ZAuthAccountActivity.class.getName(), login.getComponent().getClassName());
        ZAuthAccountActivity zauth = Robolectric.buildActivity(ZAuthAccountActivity.class, login).setup().get();
        Draw2TestSupport.click(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_picker_button_email);
        Draw2TestSupport.type(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_account_text_email, "ann@example.com");
        Draw2TestSupport.click(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_enter_email_button_connect);
        Draw2TestSupport.type(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_account_text_pwd, "secret1");
        Draw2TestSupport.click(zauth, com.meldelix.sdk.wfn.manager.R.id.zauth_login_button_login);

        Intent next = Draw2TestSupport.nextStartedActivity(30000);
        assertNotNull("nothing started after the sign-in", next);
        assertEquals(TurnsTutorialActivity.class.getName(), next.getComponent().getClassName());
        // The user service knows the player now, and the app is signed in as that user.
        assertNotNull(StandInServer.get("users/40000001"));
        assertTrue(AppCredentials.SHARED_INSTANCE.isLoggedIn());
        assertEquals("40000001", AppCredentials.SHARED_INSTANCE.getUserId());
        TurnsTutorialActivity tutorial = Robolectric.buildActivity(TurnsTutorialActivity.class, next).setup().get();
        assertFalse(tutorial.isFinishing());
        assertNotNull(tutorial.findViewById(R.id.turn_list_view));
    }
}
