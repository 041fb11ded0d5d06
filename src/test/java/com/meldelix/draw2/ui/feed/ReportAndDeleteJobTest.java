/*
 * Exercises reporting and deleting through the UI, checked against what StandInServer stores.
 * bob's profile report and his drawing's report must each leave a csreport entry, with service
 * "dst2-user" and "dst2-imagefeed" respectively. Deleting one's own drawing from its share options
 * must mark the stored item deleted. shareOptionsOf finds a feed card by caption, taps its share
 * button and builds ShareDialogActivity from the started intent. This is why both drawings carry
 * distinct captions.
 */
package com.meldelix.draw2.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.FeedAdapter;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.profile.ProfileActivity;
import com.meldelix.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reporting a user from the profile and a drawing from the feed, and deleting one's own drawing from the feed. */
@RunWith(RobolectricTestRunner.class)
public class ReportAndDeleteJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** Whether the stand-in got a report (csreport) of this service about this user. */
    static boolean reported(String service, String userId) {
        for (String key : StandInServer.keys("dapi/csreport/")) {
            JSONObject report = (JSONObject) StandInServer.get(key);
            if (service.equals(report.optString("service")) && userId.equals(report.optString("reportedZid"))) {
                return true;
            }
        }
        return false;
    }

    /** Opens the share options of the feed's card of the drawing with this caption. */
    static ShareDialogActivity shareOptionsOf(MainActivity main, String caption) {
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.social_feed_list_view);
        final int[] position = {-1};
        assertTrue(Draw2TestSupport.waitFor(() -> {
            FeedAdapter feed = (FeedAdapter) Draw2TestSupport.adapterOf(list.getRefreshableView());
            for (int i = 0; feed != null && i < feed.getCount(); i++) {
                if (feed.getItem(i) instanceof SMFeedItemVO && caption.equals(((SMFeedItemVO) feed.getItem(i)).getCaption())) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000));
        View card = Draw2TestSupport.adapterOf(list.getRefreshableView()).getView(position[0], null, list.getRefreshableView());
        card.findViewById(R.id.meta_share_button).performClick();
        Intent share = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        return Robolectric.buildActivity(ShareDialogActivity.class, share).setup().get();
    }

    @Test
    public void reportAUserAndADrawingThenDeleteOwnDrawing() throws Exception {
        // The id varies per run; bob is the next number up, so both ids stay numeric.
        String me = String.valueOf(50000000 + System.nanoTime() % 1000000);
        String bob = String.valueOf(Long.parseLong(me) + 1);
        Draw2TestSupport.seedUser(bob, "bob" + me);
        StandInServer.put("follow/" + me, new JSONArray().put(bob));
        Draw2TestSupport.seedDrawing(bob, "bob's drawing", System.currentTimeMillis() - 60000);
        // The uri is kept so the deletion can later be checked on this item's stored record.
        String mine = Draw2TestSupport.seedDrawing(me, "my drawing", System.currentTimeMillis() - 30000);
        MainActivity main = Draw2TestSupport.startMain(me, "ann");

        // The user, from the profile's report button: report (not block), then the first category.
        ProfileActivity.openProfile(main, bob);
        // openProfile starts the profile through an intent. The test builds the activity from the
        // next started intent, waiting up to fifteen seconds.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, Draw2TestSupport.nextStartedActivity(15000)).setup().get();
        Draw2TestSupport.click(profile, R.id.report_button);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The latest dialog is looked up again so this click lands on the dialog that the previous
        // click opened, not on the first one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(Draw2TestSupport.waitFor(() -> reported("dst2-user", bob), 15000));

        // Bob's drawing, from its share options in the feed.
        Draw2TestSupport.openTab(main, 1);
        ShareDialogActivity share = shareOptionsOf(main, "bob's drawing");
        share.findViewById(R.id.report_button).performClick();
        // Picks the second item of the drawing's report dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(Draw2TestSupport.waitFor(() -> reported("dst2-imagefeed", bob), 15000));

        // My own drawing: delete, confirmed.
        ShareDialogActivity own = shareOptionsOf(main, "my drawing");
        own.findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String id = mine.substring("feeditem:".length());
        // Deletion is checked as a deleted flag on the stored item, so the record must still
        // exist. optBoolean reads false while the flag is absent, and the wait keeps polling until
        // it becomes true.
        assertTrue(Draw2TestSupport.waitFor(() -> ((JSONObject) StandInServer.get("feed/item/" + id)).optBoolean("deleted"), 15000));
    }
}
