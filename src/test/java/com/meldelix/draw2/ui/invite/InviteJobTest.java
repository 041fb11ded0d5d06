/*
 * Checks the invite screen opened from the Me tab. The first test registers Contacts under the
 * ContactsContract authority, so the contact the app picks resolves to one phone number and one
 * address. The app then offers a dialog of ways to invite, where item 0 is SMS and item 1 is
 * e-mail, and starts a chooser that wraps the invite intent. The second test builds a Facebook
 * graph in StandInFacebook, connects Facebook from the sharing settings, and loads friends. It
 * then invites the friend without an account and checks the request StandInFacebook recorded. Each
 * screen is built from the intent the previous one started, since Robolectric only records starts.
 */
package com.meldelix.draw2.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.facebook.StandInFacebook;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.FacebookManager;
import com.meldelix.draw2.FriendsLoadedCallback;
import com.meldelix.draw2.MSCell;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.settings.SettingsActivity;
import com.meldelix.draw2.ui.settings.SettingsSharingActivity;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.draw2.activity.SMFacebookActivity;
import com.meldelix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Inviting friends from the Me tab: a contact by SMS or by email, and Facebook friends without the app. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {

    /** The device's address book: one contact with a phone number and an e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored, and the cursor has only the DATA1
            // column. The phone and e-mail URIs each get one row, and any other URI gets an empty
            // cursor.
            MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.Data.DATA1});
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                rows.addRow(new Object[] {"+15550100"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                rows.addRow(new Object[] {"pal@example.com"});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** The Me tab's invite cell opens the invite screen. */
    private static InviteMainActivity openInvite(MainActivity main) {
        // Tab 3 is the Me tab holding the invite cell.
        Draw2TestSupport.openTab(main, 3);
        assertTrue(Draw2TestSupport.waitFor(() -> main.findViewById(R.id.me_profile_invite_friends) != null, 5000));
        main.findViewById(R.id.me_profile_invite_friends).performClick();
        // The started intent is taken from the shadow, checked and then built into the invite
        // screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteMainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InviteMainActivity.class, intent).setup().get();
    }

    /** Taps the contacts cell, picks the contact in the address book and taps the given row of what it offers. */
    private static Intent inviteContactBy(InviteMainActivity invite, int choice) {
        invite.findViewById(R.id.invite_contacts).performClick();
        // The contacts cell starts the picker for a result, so its record is taken from the
        // for-result queue.
        ShadowActivity.IntentForResult pick = shadowOf(invite).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Drops the plain started-activity record of the same pick, so the poll below sees only
        // the chooser that comes after it.
        shadowOf(invite).getNextStartedActivity();
        // Feeds back contact 7. The provider ignores the id, so any contact yields the same number
        // and address.
        shadowOf(invite).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // choice indexes the latest alert dialog's items: 0 for SMS and 1 for e-mail in the calls
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        Intent[] chooser = new Intent[1];
        // The assignment inside the lambda keeps the intent for use after the poll, which retries
        // for up to 10000 ms until one is started.
        assertTrue(Draw2TestSupport.waitFor(() -> (chooser[0] = shadowOf(invite).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real invite, which is carried in its EXTRA_INTENT.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aContactIsInvitedBySmsOrByEmail() throws Exception {
        // Registered before the main screen starts, so every contacts query the app makes reaches
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // A user id in the range 100000000 to 199999999.
        MainActivity main = Draw2TestSupport.startMain(String.valueOf(100000000L + System.nanoTime() % 100000000L), "inviter");
        InviteMainActivity invite = openInvite(main);

        Intent sms = inviteContactBy(invite, 0);
        // The SMS URI carries the number the provider returned for the phone query.
        assertEquals(Uri.parse("sms:+15550100"), sms.getData());
        assertEquals(invite.getString(R.string.key_invite_text_invite_message_android), sms.getStringExtra("sms_body"));

        // An address no player has: the app sends an e-mail invite.
        Intent email = inviteContactBy(invite, 1);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The first recipient is the address the provider returned for the e-mail query.
        assertEquals("pal@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(invite.getString(R.string.key_invite_email_invite_title), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void facebookFriendsWithoutTheAppAreInvited() throws Exception {
        // Resets StandInFacebook, so the requests read at the end come from this test.
        StandInFacebook.reset();
        StandInFacebook.putUser("555101", "Ivy", "Book");
        StandInFacebook.putUser("555102", "Gus", "Nogame");
        // Only 555101 gets a server index entry below, so 555102 is a friend with no account, the
        // kind the invite list offers.
        StandInFacebook.addFriends("555101", "555102");
        // A unique account id for this run, joined below to Facebook user 555101.
        String zid = "inv" + System.nanoTime();
        // The server already joins this Facebook user to the account.
        StandInServer.put("dapi/index/uid/1/555101", zid);
        // The device's runtime setup, with its notification settings (read when friends are refreshed).
        Draw2TestSupport.seedPatchedSetup("{\"values\":{\"aboutUrls\":{}},\"experiments\":{},\"questList\":[],\"dailyDraw\":[],"
                + "\"dailyGuess\":[],\"queuedGuess\":[],\"notifications\":{\"install\":{\"enabled\":false},\"lapser\":{\"enabled\":false}}}");
        // Signs in only after the setup and the index entry are seeded.
        MainActivity main = Draw2TestSupport.startMain(zid, "ivy");

        // Facebook is connected from the sharing settings, then its friends load as the main screen loads them.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Draw2TestSupport.click(settings, R.id.settings_sharing);
        SettingsSharingActivity sharing = Robolectric.buildActivity(SettingsSharingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Turning the toggle on starts the account screen, which in turn starts the Facebook
        // screen. Each is built from the next started intent in that order, with a long wait
        // because each start may come late.
        sharing.facebookToggle.setToggleState(true);
        Robolectric.buildActivity(ZAuthAccountActivity.class, Draw2TestSupport.nextStartedActivity(20000)).setup();
        Robolectric.buildActivity(SMFacebookActivity.class, Draw2TestSupport.nextStartedActivity(30000)).setup();
        // Loads friends as the main screen would. The wait then lasts until the cache lists at
        // least one Facebook-only friend, which the invite screen reads.
        FacebookManager.getInstance().fetchFriends(new FriendsLoadedCallback(null));
        assertTrue(Draw2TestSupport.waitFor(() -> !SomethingApplication.getDataManager().getUserCacheModel()
                .getFacebookOnlyFriends().isEmpty(), 20000));

        InviteMainActivity invite = openInvite(main);
        invite.findViewById(R.id.invite_facebook).performClick();
        Intent intent = shadowOf(invite).getNextStartedActivity();
        assertEquals(InviteFacebookActivity.class.getName(), intent.getComponent().getClassName());
        InviteFacebookActivity friends = Robolectric.buildActivity(InviteFacebookActivity.class, intent).setup().get();
        ListView list = (ListView) friends.findViewById(R.id.listview);
        int row = -1;
        // The row < 0 test stops the loop at the first match, and row stays -1 if Gus is absent.
        for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
            MSCell cell = (MSCell) list.getAdapter().getItem(i);
            // Cells without a user are skipped, so only friend cells are matched by Facebook id.
            if (cell.user != null && "555102".equals(cell.user.getFbId())) {
                row = i;
            }
        }
        assertTrue("Gus is not offered", row >= 0);
        // The row's own view is passed with the position also used as the id, which selects Gus
        // before done is tapped.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        friends.findViewById(R.id.done_button).performClick();
        // Facebook's requests dialog: the user sends it.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        assertTrue("no Facebook invite", Draw2TestSupport.waitFor(() -> !StandInFacebook.getRequests().isEmpty(), 20000));
        JSONObject request = StandInFacebook.getRequests().get(0);
        assertNotNull(request);
        // The request's "to" array names the friend selected above.
        assertEquals("555102", request.getJSONArray("to").getString(0));
        // The Facebook invite screen closes once the request is sent.
        assertTrue(Draw2TestSupport.waitFor(friends::isFinishing, 5000));
    }
}
