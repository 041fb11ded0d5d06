/*
 * Tests four settings flows, each from a fresh sign-in and a cell of the Me tab. Screens are
 * chained by clicking a cell, taking the intent Robolectric recorded on the previous activity and
 * building the next screen from it. Outcomes are then read from SettingsStore, from
 * StandInServer's users record or from the inventory model. EconomyController, EconomyManager,
 * SettingsStore and LanguageManager are process-wide, so the @After hook resets them to keep one
 * test's economy or language out of the next.
 */
package com.meldelix.draw2.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.RowTexts;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, from the Me tab: sharing, privacy, language; and entering a reward code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * JUnit makes a new instance for each test, so each test signs in as its own user, 500000000
     * plus up to eight digits of nanoTime.
     */
    private final String zid = String.valueOf(500000000L + System.nanoTime() % 100000000L);

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** The economy's and the language's singletons outlive the test (as in one process): reset them. */
    @After
    public void resetSingletons() {
        EconomyController.getInstance().reset();
        EconomyManager.getSharedManager().onDestroy();
        // The stored language is removed first, so loadLanguage reloads without the "fr" chosen in
        // the language test.
        SettingsStore.getInstance().remove(R.string.settings_key_language);
        LanguageManager.getInstance().loadLanguage();
    }

    /** Signs in, taps the Me tab's cell and returns the screen it opens. */
    private <T extends Activity> T openFromMeTab(int cellId, Class<T> screen) throws Exception {
        // Signs in again as zid on every call, so it is called once per test.
        MainActivity main = Draw2TestSupport.startMain(zid, "settler");
        Draw2TestSupport.openTab(main, 3);
        assertTrue(Draw2TestSupport.waitFor(() -> main.findViewById(cellId) != null, 5000));
        main.findViewById(cellId).performClick();
        // getNextStartedActivity removes the recorded intent, so the next screen has to be built
        // from this one intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a cell of the screen and returns the screen it opens. */
    private static <T extends Activity> T open(Activity from, int cellId, Class<T> screen) {
        from.findViewById(cellId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static CompoundButton toggle(Activity screen, int cellId) {
        // Looked up inside the given cell, because every toggle cell holds a view with the same
        // cell_checkbox id.
        return (CompoundButton) screen.findViewById(cellId).findViewById(R.id.cell_checkbox);
    }

    @Test
    public void sharingSettingsAreStored() throws Exception {
        SettingsActivity settings = openFromMeTab(R.id.me_profile_settings, SettingsActivity.class);
        SettingsSharingActivity sharing = open(settings, R.id.settings_sharing, SettingsSharingActivity.class);

        // Public sharing starts on, and one click turns it off.
        assertTrue(toggle(sharing, R.id.share_toggle_public).isChecked());
        toggle(sharing, R.id.share_toggle_public).performClick();

        // The default passed is true, so reading false can only come from the value the click
        // stored.
        assertFalse(SettingsStore.getInstance().getBoolean(R.string.settings_key_sharing_public, true));
    }

    @Test
    public void privacyChangesReachTheUserServiceWhenLeaving() throws Exception {
        SettingsActivity settings = openFromMeTab(R.id.me_profile_settings, SettingsActivity.class);
        settings.findViewById(R.id.settings_privacy).performClick();
        // The controller is kept rather than just the activity, so the screen can be paused below
        // to simulate leaving it.
        ActivityController<SettingsPrivacyActivity> privacyScreen =
                Robolectric.buildActivity(SettingsPrivacyActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        CompoundButton byUsername = toggle(privacyScreen.get(), R.id.privacy_toggle_username);
        RowTexts.assertApart(settings.findViewById(R.id.settings_privacy));
        RowTexts.assertApart(privacyScreen.get().findViewById(R.id.privacy_toggle_username));
        // The starting state is recorded, because the server check compares against it rather than
        // a fixed value.
        boolean before = byUsername.isChecked();

        byUsername.performClick();
        // Leaving the screen sends the changed privacy with the user's profile.
        privacyScreen.pause();

        // The users record may be absent until the profile is sent, hence the null checks.
        // has("username") must hold, so optBoolean's false default cannot pass by accident when
        // before is true.
        assertTrue(Draw2TestSupport.waitFor(() -> {
            JSONObject user = (JSONObject) StandInServer.get("users/" + zid);
            JSONObject settingsOnServer = user == null ? null : user.optJSONObject("privacy");
            return settingsOnServer != null && settingsOnServer.has("username")
                    && settingsOnServer.optBoolean("username") != before;
        }, 10000));
    }

    @Test
    public void choosingALanguageSwitchesTheApp() throws Exception {
        SettingsActivity settings = openFromMeTab(R.id.me_profile_settings, SettingsActivity.class);
        SettingsLanguageActivity languages = open(settings, R.id.settings_language, SettingsLanguageActivity.class);
        LinearLayout list = (LinearLayout) languages.findViewById(R.id.settings_language_list);
        // One row per supported language.
        assertEquals(LanguageManager.getInstance().getSupportedLanguages().size(), list.getChildCount());

        // Rows are tagged with their language code, and the choice takes effect only after the
        // confirm dialog's positive button.
        list.findViewWithTag("fr").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Draw2TestSupport.waitFor(() -> "fr".equals(LanguageManager.getInstance().getCurrentLanguage()), 5000));
        assertTrue(Draw2TestSupport.waitFor(() -> {
            // peek rather than get, so the recorded intent stays in place for later polls of this
            // loop.
            Intent restart = shadowOf(languages).peekNextStartedActivity();
            return restart != null && restart.getComponent().getClassName().equals(MainActivity.class.getName());
        }, 10000));
        // The choice must also reach the server as the user's gameLocale.
        assertTrue(Draw2TestSupport.waitFor(() -> {
            JSONObject user = (JSONObject) StandInServer.get("users/" + zid);
            return user != null && "fr".equals(user.optString("gameLocale"));
        }, 10000));
    }

    @Test
    public void aRewardCodeIsRedeemedWithTheEconomy() throws Exception {
        // Starts the inventory at 10 soft and 0 hard currency, the base the asserts below add the
        // coupon to.
        Draw2TestSupport.seedEconomy(zid, 10, 0, new String[0]);
        // The WELCOME coupon grants [25,1], so 10 + 25 gives 35 soft and 0 + 1 gives 1 hard.
        StandInServer.put("economy.coupon.WELCOME", new JSONArray("[25,1]"));
        EnterCodeActivity enterCode = openFromMeTab(R.id.me_profile_enter_code, EnterCodeActivity.class);
        // Redeeming goes through the economy, so the code is entered only once the economy has
        // started.
        assertTrue("economy started", Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));

        ((EditText) enterCode.findViewById(R.id.enter_code_field)).setText("WELCOME");
        enterCode.findViewById(R.id.enter_code_redeem).performClick();

        assertTrue(Draw2TestSupport.waitFor(() -> SomethingApplication.getDataManager().getCurrentInventoryModel()
                .getQuantityOfCurrency("soft") == 35, 10000));
        assertEquals(1, SomethingApplication.getDataManager().getCurrentInventoryModel().getQuantityOfCurrency("hard"));
        assertTrue(Draw2TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals(LanguageManager.getInstance().getStringById(R.string.package_coupon, R.string.key_coupon_redeemed),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sm_toast_text)).getText().toString());
        // On success the screen closes itself.
        assertTrue(Draw2TestSupport.waitFor(enterCode::isFinishing, 5000));
    }
}
