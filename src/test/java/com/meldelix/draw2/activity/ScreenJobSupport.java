/*
 * Helpers the screen tests share: each one seeds data on StandInServer and then drives the app's
 * own code paths, waiting through DataJobSupport.await for asynchronous results instead of
 * returning early. drawing stores a picture and a feed item, then refreshes the owner's feed model
 * so the app's cache holds the item. openShareDialog hands that item to FeedItemActionHandler and
 * builds the activity that started finds. MediaStoreStandIn records inserted rows in a static list
 * shared by every test in the JVM, so callers read its last entry.
 */
package com.meldelix.draw2.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldelix.draw2.FeedItemActionHandler;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.DataJobSupport;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.RefreshableCallback;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.standin.StandInServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the screen job tests of this package: users and drawings on the stand-in, fetched as the app does. */
final class ScreenJobSupport {

    /** A 1x1 PNG, the drawing's picture. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Private, since the class holds only static helpers.
     */
    private ScreenJobSupport() {
    }

    /** The user ids of the user rows the list shows, once it has loaded. */
    static Set<String> shownUsers(ListView list, int expected) {
        // Created outside the lambda so the lambda can fill it and the method can return it after
        // the wait.
        Set<String> ids = new HashSet<String>();
        DataJobSupport.await("the list", () -> {
            // Cleared on every poll so rows that left the adapter between polls are not kept; the
            // set always reflects a single pass.
            ids.clear();
            ListAdapter adapter = list.getAdapter();
            // A null adapter, before the list is set up, counts as zero rows instead of failing.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof SMUserVO) {
                    ids.add(((SMUserVO) adapter.getItem(i)).getUserId());
                }
            }
            // Passes once at least expected users show; more are allowed, so callers needing an
            // exact set compare the result themselves.
            return ids.size() >= expected;
        });
        return ids;
    }

    /** A numeric user id (zids are numbers) no other test uses. */
    static String newUserId() {
        // Adds the nano clock modulo 100000000 to 700000000; for a non-negative reading such as
        // 1234567890123 the remainder is 67890123, giving 767890123.
        return String.valueOf(700000000L + System.nanoTime() % 100000000L);
    }

    /**
     * Puts a drawing of the owner on the stand-in (its picture on the share host, liked by the likers) and has the
     * app fetch the owner's feed, as the gallery does; returns the app's item.
     */
    static SMFeedItemVO drawing(String owner, String word, String... likers) throws Exception {
        // The nano clock makes the id differ on each call, so every drawing gets its own file and
        // feed item keys.
        String id = "d" + System.nanoTime();
        // Stored under files/<id>, the path that the item's imageUrl and dataUrl point to on the
        // share host.
        StandInServer.put("files/" + id, PNG);
        JSONObject likes = new JSONObject();
        for (String liker : likers) {
            // Each liker's id maps to an object with heart set to true.
            likes.put(liker, new JSONObject().put("heart", true));
        }
        StandInServer.put("feed/item/" + id, new JSONObject().put("uri", "feeditem:" + id).put("id", id).put("userId", owner)
                .put("appId", 1).put("feedName", "feeds").put("timestamp", System.currentTimeMillis()).put("type", 1)
                .put("fromUserIds", new JSONArray().put(owner)).put("imageUrl", "https://share.draw2.example/files/" + id)
                .put("meta", new JSONObject().put("word", word).put("dataUrl", "https://share.draw2.example/files/" + id)).put("likes", likes));
        // Set by the success callback; the wait below polls it.
        final AtomicBoolean fetched = new AtomicBoolean();
        // Loads the owner's feed through the app's feed model, so the item enters the app's cache
        // the way the gallery gets it.
        SomethingApplication.getDataManager().getFeedModel(owner).refresh(true, new RefreshableCallback() {
            @Override
            public void onSuccess(List<? extends PersistentVO> results, int status) {
                fetched.set(true);
            }

            @Override
            public void onFailure(List<? extends PersistentVO> results, int status) {
                // A failed load throws an AssertionError carrying the status.
                throw new AssertionError("the feed did not load: " + status);
            }
        });
        DataJobSupport.await("the feed", fetched::get);
        // Read back by the same uri the server record carries, so the caller gets the app's object
        // rather than the JSON.
        return SMFeedCacheRegistry.getInstance().getCachedFeedItem("feeditem:" + id);
    }

    /** Waits for the app to start an activity of the class (one without a class, such as a chooser, when null). */
    static Intent started(final Class<?> activity) {
        // A one-element array lets the lambda hand the found intent out.
        final Intent[] found = new Intent[1];
        DataJobSupport.await("the start of " + activity, () -> {
            // Each poll consumes the next started activity from the application's shadow, so
            // intents that don't match are dropped and the wait ends on the first match.
            found[0] = shadowOf(SomethingApplication.getInstance()).getNextStartedActivity();
            // With null, only an intent without a component matches, such as a chooser; otherwise
            // the component's class name must equal the given class's name.
            return found[0] != null && (activity == null ? found[0].getComponent() == null
                    : found[0].getComponent() != null && found[0].getComponent().getClassName().equals(activity.getName()));
        });
        return found[0];
    }

    /** Opens the share dialog of the drawing from its card in the main screen, as the feed does. */
    static ShareDialogActivity openShareDialog(MainActivity main, SMFeedItemVO drawing) {
        // The share click is driven with a null view.
        new FeedItemActionHandler(main, drawing).onShareClicked(null);
        // Built from the intent the handler started, so the dialog gets exactly the extras the app
        // passed.
        return Robolectric.buildActivity(ShareDialogActivity.class, started(ShareDialogActivity.class)).setup().get();
    }

    /** Stand-in for Android's media store (Robolectric has none): keeps the rows the app inserts. */
    static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static and never cleared here, so rows from earlier tests remain; tests read the last
         * row.
         */
        static final List<ContentValues> ROWS = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ROWS.add(values);
            // Appends the row count as the id: the first insert gets 1, the third gets 3.
            return ContentUris.withAppendedId(uri, ROWS.size());
        }

        /**
         * Only insert keeps anything; delete and update report no rows changed, and query and
         * getType return null.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
