package com.meldelix.sdk.zap.mraid.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.meldelix.sdk.zap.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.zap.mraid.MRAIDContact;
import com.meldelix.sdk.zap.mraid.MRAIDContactPhoto;
import com.meldelix.sdk.zap.mraid.MRAIDDelegate.GetContactsCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Loads a list of contacts.
 */
public class MRAIDGetContactsBlock implements Runnable {
    private static final String LOG_TAG = MRAIDGetContactsBlock.class.getSimpleName();
    private static final int DEFAULT_PAGE_SIZE = 20;

    private final Context mContext;
    private final int mOffset;
    private final int mMaxResults;
    private final int mPageSize;
    private final GetContactsCallback mCallback;
    private boolean mIsCancelled = false;

    /**
     * Construct the get contacts loader.
     * @param context
     * @param offset Specifies the starting offset of the list to load. This value is ignored if it is less than zero.
     * @param limit Specifies the maximum number of results to load.
     * @param pageSize Specifies how often to invoke the callback while loading. Defaults to 20.
     * @param callback The callback to notify as contact data is being loaded.
     */
    public MRAIDGetContactsBlock(Context context, int offset, int limit, int pageSize, GetContactsCallback callback) {
        mContext = context.getApplicationContext();
        mOffset = offset >= 0 ? offset : 0;
        mMaxResults = limit;
        mPageSize = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
        mCallback = callback;
    }

    /**
     * Loading the contact list.
     * @param context
     * @param offset Specifies the starting offset of the list to load. This value is ignored if it is less than zero.
     * @param limit Specifies the maximum number of results to load.
     * @param callback The callback to notify as contact data is being loaded.
     * @return An instance of the MRAIDGetContactsBlock
     */
    public static MRAIDGetContactsBlock getContacts(Context context, int offset, int limit, GetContactsCallback callback) {
        return getContacts(ServiceThreadPoolExecutor.getSharedThreadPool(), context, offset, limit, callback);
    }

    /**
     * Load contacts on a specified executor.
     * @param executor The executor to load contacts on
     * @param context
     * @param offset Specifies the starting offset of the list to load. This value is ignored if it is less than zero.
     * @param limit Specifies the maximum number of results to load.
     * @param callback The callback to notify as contact data is being loaded.
     * @return An instance of the MRAIDGetContactsBlock
     */
    public static MRAIDGetContactsBlock getContacts(Executor executor, Context context, int offset, int limit, GetContactsCallback callback) {
        MRAIDGetContactsBlock getContactsBlock = new MRAIDGetContactsBlock(context, offset, limit, callback);
        executor.execute(getContactsBlock);
        return getContactsBlock;
    }

    public MRAIDGetContactsBlock(Context context, int offset, int limit, GetContactsCallback callback) {
        this(context, offset, limit, DEFAULT_PAGE_SIZE, callback);
    }

    public void cancel() {
        mIsCancelled = true;
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    @Override
    public void run() {
        if (mMaxResults == 0) {
            mCallback.onComplete(0);
            return;
        }

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cur = null;
        try {
            cur = contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI
                    , null
                    , ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ?"
                    , new String[] { "1" }
                    , ContactsContract.Contacts.DISPLAY_NAME + " ASC" // sort on displayName
                    );
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Exception getting contacts: ", e);
        }
        int totalCount = 0;
        if (cur != null) {
            try {
                totalCount = cur.getCount();

                List<MRAIDContact> contacts = new ArrayList<MRAIDContact>(mPageSize);
                boolean hasMoreResults = cur.moveToPosition(mOffset);

                int count = 0;
                while (!mIsCancelled && hasMoreResults) {
                    MRAIDContact contact = new MRAIDContact();
                    contact.id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    contact.name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    contact.hasPhoto = hasPhoto(contentResolver, contact.id);

                    // Read the list of phone numbers
                    Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contact.id}, null);
                    while (phones.moveToNext()) {
                        int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        contact.addPhoneNumber(type, number);
                    }
                    phones.close();

                    contacts.add(contact);
                    count++;
                    hasMoreResults = count < mMaxResults && !mIsCancelled && cur.moveToNext();
                    if (!mIsCancelled && (count % mPageSize == 0 || !hasMoreResults)) {
                        mCallback.onLoadedContacts(contacts, totalCount, hasMoreResults);
                        contacts.clear();
                    }
                }

            } finally {
                cur.close();
            }
        }

        mCallback.onComplete(totalCount);
    }

    /**
     * Returns true if the specified contact ID has a photo.
     * @param resolver
     * @param contactId
     * @return
     */
    public static boolean hasPhoto(ContentResolver resolver, String contactId) {
        boolean hasPhoto = false;
        if(MRAIDContactPhoto.isSupported()) {
            try {
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                        resolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));

                if (input != null) {
                    input.close();
                    hasPhoto = true;
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Exception checking for contact photo for contact id " + contactId, e);
            }
        }
        return hasPhoto;
    }

}
