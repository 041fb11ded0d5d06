package com.meldelix.sdk.zap.mraid.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.meldelix.sdk.zap.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.zap.mraid.MRAIDContactPhoto;
import com.meldelix.sdk.zap.mraid.MRAIDDelegate.GetContactPhotosCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Loads contact photos for the given list of contact IDs
 */
public class MRAIDGetContactPhotosBlock implements Runnable {
    private static final String LOG_TAG = MRAIDGetContactPhotosBlock.class.getSimpleName();

    private final Context mContext;
    private final List<String> mContactIds;
    private final GetContactPhotosCallback mCallback;
    private boolean mIsCancelled = false;

    /**
     * Construct the photo loader.
     * @param context
     * @param contactIds The list of contact IDs to load
     * @param callback The callback to notify when photos are loaded
     */
    public MRAIDGetContactPhotosBlock(Context context, List<String> contactIds, GetContactPhotosCallback callback) {
        mContext = context.getApplicationContext();
        mContactIds = contactIds;
        mCallback = callback;
    }

    /**
     * Load contact photos
     * @param context
     * @param contactIds The list of contact IDs to load
     * @param callback The callback to notify when photos are loaded
     * @return An instance of the getContactPhotos block
     */
    public static MRAIDGetContactPhotosBlock getContactPhotos(Context context, List<String> contactIds, GetContactPhotosCallback callback) {
        return getContactPhotos(ServiceThreadPoolExecutor.getSharedThreadPool(), context, contactIds, callback);
    }

    /**
     * Load contact photos
     * @param executor The executor to load the photos on
     * @param context
     * @param contactIds The list of contact IDs to load
     * @param callback The callback to notify when photos are loaded
     * @return An instance of the getContactPhotos block
     */
    public static MRAIDGetContactPhotosBlock getContactPhotos(Executor executor, Context context, List<String> contactIds, GetContactPhotosCallback callback) {
        MRAIDGetContactPhotosBlock getContactPhotosBlock = new MRAIDGetContactPhotosBlock(context, contactIds, callback);
        executor.execute(getContactPhotosBlock);
        return getContactPhotosBlock;
    }

    /**
     * Cancel photo loading
     */
    public void cancel() {
        mIsCancelled = true;
    }

    /**
     * Is loading cancelled?
     * @return
     */
    public boolean isCancelled() {
        return mIsCancelled;
    }

    @Override
    public void run() {
        if (!MRAIDContactPhoto.isSupported() || mContactIds.isEmpty()) {
            mCallback.onComplete();
            return;
        }

        String[] contactIds = new String[mContactIds.size()];
        StringBuilder ids = new StringBuilder("_id = ?".length() * contactIds.length + (" OR ".length() * (contactIds.length-1)));
        for (int i=0; i < mContactIds.size(); i++) {
            contactIds[i] = mContactIds.get(i);
            if (i > 0) {
                ids.append(" OR ");
            }
            ids.append("_id = ?");
        }

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cur = null;
        try {
            cur = contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI
                    , null
                    , ids.toString()
                    , contactIds
                    , null);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Exception getting contacts: ", e);
        }

        if (cur != null) {
            try {
                while (!mIsCancelled && cur.moveToNext()) {
                    MRAIDContactPhoto contactWithPhoto = new MRAIDContactPhoto();
                    contactWithPhoto.id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    contactWithPhoto.photo = this.getContactPhoto(contentResolver, contactWithPhoto.id);
                    mCallback.onLoadedContactPhoto(contactWithPhoto);
                }

            } finally {
                cur.close();
            }
        }

        mCallback.onComplete();
    }


    /**
     * Get the contact photo for the specified contact ID. Returns null if the contact has no photo.
     * @param resolver ContentResolver instance
     * @param contactId The contact ID to fetch the image for
     * @return
     */
    public byte[] getContactPhoto(ContentResolver resolver, String contactId) {
        byte[] photoData = null;
        if (MRAIDContactPhoto.isSupported()) {
            try {
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                        resolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId, 10)));
                if (input != null) {
                    try {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                        int nRead;
                        byte[] data = new byte[1024];
                        while ((nRead = input.read(data)) != -1) {
                            buffer.write(data, 0, nRead);
                        }
                        photoData = buffer.toByteArray();
                    } finally {
                        input.close();
                    }
                }

            } catch (IOException e) {
                Log.e(LOG_TAG, "Exception reading contact photo for contact " + contactId, e);
            }
        }

        return photoData;
    }
}
