/*
 * Opens AboutActivity for a newly started user and checks its version label against the package's
 * versionName, then the targets of two tagged links. The open-source link opens
 * AboutWebviewActivity with a URL and title built from string resources, while the terms link
 * starts an ACTION_VIEW intent for a fixed address.
 */
package com.meldelix.draw2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.profile.AboutWebviewActivity;
import com.meldelix.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen: the version label and the links of the setup's about URLs. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsLinks() throws Exception {
        MainActivity main = Draw2TestSupport.startMain(ScreenJobSupport.newUserId(), "reader");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(main, AboutActivity.class)).setup().get();

        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The label is a string resource, a space, then the installed versionName.
        assertEquals(about.getString(R.string.key_shopproducts_reward_initial_free_name) + " " + version,
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        // The links are found by tag, not by id, through the window's decor view.
        about.getWindow().getDecorView().findViewWithTag("opensource").performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(AboutWebviewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the config_static_location resource with the open-source page path
        // appended.
        assertEquals(about.getString(R.string.config_static_location) + "/about/opensource.html", page.getStringExtra("url"));
        // The title extra is a CharSequence, so String.valueOf turns it into a String for the
        // comparison.
        assertEquals(about.getString(R.string.key_account_open_source), String.valueOf(page.getCharSequenceExtra("title")));

        about.getWindow().getDecorView().findViewWithTag("terms").performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        // The terms link leaves the app through a plain view intent rather than the in-app web
        // view.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://static.draw2.example/about/terms.html"), link.getData());
    }
}
