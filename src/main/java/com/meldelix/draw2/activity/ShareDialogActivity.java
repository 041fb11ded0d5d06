/*
 * Shows a dialog-style screen of share actions for one cached feed item: save to the gallery,
 * Facebook, Twitter, email, set as profile, and delete for the item's owner or report for others.
 * start() passes the item's uri and reference uri as extras. onCreate looks the item up in
 * SMFeedCacheRegistry and wires each button to a listener class, which calls back through the
 * static accessors. Image files go under Pictures/"Draw Something Images" as PNGs. The activity is
 * on the event bus between onResume and onPause to hear about deletions, and the progress dialog
 * is dismissed on pause and destroy.
 */
package com.meldelix.draw2.activity;

import android.widget.Toast;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.meldelix.draw2.AuthManager;
import com.meldelix.draw2.CancelShareClickListener;
import com.meldelix.draw2.ShareDeleteClickListener;
import com.meldelix.draw2.DismissShareProgressRunnable;
import com.meldelix.draw2.ErrorToast;
import com.meldelix.draw2.FacebookShareClickListener;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.LoadingDialog;
import com.meldelix.draw2.ReportClickListener;
import com.meldelix.draw2.SaveToRollClickListener;
import com.meldelix.draw2.ShareDeletedEventRunnable;
import com.meldelix.draw2.ShareBitmapLoadCallback;
import com.meldelix.draw2.ShareAuthCallback;
import com.meldelix.draw2.ShareDialogCallback;
import com.meldelix.draw2.ShareEditProfileListener;
import com.meldelix.draw2.ShareFeedRunnable;
import com.meldelix.draw2.ShareFileListener;
import com.meldelix.draw2.ShareImageListener;
import com.meldelix.draw2.ShareSaveClickListener;
import com.meldelix.draw2.ShowProgressDialogRunnable;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.TwitterManager;
import com.meldelix.draw2.TwitterShareClickListener;
import com.meldelix.draw2.UiUtils;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.share.SMShareEventDeleted;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.SMButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ShareDialogActivity extends Activity {
    private static final String TAG = ShareDialogActivity.class.getSimpleName();

    private String baseImageUrl;
    private View addToGalleryButton;
    private SMButton closeButton;
    /**
     * Set only after super.onDestroy. showToast reads it to avoid posting work to a destroyed
     * activity.
     */
    private boolean destroyed;
    private View deleteButton;
    private SMFeedItemVO feedItem;
    private String feedItemUri;
    private View facebookButton;
    private View reportButton;
    private String referenceUri;
    private View setAsProfileButton;
    private View twitterButton;
    private View emailButton;
    /**
     * Public so the listener and runnable classes can show and dismiss it. onActivityResult
     * dismisses it when Twitter auth fails.
     */
    public LoadingDialog progressDialog;

    public static TwitterManager getTwitterManager() {
        // The app's current Twitter manager: a logout replaces it, and the sign-in result goes to that one.
        return SomethingApplication.getDataManager().getAppSettingsModel();
    }

    /**
     * These static accessors expose private state and methods to the listener classes wired in
     * onCreate.
     */
    public static SMFeedItemVO getFeedItem(ShareDialogActivity activity) {
        return activity.feedItem;
    }

    public static File writeBitmap(Bitmap bitmap, File file) {
        return writeBitmapToFile(bitmap, file);
    }

    public static File getImageFileFor(SMFeedItemVO feedItem) {
        return getImageFile(feedItem);
    }

    public static void sendImageFile(ShareDialogActivity activity, File file) {
        activity.sendImageFile(file);
    }

    public static void showToast(ShareDialogActivity activity, String message) {
        activity.showToast(message);
    }

    public static void refreshOnUiThread(ShareDialogActivity activity) {
        activity.refreshOnUiThread();
    }

    public static String getBaseImageUrl(ShareDialogActivity activity) {
        return activity.baseImageUrl;
    }

    public static void ensureFacebookThenShare(ShareDialogActivity activity) {
        activity.ensureFacebookThenShare();
    }

    public static void openTwitterPost(ShareDialogActivity activity) {
        activity.openTwitterPost();
    }

    public static String getFeedItemUri(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.feedItemUri;
    }

    public static String getReferenceUri(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.referenceUri;
    }

    /**
     * NEW_TASK lets a non-activity context start the screen. REORDER_TO_FRONT brings an existing
     * instance forward instead of stacking a new one.
     */
    public static void start(Context context, String feedItemUri, String referenceUri) {
        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("uri", feedItemUri);
        intent.putExtra("referenceUri", referenceUri);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);
        this.feedItemUri = getIntent().getStringExtra("uri");
        this.referenceUri = getIntent().getStringExtra("referenceUri");
        // The item must already be in the feed cache. If it is missing, the activity finishes and
        // returns before any view is looked up.
        this.feedItem = SMFeedCacheRegistry.getInstance().getCachedFeedItem(this.feedItemUri);
        if (this.feedItem == null) {
            finish();
            return;
        }
        this.baseImageUrl = this.feedItem.getBaseImageUrl();
        this.addToGalleryButton = findViewById(R.id.share_add_to_gallery_button);
        this.facebookButton = findViewById(R.id.share_via_fb_button);
        this.deleteButton = findViewById(R.id.delete_button);
        this.emailButton = findViewById(R.id.share_via_email_button);
        this.reportButton = findViewById(R.id.report_button);
        this.twitterButton = findViewById(R.id.share_via_twitter_button);
        this.closeButton = (SMButton) findViewById(R.id.close_button);
        this.setAsProfileButton = findViewById(R.id.set_as_profile_button);
        ((IcsLinearLayout) findViewById(R.id.share_options_container)).setDividerDrawable(getResources().getDrawable(R.drawable.share_items_divider));
        ((IcsLinearLayout) findViewById(R.id.share_options_container)).setShowDividers(2);
        // Ownership uses the first from-user id: of the reference item when shouldUseReferenceItem
        // is true, otherwise of the item itself. The list must be non-empty. Owners see delete,
        // everyone else sees report.
        boolean isUser = this.feedItem.shouldUseReferenceItem() ?
                this.feedItem.getReferenceItem().getFromUserIds().get(0).equals(AppCredentials.SHARED_INSTANCE.getUserId()) :
                this.feedItem.getFromUserIds().get(0).equals(AppCredentials.SHARED_INSTANCE.getUserId());
        if (isUser) {
            deleteButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.VISIBLE);
        }

        ShareDialogCallback shareDialogCallback = new ShareDialogCallback(this);
        this.addToGalleryButton.setOnClickListener(new SaveToRollClickListener(this, shareDialogCallback));
        this.facebookButton.setOnClickListener(new FacebookShareClickListener(this));
        ShareImageListener shareImageListener = new ShareImageListener(this);
        this.twitterButton.setOnClickListener(new TwitterShareClickListener(this, shareImageListener));

        this.closeButton.setOnClickListener(new CancelShareClickListener(this));

        ShareFileListener shareFileListener = new ShareFileListener(this);
        this.emailButton.setOnClickListener(new ShareSaveClickListener(this, shareFileListener));
        this.deleteButton.setOnClickListener(new ShareDeleteClickListener(this));
        this.reportButton.setOnClickListener(new ReportClickListener(this));
        this.setAsProfileButton.setOnClickListener(new ShareEditProfileListener(this));
    }

    protected void onResume() {
        // Registering before super.onResume and unregistering in onPause keeps the bus
        // registrations paired, so a resume cannot register twice.
        SomethingApplication.getEventBus().register(this);
        super.onResume();
        SomethingApplication.onActivityResumed(this);
    }

    protected void onPause() {
        // The progress dialog is dismissed before unregistering, so no dialog stays up while the
        // screen is in the background.
        refreshOnUiThread();
        SomethingApplication.getEventBus().unregister(this);
        super.onPause();
        SomethingApplication.onActivityPaused();
    }

    protected void onDestroy() {
        refreshOnUiThread();
        super.onDestroy();
        this.destroyed = true;
    }

    private void sendImageFile(File file) {
        // Shares the file as image/png through a chooser with a localized title. The dialog
        // finishes as soon as the chooser is launched.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/png");
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
        startActivity(Intent.createChooser(intent, LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_email_drawing)));
        finish();
    }

    public static void deleteImageFromGallery(Context context, File file) {
        // Deletes the MediaStore rows whose _data column equals the path. sqlEscapeString quotes
        // the path and doubles inner quotes, so /p/it's.png becomes '/p/it''s.png'.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s", new Object[]{"_data", DatabaseUtils.sqlEscapeString(file.getAbsolutePath())}), null);
    }

    public static File saveFeedImage(Bitmap bitmap, SMFeedItemVO feedItem) {
        return writeBitmapToFile(bitmap, getImageFile(feedItem));
    }

    private static File getImageFile(SMFeedItemVO feedItem) {
        // The directory is created on every call, and a failure to create it is not checked here.
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Draw Something Images";
        new File(path).mkdirs();
        // Without an item, the name is fixed, so each temporary save overwrites the previous file.
        if (feedItem == null) {
            return new File(path, "ds2_temp_image.png");
        }
        // Locale.ENGLISH keeps the digits in Western form. A meta word "cat" with timestamp 1234
        // gives ds2_cat_1234.png.
        return new File(path, String.format(Locale.ENGLISH, "ds2_%s_%s.png", new Object[]{feedItem.getMetaWord(), Long.valueOf(feedItem.getTimestamp())}));
    }

    /**
     * Returns the file when the stream opens, or null when opening throws IOException. The quality
     * argument 100 is ignored for PNG, which is lossless. Closing the buffered stream flushes it,
     * and closing the underlying stream afterwards has no further effect.
     */
    private static File writeBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * When Facebook is already connected, the share runs right away on the UI thread. Otherwise
     * ShareAuthCallback holds the same runnable for use once the account upgrade completes.
     */
    private void ensureFacebookThenShare() {
        ShareFeedRunnable shareFeedRunnable = new ShareFeedRunnable(this);
        if (AppCredentials.SHARED_INSTANCE.isFacebookConnected()) {
            runOnUiThread(shareFeedRunnable);
        } else {
            AuthManager.getInstance().upgradeToFacebook(this, new ShareAuthCallback(this, shareFeedRunnable));
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any Twitter auth result but RESULT_OK only dismisses
        // the progress dialog.
        if (requestCode == TwitterManager.AUTH_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // On success the auth data goes to the app settings model, and
                // ShareBitmapLoadCallback continues the share.
                SomethingApplication.getDataManager().getAppSettingsModel().handleAuthResult(data, new ShareBitmapLoadCallback(this));
            } else {
                UiUtils.dismissDialogSafely(this.progressDialog);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openTwitterPost() {
        // Passes the base image URL and the feed item uri on to the Twitter post screen, then
        // closes this dialog.
        Intent intent = new Intent(this, PostToTwitterDialogActivity.class);
        intent.putExtra("url", this.baseImageUrl);
        intent.putExtra("uri", this.feedItemUri);
        startActivity(intent);
        finish();
    }

    /**
     * The row's bucket_id is the hash of the absolute path, and datetaken is the current time. The
     * method returns the new content Uri, or null after showing an error toast through the sync
     * manager if the insert throws IllegalStateException.
     */
    public static Uri insertIntoGallery(Context context, String title, File file) {
        String absolutePath = file.getAbsolutePath();
        long dateTaken = System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("datetaken", Long.valueOf(dateTaken));
        contentValues.put("bucket_id", Integer.valueOf(absolutePath.hashCode()));
        contentValues.put("mime_type", "image/jpeg");
        contentValues.put("description", "Description");
        contentValues.put("_data", absolutePath);
        Uri uri = null;
        try {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (IllegalStateException e) {
            Toast errorToast = ErrorToast.makeText(SomethingApplication.getAppContext(), LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_unexpectederror), Toast.LENGTH_SHORT);
            SomethingApplication.getSyncManager().show(errorToast);
            return uri;
        }
    }

    private synchronized void showToast(String message) {
        // Skipped once the activity is finishing or destroyed. It shares the activity lock with
        // refreshOnUiThread, so a show and a dismiss cannot post in the middle of each other.
        if (!(isFinishing() || this.destroyed)) {
            runOnUiThread(new ShowProgressDialogRunnable(this, message));
        }
    }

    private synchronized void refreshOnUiThread() {
        runOnUiThread(new DismissShareProgressRunnable(this));
    }

    /**
     * Otto delivers this only while the activity is registered, between onResume and onPause. The
     * work is then moved to the UI thread.
     */
    @Subscribe
    public void feedItemRemoved(SMShareEventDeleted event) {
        runOnUiThread(new ShareDeletedEventRunnable(this, event));
    }
}
