/*
 * Starts the SDK through MscTestSupport and queries each of the five content URIs, so a null
 * cursor shows that no provider answers at that authority. It then inserts two profile rows that
 * share a zid, to show that the second replaces the first instead of adding a row.
 */
package com.meldelix.sdk.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldelix.sdk.msc.defs.FriendsDefs;
import com.meldelix.sdk.msc.defs.GameRecordsDefs;
import com.meldelix.sdk.msc.defs.GamesDefs;
import com.meldelix.sdk.msc.defs.NotificationsDefs;
import com.meldelix.sdk.msc.defs.ProfilesDefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The five Msc content providers answer at the authorities the SDK builds for the app. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    @Test
    public void eachProviderStoresAndAnswersRowsAtItsAuthority() {
        Context app = MscTestSupport.start();
        // The URIs come from each defs class's getContentUri, so the test follows whatever
        // authority those classes build for the running app rather than a fixed string.
        Uri[] uris = { FriendsDefs.FriendColumns.getContentUri(), GameRecordsDefs.GameStatsColumns.getContentUri(),
            GamesDefs.ContentColumns.getContentUri(), NotificationsDefs.ContentColumns.getContentUri(),
            ProfilesDefs.ContentColumns.getContentUri() };
        for (Uri uri : uris) {
            Cursor c = app.getContentResolver().query(uri, null, null, null, null);
            assertNotNull("no provider for " + uri, c);
            c.close();
        }
        // The same ContentValues is reused and only username changes between the inserts, so both
        // rows carry zid 42 and the provider must overwrite rather than append.
        ContentValues row = new ContentValues();
        row.put("zid", "42");
        row.put("username", "ada");
        app.getContentResolver().insert(ProfilesDefs.ContentColumns.getContentUri(), row);
        row.put("username", "ada2");
        app.getContentResolver().insert(ProfilesDefs.ContentColumns.getContentUri(), row);
        // The bound argument selects by zid alone; one row with the later username proves the
        // replace, where two rows would mean both inserts were kept.
        Cursor c = app.getContentResolver().query(ProfilesDefs.ContentColumns.getContentUri(), null, "zid=?",
            new String[] { "42" }, null);
        assertEquals("a second row with the same zid replaces the first", 1, c.getCount());
        // A cursor starts before its first row, so moveToFirst is needed before getString can read
        // the username column, which getColumnIndex finds by name.
        c.moveToFirst();
        assertEquals("ada2", c.getString(c.getColumnIndex("username")));
        c.close();
    }
}
