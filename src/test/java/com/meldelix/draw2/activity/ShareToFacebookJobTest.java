/*
 * Shares a drawing to Facebook from a session where Facebook isn't connected yet, so the tap first
 * runs the account screen and then the Facebook screen. Robolectric doesn't launch started
 * activities, so the test builds each one from the intent ScreenJobSupport.started finds, in the
 * order the app starts them. It then waits for the shown WebDialog, presses its button1 and checks
 * the single post StandInFacebook recorded.
 */
package com.meldelix.draw2.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.facebook.StandInFacebook;
import com.facebook.widget.WebDialog;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.DataJobSupport;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a drawing to Facebook from its share dialog: connecting Facebook first, then the feed dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareToFacebookJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void facebookConnectsAndPostsTheDrawing() throws Exception {
        // Reset so getPosts holds only this test's posts, which the size check at the end relies
        // on.
        StandInFacebook.reset();
        StandInFacebook.putUser("556001", "Dee", "Painter");
        String me = ScreenJobSupport.newUserId();
        // The account server already joins this Facebook user to the player's account.
        StandInServer.put("dapi/index/uid/1/556001", me);
        MainActivity main = Draw2TestSupport.startMain(me, "dee");
        SMFeedItemVO drawing = ScreenJobSupport.drawing(me, "sun");
        ShareDialogActivity share = ScreenJobSupport.openShareDialog(main, drawing);

        share.findViewById(R.id.share_via_fb_button).performClick();
        // started drops intents that don't match, so the two screens are awaited in the order the
        // app starts them.
        Robolectric.buildActivity(ZAuthAccountActivity.class, ScreenJobSupport.started(ZAuthAccountActivity.class)).setup();
        Robolectric.buildActivity(SMFacebookActivity.class, ScreenJobSupport.started(SMFacebookActivity.class)).setup();
        Dialog[] feedDialog = new Dialog[1];
        DataJobSupport.await("the feed dialog", () -> {
            // Keeps the last showing WebDialog among all dialogs shown so far; closed ones are
            // skipped through isShowing.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof WebDialog && dialog.isShowing()) {
                    feedDialog[0] = dialog;
                }
            }
            return feedDialog[0] != null;
        });
        feedDialog[0].findViewById(android.R.id.button1).performClick();

        // Exactly one post, counting on the reset at the start.
        assertEquals(1, StandInFacebook.getPosts().size());
        JSONObject post = StandInFacebook.getPosts().get(0);
        assertEquals("556001", post.getString("from"));
        assertEquals("feed", post.getString("edge"));
        assertEquals("sun", post.getString("name"));
        // The post's picture must be the item's base image URL.
        assertEquals(drawing.getBaseImageUrl(), post.getString("picture"));
    }
}
