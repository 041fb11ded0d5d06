/*
 * Checks parental controls from the Me tab. A PIN is set by typing it twice, and a wrong second
 * entry resets the entry. The PIN hides the feed and the gallery, and only the same PIN clears it
 * again. The feed, its safe mode view and the gallery list are captured before locking, so the
 * same view instances are checked afterwards. PIN screens are started for a result, and their
 * results are delivered back by hand with callOnActivityResult, because Robolectric does not
 * return them.
 */
package com.meldelix.draw2.ui.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMParentalControlModel;
import com.meldelix.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Parental controls, from the Me tab's kids mode cell: a PIN is set (typed twice), the feed and the
 * gallery lock, and the feed's unlock button asks for the PIN, refusing a wrong one.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlsJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** Types a four-digit PIN into the PIN screen; returns the note it shows afterwards. */
    private static String typePin(ParentalControlsPinActivity pinScreen, String pin) {
        ((EditText) pinScreen.findViewById(R.id.pin_entry)).setText(pin);
        // The screen reacts to the text as it is set, so the note can be read straight away.
        return ((TextView) pinScreen.findViewById(R.id.pin_notes)).getText().toString();
    }

    private static String text(int key) {
        // Looks up text in the parental controls package of LanguageManager, the same source the
        // screens read, so the compared strings match what is shown.
        return LanguageManager.getInstance().getStringById(R.string.package_parentalcontrols, key);
    }

    /** Builds the screen the activity started for a result and returns it with its request. */
    private static ParentalControlsPinActivity pinScreenStartedBy(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is checked so that the result can be routed back with the same code
        // below.
        assertEquals(ParentalControlsPinActivity.REQUEST_CODE, started.requestCode);
        return Robolectric.buildActivity(ParentalControlsPinActivity.class, started.intent).setup().get();
    }

    @Test
    public void aPinLocksTheFeedAndGalleryAndOnlyThatPinUnlocksThem() throws Exception {
        // A user id in the range 600000000 to 699999999.
        MainActivity main = Draw2TestSupport.startMain(String.valueOf(600000000L + System.nanoTime() % 100000000L), "parent");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Visiting pages 1 and 2 creates the feed and gallery views before they are captured.
        pager.setCurrentItem(1);
        Draw2TestSupport.waitFor(() -> main.findViewById(R.id.social_feed_list_view) != null, 5000);
        View feedList = main.findViewById(R.id.social_feed_list_view);
        // The safe mode view is a sibling of the feed list, found through the list's parent.
        View feedSafeMode = ((View) feedList.getParent()).findViewById(R.id.safe_mode);
        pager.setCurrentItem(2);
        Draw2TestSupport.waitFor(() -> main.findViewById(R.id.gallery_gridview) != null, 5000);
        View galleryList = main.findViewById(R.id.gallery_gridview);
        assertEquals(View.VISIBLE, feedList.getVisibility());

        // The Me tab's kids mode cell opens parental controls; its button asks for a new PIN.
        pager.setCurrentItem(3);
        assertTrue(Draw2TestSupport.waitFor(() -> main.findViewById(R.id.me_profile_kids_mode) != null, 5000));
        main.findViewById(R.id.me_profile_kids_mode).performClick();
        Intent controls = shadowOf(main).getNextStartedActivity();
        ParentalControlsActivity controlsScreen = Robolectric.buildActivity(ParentalControlsActivity.class, controls).setup().get();
        controlsScreen.findViewById(R.id.button).performClick();
        ParentalControlsPinActivity pinScreen = pinScreenStartedBy(controlsScreen);
        assertEquals(text(R.string.key_parentalcontrols_pin_activate_message),
                ((TextView) pinScreen.findViewById(R.id.pin_notes)).getText().toString());
        typePin(pinScreen, "1234");
        // 1234 was taken as the first entry, so a differing 1233 shows the error.
        assertEquals(text(R.string.key_parentalcontrols_pin_activate_error), typePin(pinScreen, "1233"));
        // After the error the screen starts again, so 4321 is a new first entry and the note asks
        // for it again.
        typePin(pinScreen, "4321");
        assertEquals(text(R.string.key_parentalcontrols_pin_activate_reenter),
                ((TextView) pinScreen.findViewById(R.id.pin_notes)).getText().toString());
        typePin(pinScreen, "4321");
        // The matching second entry finishes the PIN screen.
        assertTrue(pinScreen.isFinishing());
        // Hands the PIN screen's result to the controls screen, which stores the PIN and closes.
        shadowOf(controlsScreen).callOnActivityResult(ParentalControlsPinActivity.REQUEST_CODE,
                shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());

        assertEquals("4321", SMParentalControlModel.getInstance().getPinCode());
        assertTrue(controlsScreen.isFinishing());
        // With a PIN set, the feed list hides behind its safe mode view and the gallery list hides
        // too.
        assertTrue(Draw2TestSupport.waitFor(() -> feedList.getVisibility() == View.GONE, 5000));
        assertEquals(View.VISIBLE, feedSafeMode.getVisibility());
        assertEquals(View.GONE, galleryList.getVisibility());

        // The feed's unlock button asks for the PIN; a wrong one is refused, the right one unlocks.
        feedSafeMode.findViewById(R.id.button).performClick();
        pinScreen = pinScreenStartedBy(main);
        // A wrong PIN shows the deactivate error, and the screen stays open.
        assertEquals(text(R.string.key_parentalcontrols_pin_deactivate_error), typePin(pinScreen, "0000"));
        assertTrue(!pinScreen.isFinishing());
        typePin(pinScreen, "4321");
        assertTrue(pinScreen.isFinishing());
        // The unlock request came from the main screen, so the result goes back to it.
        shadowOf(main).callOnActivityResult(ParentalControlsPinActivity.REQUEST_CODE,
                shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());

        // The right PIN clears the stored PIN, and both lists show again.
        assertNull(SMParentalControlModel.getInstance().getPinCode());
        assertTrue(Draw2TestSupport.waitFor(() -> feedList.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, galleryList.getVisibility());
    }
}
