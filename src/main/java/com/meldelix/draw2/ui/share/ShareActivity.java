/*
 * Screen where the player finishes sharing a drawing. onCreate hides the keyboard and reads the
 * parental-control flag. It binds the done button and, without parental control, the caption
 * views. It then reads the share map from the "data" extra, makes a thumbnail from its
 * "imagePath", and posts a SendMoveTrackRunnable. Done, back and the close action all take the
 * same path: the button is disabled, a sending message is set and a RefreshShareRunnable is
 * posted. startUpload starts ShareMoveTask once per instance, and publishFeedItem builds a
 * drawings feed item and posts it on the event bus as a FeedItemRequest.
 */
package com.meldelix.draw2.ui.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.ui.cells.ToggleCell;
import com.meldelix.draw2.FeedItemRequest;
import com.meldelix.draw2.InterstitialActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.RefreshShareRunnable;
import com.meldelix.draw2.SendMoveTrackRunnable;
import com.meldelix.draw2.ShareMoveTask;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.ads.SMAdManager.AdType;
import com.meldelix.draw2.ads.SMAdManager.AdZone;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMParentalControlModel;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.SMButton;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.sdk.mobileads.InterstitialAd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ShareActivity extends InterstitialActivity implements View.OnClickListener {

    private static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * One ad zone is used both to build the interstitial and to look up its ad unit id.
     */
    private static final SMAdManager.AdZone interstitialZone = SMAdManager.AdZone.interstitial;

    protected ImageView captionImage;
    /**
     * Set on the first startUpload call and never cleared here, so later calls do nothing.
     */
    protected boolean uploadStarted;
    protected LinearLayout captionLayout;

    /**
     * These static accessors give other classes the activity's protected sharing state.
     */
    public static boolean isParentalControlActive(ShareActivity activity) {
        return activity.parentalControlActive;
    }

    public static ToggleCell getFacebookToggle(ShareActivity activity) {
        return activity.facebookToggle;
    }

    public static ToggleCell getTwitterToggle(ShareActivity activity) {
        return activity.twitterToggle;
    }

    public static ToggleCell getPublicToggle(ShareActivity activity) {
        return activity.publicToggle;
    }

    public static ToggleCell getGameShowToggle(ShareActivity activity) {
        return activity.gameShowToggle;
    }

    /**
     * The sharing choices made for this post are kept as the defaults for the next one.
     */
    public static void updateSharing(ShareActivity activity) {
        // Under parental control the stored defaults are left unchanged; otherwise all four
        // toggles are written back as they stand now, including any that were forced off.
        if (!activity.parentalControlActive) {
            SettingsStore settings = SettingsStore.getInstance();
            settings.setBoolean(R.string.settings_key_sharing_facebook, activity.facebookToggle.isToggled());
            settings.setBoolean(R.string.settings_key_sharing_twitter, activity.twitterToggle.isToggled());
            settings.setBoolean(R.string.settings_key_sharing_public, activity.publicToggle.isToggled());
            settings.setBoolean(R.string.settings_key_sharing_gameshow, activity.gameShowToggle.isToggled());
        }
    }
    /**
     * Null under parental control because setupCaptionViews is skipped then; captionImage and
     * captionLayout are null in that case as well.
     */
    public EditText captionInput;
    /**
     * Share payload from the "data" intent extra, whose "imagePath" entry createThumbnail reads;
     * it stays null when the intent has no extras.
     */
    public Map<String, Object> shareData;
    public SMButton doneButton;

    @Override
    protected void setupActionBar(){
        super.setupActionBar();
        LinearLayout backButton = (LinearLayout)getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back_layout);

        // The back layout in the custom action bar gets no click listener, so leaving goes through
        // onBackPressed or closeScreen, which both run the done flow.
        backButton.setOnClickListener(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden on entry even though the screen has a caption field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Read again after super.onCreate, so bindViews2 and loadShareData branch on the current
        // value.
        parentalControlActive = SMParentalControlModel.getInstance().isActivated();
        bindViews2();
        // Must follow bindViews2, because loadShareData puts the thumbnail into captionImage,
        // which setupCaptionViews binds.
        loadShareData();
        // Delay the sending of the message until we return to the message loop.
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper makes the runnable run after onCreate returns rather than
        // inside it.
        handler.post(new SendMoveTrackRunnable(this));
    }

    @Override
    public int getLayoutId() {
        // Under parental control a separate safe-mode layout is used; otherwise the inherited
        // layout is used.
        return this.parentalControlActive ? R.layout.share_header_safe_mode : super.getLayoutId();
    }

    private void bindViews2() {
        this.doneButton = (SMButton)findViewById(R.id.share_done);
        this.doneButton.setOnClickListener(this);

        if (!this.parentalControlActive) {
            setupCaptionViews();
        }
    }

    private void setupCaptionViews() {
        captionLayout = (LinearLayout)findViewById(R.id.add_caption);
        captionInput = (EditText)captionLayout.findViewById(R.id.caption);
        captionImage = (ImageView)captionLayout.findViewById(R.id.caption_image);

        // Show or hide share to game show
        if (!MapUtils.getBoolean(DependencyManager.getInstance().getValuesFromSetup(), "shareToGameShow.enabled", false)) {
            // Uses the same "shareToGameShow.enabled" setup value, default false; here the toggle
            // is only switched off, not hidden.
            gameShowToggle.setToggleState(false);
        }

        LanguageManager l = LanguageManager.getInstance();
        captionInput.setHint(l.getStringById(R.string.package_share, R.string.key_share_add_caption));
        SMTextView tv = (SMTextView)findViewById(R.id.share_options_header);
        // Upper-cased with the default locale, since toUpperCase without an argument uses it.
        tv.setText(tv.getText().toString().toUpperCase());
    }

    @SuppressWarnings("unchecked")
    private void loadShareData() {
        Bundle extras = getIntent().getExtras();

        if (extras == null)
        {
            // TODO: Log a showstopper error
        } else {
            this.shareData = (Map<String, Object>)extras.get("data");
            if (!this.parentalControlActive) {
                // The thumbnail is built only when the caption views were bound.
                captionImage.setImageBitmap(createThumbnail());
            }
            if (this.shareData == null) {
                // TODO: Log a showstopper error
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(doneButton)) {
            // Disabling the button stops further taps from posting more share runnables; the label
            // and the progress message both switch to the localized sending text.
            doneButton.setEnabled(false);
            doneButton.setText(LanguageManager.getInstance().getStringById(R.string.package_matchlist, R.string.key_matchlist_sending));
            setProgressMessage(LanguageManager.getInstance().getStringById(R.string.package_matchlist, R.string.key_matchlist_sending));

            // Run the share task in the message loop, otherwise the dialog won't show up in time
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new RefreshShareRunnable(this));
        }
    }

    public void startUpload() {
        if (!this.uploadStarted) {
            this.uploadStarted = true;
            new ShareMoveTask(this).execute(SomethingApplication.getWorkerHandler());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private Bitmap createThumbnail() {
        // 44dp converted to pixels for the current density; this is the longest side the thumbnail
        // may have.
        float maxdim = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0f, getResources().getDisplayMetrics());
        String movePath = (String)shareData.get("imagePath");
        Bitmap originalImage = SomethingApplication.getBitmapManager().loadFile(movePath, (BitmapFactory.Options)null);
        // A file that fails to load gives no thumbnail, and captionImage is then given null.
        if (originalImage == null) {
            return null;
        }

        // Dividing both sides by the larger ratio fits the longer side to maxdim and keeps the
        // aspect ratio. At density 2, maxdim is 88px, so an 880x440 image gets scale 10 and
        // becomes 88x44. A smaller 44x22 image gets scale 0.5 and is enlarged to 88x44.
        float scale = Math.max(originalImage.getWidth() / maxdim, originalImage.getHeight() / maxdim);
        Bitmap image = null;
        try {
            image = Bitmap.createScaledBitmap(originalImage, (int)(originalImage.getWidth() / scale), (int)(originalImage.getHeight() / scale), true);
        } catch (OutOfMemoryError e) {
            // Free everything we can before trying again.
            SomethingApplication.getBitmapManager().clearMemoryCache();
            System.gc();

            try {
                // Only one retry is made; if it also runs out of memory, image stays null and null
                // is returned.
                image = Bitmap.createScaledBitmap(originalImage, (int)(originalImage.getWidth() / scale), (int)(originalImage.getHeight() / scale), true);
            } catch (OutOfMemoryError e2) {
                // TODO: Log an error, out of memory.
            }
        }

        return image;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void publishFeedItem(int feedItemType, byte[] moveData, boolean isPrivate, String caption, String prompt, long timestamp, byte[] thumbnailData)
    {
        // Create the feed item for the current move
        SMFeedItemVO feedItem = new SMFeedItemVO();
        // The app id string must parse as an int, otherwise parseInt throws NumberFormatException.
        feedItem.setAppId(Integer.parseInt(SomethingApplication.getAppId()));
        feedItem.setUserId(AppCredentials.SHARED_INSTANCE.getUserId());
        feedItem.setFeedName("drawings");
        // The sender list has a single entry, the current user.
        feedItem.setFromUserIds(Arrays.asList(new String [] {AppCredentials.SHARED_INSTANCE.getUserId()}));
        feedItem.setType(feedItemType);
        feedItem.setIsPrivate(isPrivate);
        if (caption != null ) {
            feedItem.setCaption(caption);
        } else {
            feedItem.setCaption(null);
        }
        feedItem.setTimestamp(timestamp);

        // Hash map to store additional data that is specific to feed items of this type
        Map<String, Object> meta = new HashMap<String, Object>();

        //add the move word to the json object
        if (prompt == null) {
            // A missing prompt is stored as an empty word rather than left out of meta.
            prompt = "";
        }
        meta.put("word", prompt);

        // Base64-encode the move data
        String attachmentUrl = Base64.encodeToString(moveData, Base64.DEFAULT);
        // The encoded move is stored inline as a data URI, so the feed item carries the drawing
        // itself rather than a link to it.
        attachmentUrl = String.format(Locale.ENGLISH, "%s%s", "data:application/binary;base64,", attachmentUrl);
        meta.put("attachmentUrl", attachmentUrl);

        feedItem.setMeta(meta);

        // Save the thumbnail image to the in-memory disk cache (needed if this move was "published" to
        // this user's feed, so it'll be displayed in their my feed list immediately).
        if (thumbnailData != null && thumbnailData.length > 0) {
            // generate a fake url so the cache stores the image bytes
            String fakeUrl = String.format(Locale.ENGLISH, "http://local/fakefeeditem/%d",timestamp);
            // The placeholder URL is built from the timestamp, so two items published with the
            // same timestamp share one cache entry. The bitmap is saved under the "feed" group,
            // and the same URL becomes the item's image URL.
            Bitmap img = SomethingApplication.getBitmapManager().loadBytes(thumbnailData, fakeUrl);

            SomethingApplication.getBitmapManager().saveBitmap(img, fakeUrl, "feed");
            feedItem.setImageUrl(fakeUrl);
        }

        // Invalidate the user's timelines so that they'll be reloaded if they go back
        SomethingApplication.getDataManager().invalidateTimeline(AppCredentials.SHARED_INSTANCE.getUserId());
        SomethingApplication.getDataManager().invalidateFeed(AppCredentials.SHARED_INSTANCE.getUserId());

        // Fire off a request to create this feed item
        SomethingApplication.getEventBus().post(new FeedItemRequest(feedItem));
    }

    @Override
    public void onBackPressed() {
        // Back is turned into a done tap, so leaving the screen still sends the share.
        onClick(this.doneButton);
    }

    @Override
    protected void closeScreen() {
        // The close action takes the same done path as back.
        onClick(this.doneButton);
    }

    @Override
    protected InterstitialAd createZadeInterstitial() {
        // Built for the interstitial zone, with this activity passed as both trailing arguments.
        return SMAdManager.createInterstitialAd(interstitialZone, this, this);
    }

    @Override
    protected String getZadeInterstitialSlotName() {
        // The ad unit id comes from the ad manager for the interstitial type in the same zone.
        return SMAdManager.getInstance().getAdUnitId(SMAdManager.AdType.interstitial, interstitialZone);
    }

}
