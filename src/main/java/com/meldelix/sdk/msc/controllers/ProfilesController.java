/*
 * Answers profile lookups from a provider keyed by zid and keeps it in step with the server in two
 * ways. Reads return the cached cursor and may call Profiles.getAllFields; the rows from that
 * answer are written only when isStored finds they differ from the cache. Writes such as
 * updateProfile and setProfilePrivacyInfo send to the server first and patch the cached row only
 * in the success callback, so the cache never shows a value the server refused. getProfiles() with
 * no arguments reads the WFN user's cached rows back into Profile objects.
 */
package com.meldelix.sdk.msc.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.services.Profile;
import com.meldelix.sdk.msc.api.services.Profiles;
import com.meldelix.sdk.msc.api.services.UserPrivacy;
import com.meldelix.sdk.msc.defs.ProfilesDefs.ContentColumns;
import com.meldelix.sdk.msc.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton controller for user profiles: answers from the profiles provider and refreshes the
 * rows from the server.
 */
public class ProfilesController extends ControllerBase {

    static final String TAG = ProfilesController.class.getSimpleName();

    private static volatile ProfilesController mInstance;

    private ProfilesController(Context context) {
        super(context, new Uri[] { ContentColumns.getContentUri() });
    }

    public static synchronized ProfilesController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ProfilesController(context);
        }
        return mInstance;
    }

    /**
     * The cached profile rows of the user (the signed-in user for null); unless cacheOnly, the
     * profile is also fetched from the server, and the cursor is told of the change when it arrives.
     */
    public ControllerResponse getProfiles(MscSession.SNID snid, final String zid, boolean cacheOnly) {
        if (zid == null) {
            MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(snid);
            // Resolves the signed-in user's zid and recurses once; with no session the result is
            // null and nothing is fetched.
            return session == null ? null : getProfiles(snid, session.getZid(), cacheOnly);
        }
        Cursor cursor = queryProfile(zid);
        // Example: cacheOnly true with zero cached rows still fetches; cacheOnly false always
        // fetches, whatever is cached.
        boolean fetch = !cacheOnly || cursor == null || cursor.getCount() == 0;
        if (fetch) {
            Profiles.getAllFields(snid, zid, new MscResponseListener<List<Profile>>() {
                @Override
                public void onSuccess(MscTaskResult<List<Profile>> result) {
                    List<Profile> profiles = result.getResult();
                    // A refresh that brings what is stored already writes nothing.
                    if (profiles != null && !isStored(ContentColumns.getContentUri(), ContentColumns.ZID, zid, toContentValues(profiles))) {
                        updateProfilesDB(toContentValues(profiles));
                    }
                }

                @Override
                public void onError(MscMeldelixError error) {
                    Log.e(TAG, "Unable to fetch profile of " + zid + ": " + error);
                }
            });
        }
        // The flag reports whether a server fetch was started.
        return new ControllerResponse(cursor, fetch);
    }

    /**
     * The cached profiles of the logged-in WFN user; empty when there is none.
     */
    public Profile[] getProfiles() {
        List<Profile> profiles = new ArrayList<Profile>();
        // Always reads the WFN session, whatever network other calls use.
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        if (session != null) {
            Cursor c = queryProfile(session.getZid());
            if (c != null) {
                while (c.moveToNext()) {
                    // Privacy is cached as JSON text; null or "" yields a UserPrivacy built from
                    // null.
                    String privacy = c.getString(c.getColumnIndex(ContentColumns.PRIVACY));
                    UserPrivacy userPrivacy = null;
                    try {
                        userPrivacy = new UserPrivacy(privacy == null || privacy.isEmpty() ? null : new JSONObject(privacy));
                    } catch (JSONException e) {
                        Log.e(TAG, "Bad privacy value " + privacy);
                    }
                    // Missing columns come back as null through column().
                    profiles.add(new Profile(
                        column(c, ContentColumns.ZID), column(c, ContentColumns.FIRST_NAME), column(c, ContentColumns.LAST_NAME),
                        userPrivacy, column(c, ContentColumns.LAST_UPDATE), column(c, ContentColumns.IMAGE),
                        column(c, ContentColumns.IMAGE_ID), column(c, ContentColumns.LOCATION), column(c, ContentColumns.LOCATION_NAME),
                        column(c, ContentColumns.GENDER), column(c, ContentColumns.BIRTHDAY), column(c, ContentColumns.IMAGE_LOCK),
                        column(c, ContentColumns.TEXT_LOCK), column(c, ContentColumns.USER_NAME), column(c, ContentColumns.PHONE)));
                }
                c.close();
            }
        }
        return profiles.toArray(new Profile[profiles.size()]);
    }

    /**
     * Stores one profile field on the server and in the cache.
     */
    public void setProfileInfo(MscSession.SNID snid, String zid, String key, String value) {
        // Wraps the single field so it takes the same path as multi-field updates.
        updateProfile(snid, zid, new String[] { key }, new String[] { value });
    }

    /**
     * Stores the WFN user's profile fields on the server and in the cache.
     */
    public void updateProfile(String zid, String[] keys, String[] values) {
        updateProfile(MscSession.SNID.MeldelixWFN, zid, keys, values);
    }

    private void updateProfile(MscSession.SNID snid, final String zid, String[] keys, String[] values) {
        JSONObject fields = new JSONObject();
        final ContentValues row = new ContentValues();
        try {
            // keys and values must be index-aligned; a values array shorter than keys throws, and
            // extra values are ignored.
            for (int i = 0; i < keys.length; i++) {
                // A null value is sent as an explicit JSON null, while the cache row gets a null
                // for that column.
                fields.put(keys[i], values[i] == null ? JSONObject.NULL : values[i]);
                // The cache column name comes from toColumn, so server field names that match no
                // column would be written under their own names.
                row.put(toColumn(keys[i]), values[i]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unable to build profile fields", e);
            return;
        }
        Profiles.set(snid, zid, fields, new MscResponseListener<Boolean>() {
            @Override
            public void onSuccess(MscTaskResult<Boolean> result) {
                // update changes only an existing row with this zid; if none is cached, nothing is
                // written.
                updateCachedProfile(zid, row);
            }

            @Override
            public void onError(MscMeldelixError error) {
                Log.e(TAG, "Unable to store profile of " + zid + ": " + error);
            }
        });
    }

    public void setProfilePrivacyInfo(MscSession.SNID snid, final String zid, final UserPrivacy privacy) {
        Profiles.setPrivacy(snid, zid, privacy, new MscResponseListener<Boolean>() {
            @Override
            public void onSuccess(MscTaskResult<Boolean> result) {
                ContentValues row = new ContentValues();
                // privacy is captured from the call and read again when the server answers.
                row.put(ContentColumns.PRIVACY, privacy.getValue());
                updateCachedProfile(zid, row);
            }

            @Override
            public void onError(MscMeldelixError error) {
                Log.e(TAG, "Unable to store privacy of " + zid + ": " + error);
            }
        });
    }

    /**
     * Writes the rows into the profiles provider; a row replaces the one with the same zid.
     */
    public void updateProfilesDB(ContentValues[] values) {
        if (values != null) {
            // A null array is ignored; an empty one still goes to bulkInsert.
            mContext.getContentResolver().bulkInsert(ContentColumns.getContentUri(), values);
        }
    }

    final void updateCachedProfile(String zid, ContentValues row) {
        // Touches only the columns present in row, leaving the other cached fields as they are.
        mContext.getContentResolver().update(ContentColumns.getContentUri(), row,
            ContentColumns.ZID + "=?", new String[] { zid });
    }

    private Cursor queryProfile(String zid) {
        return mContext.getContentResolver().query(ContentColumns.getContentUri(), null,
            ContentColumns.ZID + "=?", new String[] { zid }, null);
    }

    private static String column(Cursor c, String name) {
        int index = c.getColumnIndex(name);
        // getColumnIndex gives -1 for an unknown column, which maps to null instead of throwing.
        return index < 0 ? null : c.getString(index);
    }

    /**
     * The provider column of a server profile field; the names differ only in case for the
     * first and last names.
     */
    private static String toColumn(String field) {
        // Example: "firstName" maps to ContentColumns.FIRST_NAME; any other key is returned
        // unchanged and must already match a column name.
        if ("firstName".equals(field)) {
            return ContentColumns.FIRST_NAME;
        }
        if ("lastName".equals(field)) {
            return ContentColumns.LAST_NAME;
        }
        return field;
    }

    static ContentValues[] toContentValues(List<Profile> profiles) {
        ContentValues[] values = new ContentValues[profiles.size()];
        for (int i = 0; i < values.length; i++) {
            Profile p = profiles.get(i);
            ContentValues row = new ContentValues();
            row.put(ContentColumns.ZID, p.getZid());
            row.put(ContentColumns.FIRST_NAME, p.getFirstName());
            row.put(ContentColumns.LAST_NAME, p.getLastName());
            row.put(ContentColumns.USER_NAME, p.getUserName());
            row.put(ContentColumns.IMAGE, p.getImage());
            row.put(ContentColumns.IMAGE_ID, p.getImageId());
            row.put(ContentColumns.LOCATION, p.getLocation());
            row.put(ContentColumns.LOCATION_NAME, p.getLocationName());
            row.put(ContentColumns.BIRTHDAY, p.getBirthday());
            row.put(ContentColumns.GENDER, p.getGender());
            row.put(ContentColumns.PHONE, p.getPhone());
            row.put(ContentColumns.LAST_UPDATE, p.getLastUpdate());
            row.put(ContentColumns.IMAGE_LOCK, p.getImageLock());
            row.put(ContentColumns.TEXT_LOCK, p.getTextLock());
            // A null privacy is stored as "", which getProfiles() reads back as a UserPrivacy
            // built from null.
            row.put(ContentColumns.PRIVACY, p.getPrivacy() != null ? p.getPrivacy().getValue() : "");
            values[i] = row;
        }
        return values;
    }
}
