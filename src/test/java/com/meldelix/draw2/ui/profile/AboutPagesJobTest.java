/*
 * Checks that the about screen, opened from the Me tab, opens its open-source entry in the app's
 * web page screen. The entry is found by its view tag, and the page address is built from the
 * config_static_location string resource plus a fixed path. The title comes from the action bar's
 * custom view.
 */
package com.meldelix.draw2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.activity.AboutActivity;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about pages: the Me tab's about screen opens one in the app's web page screen, under its title. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void anAboutPageOpensInTheWebPageScreen() throws Exception {
        // A user id in the range 900000000 to 989999999.
        MainActivity main = Draw2TestSupport.startMain(String.valueOf(900000000L + System.nanoTime() % 90000000L), "reader");
        Draw2TestSupport.openTab(main, 3);
        Draw2TestSupport.click(main, R.id.me_profile_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // The entry is searched by its tag across the whole window rather than by id.
        about.getWindow().getDecorView().findViewWithTag("opensource").performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(AboutWebviewActivity.class.getName(), page.getComponent().getClassName());
        AboutWebviewActivity screen = Robolectric.buildActivity(AboutWebviewActivity.class, page).setup().get();

        WebView web = (WebView) screen.findViewById(R.id.webview);
        // The expected address follows the resource, so a change in configuration needs no change
        // here.
        assertEquals(about.getString(R.string.config_static_location) + "/about/opensource.html", shadowOf(web).getLastLoadedUrl());
        // The title sits in the support action bar's custom view, not in the plain title.
        assertEquals(about.getString(R.string.key_account_open_source), ((TextView) screen.getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_title_text)).getText().toString());
    }
}
