package com.meldelix.draw2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.StandInFacebook;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.FacebookJobTest;
import com.meldelix.draw2.FeedItemActionHandler;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.DataJobSupport;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.standin.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The share dialog of a drawing, opened from the drawing's card as the feed opens it: save, e-mail, delete, report. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void saveEmailDeleteAndReport() throws Exception {
        String me = ScreenJobSupport.newUserId();
        MainActivity main = Draw2TestSupport.startMain(me, "painter");
        SMFeedItemVO drawing = ScreenJobSupport.drawing(me, "tree");
        Robolectric.setupContentProvider(ScreenJobSupport.MediaStoreStandIn.class, MediaStore.AUTHORITY);

        ShareDialogActivity share = ScreenJobSupport.openShareDialog(main, drawing);
        assertEquals(View.VISIBLE, share.findViewById(R.id.delete_button).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.report_button).getVisibility());
        share.findViewById(R.id.share_add_to_gallery_button).performClick();
        DataJobSupport.await("the save", share::isFinishing);
        ContentValues row = ScreenJobSupport.MediaStoreStandIn.ROWS.get(ScreenJobSupport.MediaStoreStandIn.ROWS.size() - 1);
        assertEquals("tree", row.getAsString("title"));
        File saved = new File(row.getAsString("_data"));
        assertEquals("ds2_tree_" + drawing.getTimestamp() + ".png", saved.getName());
        assertTrue(saved + " saved", saved.length() > 0);

        share = ScreenJobSupport.openShareDialog(main, drawing);
        share.findViewById(R.id.share_via_email_button).performClick();
        Intent chooser = ScreenJobSupport.started(null);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        share = ScreenJobSupport.openShareDialog(main, drawing);
        share.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String id = drawing.getUri().substring("feeditem:".length());
        DataJobSupport.await("the deletion", () -> ((JSONObject) StandInServer.get("feed/item/" + id)).optBoolean("deleted"));

        // Another player's drawing can be reported, not deleted; the report names the user, also in a session that has
        // just connected Facebook (a Facebook user the server joins to the account).
        StandInFacebook.reset();
        StandInFacebook.putUser("9" + me, "Pat", "Painter");
        StandInServer.put("dapi/index/uid/1/9" + me, me);
        FacebookJobTest.connect();
        String other = ScreenJobSupport.newUserId();
        DataJobSupport.seedUser(other, "scribbler");
        SMFeedItemVO theirs = ScreenJobSupport.drawing(other, "rude");
        share = ScreenJobSupport.openShareDialog(main, theirs);
        assertEquals(View.GONE, share.findViewById(R.id.delete_button).getVisibility());
        share.findViewById(R.id.report_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        DataJobSupport.await("the report", () -> {
            for (String key : StandInServer.keys("dapi/csreport/")) {
                JSONObject report = (JSONObject) StandInServer.get(key);
                if (other.equals(report.optString("reportedZid")) && me.equals(report.optString("reporter"))) {
                    return "dst2-imagefeed".equals(report.optString("service"))
                            && report.optJSONObject("otherInfo").optString("feedItemId").contains(theirs.getUri().substring("feeditem:".length()));
                }
            }
            return false;
        });
    }

    @Test
    public void aDrawingWhoseImageUrlHasNoSchemeIsSetAsProfilePicture() throws Exception {
        String me = ScreenJobSupport.newUserId();
        MainActivity main = Draw2TestSupport.startMain(me, "painter");
        SMFeedItemVO drawing = ScreenJobSupport.drawing(me, "moon");
        drawing.setImageUrl("//share.draw2.example/files/moon");

        ShareDialogActivity share = ScreenJobSupport.openShareDialog(main, drawing);
        share.findViewById(R.id.set_as_profile_button).performClick();
        assertTrue(share.isFinishing());
        DataJobSupport.await("the new picture", () -> "//share.draw2.example/files/moon"
                .equals(((JSONObject) StandInServer.get("users/" + me)).optString("profileUrl")));
    }
}
