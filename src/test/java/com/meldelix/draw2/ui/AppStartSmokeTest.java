/*
 * Smoke-tests start-up. With SomethingApplication configured, Robolectric creates the application
 * before building WhatsNewActivity. The test idles the main looper so that start-up work posted
 * there runs, then checks that the launcher has not finished itself.
 */
package com.meldelix.draw2.ui;

import static org.junit.Assert.assertFalse;

import android.os.Looper;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The app starts as Android starts it: SomethingApplication, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SomethingApplication.class)
public class AppStartSmokeTest {

    @Test
    public void appStartsAndShowsLauncher() {
        StandInServer.ensureStarted();
        WhatsNewActivity activity = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
