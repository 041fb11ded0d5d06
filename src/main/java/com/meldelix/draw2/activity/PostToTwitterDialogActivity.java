/*
 * Builds a dialog-style screen for sharing a drawing on Twitter. It reads url and uri from the
 * intent, shows the drawing from the bitmap manager, and wires a character counter, a cancel
 * button and a post button. The listener classes reach the fields through the static accessors and
 * share one TwitterManager held in a static field.
 */
package com.meldelix.draw2.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.draw2.CharCountWatcher;
import com.meldelix.draw2.CloseDialogClickListener;
import com.meldelix.draw2.PostTweetClickListener;
import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.TwitterManager;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.SMButton;

/**
 * Dialog used to share a drawing to twitter.
 */
public class PostToTwitterDialogActivity extends BaseActivity {
    private ImageView drawingImage;
    private EditText tweetText;
    private TextView charCount;
    private SMButton postButton;
    private SMButton cancelButton;
    /**
     * Used to look up the shown drawing and exposed through getUrl; uri is used only to find the
     * cached feed item.
     */
    private String url;
    private String uri;
    /**
     * Set when the class is initialized, so the application's data manager must be ready before
     * this class is first used.
     */
    private static final TwitterManager twitterManager = SomethingApplication.getDataManager().getAppSettingsModel();
    private SMFeedItemVO feedItem;

    // Accessors used by the listener classes
    public static TextView getCharCount(PostToTwitterDialogActivity activity) {
        return activity.charCount;
    }

    public static EditText getTweetText(PostToTwitterDialogActivity activity) {
        return activity.tweetText;
    }

    public static TwitterManager getTwitterManager() {
        return twitterManager;
    }

    public static SMFeedItemVO getFeedItem(PostToTwitterDialogActivity activity) {
        return activity.feedItem;
    }

    public static String getUrl(PostToTwitterDialogActivity activity) {
        return activity.url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_to_twitter_dialog);

        url = getIntent().getStringExtra("url");
        uri = getIntent().getStringExtra("uri");

        // Looked up in the feed cache by the uri extra; getFeedItem hands it to the listeners
        // exactly as found.
        feedItem = SMFeedCacheRegistry.getInstance().getCachedFeedItem(uri);
        drawingImage =
            (ImageView)findViewById(R.id.drawing_image);
        tweetText = (EditText)findViewById(R.id.tweet);
        charCount = (TextView)findViewById(R.id.text_count);
        postButton = (SMButton)findViewById(R.id.post_button);
        cancelButton = (SMButton)findViewById(R.id.cancel_button);

        // With no drawable for the URL the default is null, and setImageDrawable(null) leaves the
        // image view empty.
        Drawable image = SomethingApplication.getBitmapManager().getDrawableOrDefault(url, (Drawable) null);
        drawingImage.setImageDrawable(image);

        tweetText.setHint(LanguageManager.getInstance().getStringById(
            R.string.package_share, R.string.key_share_caption_only_header_title));
        // The watcher receives this activity, whose counter and text field it can reach through
        // the static accessors.
        tweetText.addTextChangedListener(new CharCountWatcher(this));
        cancelButton.setOnClickListener(new CloseDialogClickListener(this));
        postButton.setOnClickListener(new PostTweetClickListener(this));
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_share,
                R.string.key_share_share_to_twitter);
    }
}
