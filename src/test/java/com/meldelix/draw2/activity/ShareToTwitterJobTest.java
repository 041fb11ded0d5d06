/*
 * Shares a drawing to Twitter through the sign-in screen and then the post dialog. signInToTwitter
 * finds the sign-in intent the share dialog started for a result, fetches the authorize page from
 * its URL extra, and feeds that page's first link to the web view client as if the page had
 * navigated there. Each test then hands the sign-in screen's result back to the share dialog by
 * hand. One test posts and finds the tweet in the server's statuses; the other clears the bitmap
 * memory cache before the result arrives and checks that the dialog still finishes.
 */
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

import com.meldelix.draw2.Draw2TestSupport;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a drawing to Twitter from its share dialog: the Twitter sign-in (OAuth), then the post. */
@RunWith(RobolectricTestRunner.class)
public class ShareToTwitterJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** Taps Twitter on the share dialog and allows the app on the sign-in page; returns the finished sign-in screen. */
    private static SMTwitterOAuthActivity signInToTwitter(ShareDialogActivity share) throws Exception {
        share.findViewById(R.id.share_via_twitter_button).performClick();
        Intent[] started = new Intent[1];
        DataJobSupport.await("the Twitter sign-in", () -> {
            // Read from the share dialog's own shadow, where requests for a result are queued;
            // each poll consumes one, so earlier unrelated ones are dropped.
            ShadowActivity.IntentForResult next = shadowOf(share).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return started[0] != null && started[0].getComponent().getClassName().equals(SMTwitterOAuthActivity.class.getName());
        });
        Intent signInIntent = started[0];
        SMTwitterOAuthActivity signIn = Robolectric.buildActivity(SMTwitterOAuthActivity.class, signInIntent).setup().get();

        // The user allows the app on the authorize page; the web view is sent to the callback URL.
        String page;
        // The sign-in screen receives the authorize page's address as the URL extra; the test
        // reads the same page directly.
        try (InputStream in = new URL(signInIntent.getStringExtra("URL")).openStream()) {
            // With \A as the delimiter, next returns the whole stream as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The first href on the page is taken as the allow link.
        Matcher allow = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, allow.find());
        WebView webView = (WebView) signIn.findViewById(R.id.webview);
        // The link is handed to the client as a navigation; true means the client takes it over,
        // after which the screen must be finishing.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, allow.group(1)));
        assertTrue(signIn.isFinishing());
        return signIn;
    }

    @Test
    public void twitterConnectsAndPostsTheDrawing() throws Exception {
        String me = ScreenJobSupport.newUserId();
        MainActivity main = Draw2TestSupport.startMain(me, "tweeter");
        SMFeedItemVO drawing = ScreenJobSupport.drawing(me, "bird");
        ShareDialogActivity share = ScreenJobSupport.openShareDialog(main, drawing);

        SMTwitterOAuthActivity signIn = signInToTwitter(share);
        // Delivers the sign-in's own intent as the request, with its result code and data, to the
        // share dialog.
        shadowOf(share).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        // After the sign-in result, the share dialog goes on to start the post dialog.
        Intent postIntent = ScreenJobSupport.started(PostToTwitterDialogActivity.class);
        PostToTwitterDialogActivity post = Robolectric.buildActivity(PostToTwitterDialogActivity.class, postIntent).setup().get();
        // The text carries the fresh user id, so the poll below matches only this test's tweet.
        String text = "my bird, by " + me;
        ((EditText) post.findViewById(R.id.tweet)).setText(text);
        Draw2TestSupport.fingerTap(post.findViewById(R.id.post_button));
        JSONObject[] tweet = new JSONObject[1];
        DataJobSupport.await("the tweet", () -> {
            // The statuses are null before any tweet, which the loop treats as none.
            JSONArray statuses = (JSONArray) StandInServer.get("twitter/statuses");
            for (int i = 0; statuses != null && i < statuses.length(); i++) {
                if (text.equals(statuses.optJSONObject(i).optString("text"))) {
                    tweet[0] = statuses.optJSONObject(i);
                }
            }
            return tweet[0] != null;
        });
        // A positive media_size shows the picture went along with the text.
        assertTrue(tweet[0].getInt("media_size") > 0);
        // The dialog finishes after posting, so isFinishing marks that it closed.
        DataJobSupport.await("the dialog to close", post::isFinishing);
    }

    @Test
    public void twitterSignInFinishesWhenTheDrawingLeftTheImageCache() throws Exception {
        String me = ScreenJobSupport.newUserId();
        MainActivity main = Draw2TestSupport.startMain(me, "tweeter");
        SMFeedItemVO drawing = ScreenJobSupport.drawing(me, "fish");
        ShareDialogActivity share = ScreenJobSupport.openShareDialog(main, drawing);
        SMTwitterOAuthActivity signIn = signInToTwitter(share);

        // While the user signs in, the app frees its in-memory images (as it does when memory runs short).
        SomethingApplication.getBitmapManager().clearMemoryCache();
        // The result arrives after the cache was emptied, so the dialog has to finish without the
        // drawing's image held in memory.
        shadowOf(share).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        DataJobSupport.await("the share dialog to close after the sign-in", share::isFinishing);
    }
}
