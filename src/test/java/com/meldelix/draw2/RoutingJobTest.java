package com.meldelix.draw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.ui.follows.FollowersActivity;
import com.meldelix.draw2.ui.profile.ProfileActivity;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.standin.StandInServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deep links: a push's route, carried through the start, opens its screen from MainActivity (Route, Router). */
@RunWith(RobolectricTestRunner.class)
public class RoutingJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void aPushsProfileRouteOpensTheProfileAfterTheStart() throws Exception {
        String friend = "kim" + System.nanoTime();
        Draw2TestSupport.seedUser(friend, "kim");
        Map<String, String> pushData = new HashMap<String, String>();
        pushData.put("u1", "p");
        pushData.put("u2", friend);
        // The intent a push's notification opens (PushMessageHandler).
        Intent launch = new Intent(SomethingApplication.getInstance(), WhatsNewActivity.class).putExtra("route", Route.buildUrl(pushData));

        MainActivity main = Draw2TestSupport.startMain("40000011", "lou", launch);
        assertEquals("app://p/" + friend, main.getIntent().getStringExtra("route"));
        Intent profile = Draw2TestSupport.nextStartedActivity(20000);
        assertNotNull(profile);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(friend, profile.getStringExtra(ProfileActivity.EXTRA_IDENTIFIER));
    }

    @Test
    public void aFollowersRouteOpensTheUsersFollowers() throws Exception {
        String friend = "kim" + System.nanoTime();
        Draw2TestSupport.seedUser(friend, "kim");
        Intent launch = new Intent(SomethingApplication.getInstance(), WhatsNewActivity.class).putExtra("route", "app://followers/" + friend);

        Draw2TestSupport.startMain("40000012", "lou", launch);
        Intent followers = Draw2TestSupport.nextStartedActivity(20000);
        assertNotNull(followers);
        assertEquals(FollowersActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals(friend, followers.getStringExtra("userId"));
    }

    @Test
    public void tabRoutesOpenTheTabsTheirNamesSay() {
        MainPagerAdapter tabs = new MainPagerAdapter(null);
        assertEquals(TurnsFragment.class, tabs.getItem(Router.getInstance().getIntValue("app://matchlist")).getClass());
        assertEquals(TurnsFragment.class, tabs.getItem(Router.getInstance().getIntValue("app://home")).getClass());
        assertEquals(SocialFeedFragment.class, tabs.getItem(Router.getInstance().getIntValue("app://feed")).getClass());
        assertEquals(GalleryFragment.class, tabs.getItem(Router.getInstance().getIntValue("app://gallery")).getClass());
        assertEquals(ProfileFragment2.class, tabs.getItem(Router.getInstance().getIntValue("app://account")).getClass());
    }
}
