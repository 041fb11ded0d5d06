/*
 * launchDefault puts the feed item into SMFeedCacheRegistry and passes only its uri in the intent,
 * and onCreate looks the item up there again. The screen lists comments from CommentListAdapter
 * under the drawing card as header, then asks SMFeedDetailsModel for fresh details. Their callback
 * is moved to the UI thread, where refresh rebinds both views. Sending a comment goes through
 * SMFeedModel and rebinds the current item at once.
 */
package com.meldelix.draw2.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.CommentListAdapter;
import com.meldelix.draw2.FeedDetailItemView;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedDetailsModel;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMFeedModel;

/**
 * A drawing's details: its card, its comments, and a field to add a comment. The details and
 * comments are fetched again when the screen opens.
 */
public class DetailedDrawingActivity extends BaseActivity implements View.OnClickListener, SMFeedDetailsModel.GetFeedItemDetailsCallback {
    public static final String EXTRA_FEED_URI = "feedUri";
    public static final String EXTRA_SHOW_OPTIONS = "showOptions";

    private SMFeedItemVO feedItem;
    private FeedDetailItemView detailView;
    private CommentListAdapter commentAdapter;
    private EditText commentField;

    /**
     * Opens the details of a drawing; with showOptions the comment field gets the focus.
     */
    public static void launchDefault(Context context, SMFeedItemVO feedItem, boolean showOptions) {
        // Caching first is required: onCreate finds the item only through the registry by this
        // uri, and it closes the screen when the item is missing.
        SMFeedCacheRegistry.getInstance().addFeedItemToCache(feedItem);
        Intent intent = new Intent(context, DetailedDrawingActivity.class);
        // Lets the call work from a context that isn't an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FEED_URI, feedItem.getUri());
        intent.putExtra(EXTRA_SHOW_OPTIONS, showOptions);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedItem = SMFeedCacheRegistry.getInstance().getCachedFeedItem(getIntent().getStringExtra(EXTRA_FEED_URI));
        // Without a cached item there is nothing to bind, so the screen closes before any content
        // is set.
        if (feedItem == null) {
            finish();
            return;
        }
        // Comes after feedItem is loaded, because getScreenTitle reads that item's meta word.
        refreshTitle();
        setContentView(R.layout.detailed_drawing_activity);
        ListView list = (ListView) findViewById(R.id.detailed_drawing_list);
        detailView = new FeedDetailItemView(this);
        detailView.bindItem(false, feedItem);
        // The header is added before setAdapter, which older ListView versions require.
        list.addHeaderView(detailView);
        commentAdapter = new CommentListAdapter(this, feedItem);
        list.setAdapter(commentAdapter);
        commentField = (EditText) findViewById(R.id.detailed_drawing_comment);
        commentField.setHint(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_comment_placeholder));
        findViewById(R.id.detailed_drawing_send).setOnClickListener(this);
        // The only effect of this extra here is focusing the comment field.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_OPTIONS, false)) {
            commentField.requestFocus();
        }
        // Requested last, once the views that the callback will rebind exist.
        SomethingApplication.getDataManager().getFeedDetailsModel().getFeedItemDetails(feedItem, this);
    }

    /**
     * Fresh details arrive (off the main thread).
     */
    @Override
    public void onComplete(SMFeedItemVO item) {
        // A null result leaves the item already shown on screen.
        if (item != null) {
            // Views must be rebound on the UI thread, so the item travels with this activity in
            // DetailsRefreshRunnable.
            runOnUiThread(new DetailsRefreshRunnable(this, item));
        }
    }

    /**
     * Shows the given state of the drawing and its comments.
     */
    public void refresh(SMFeedItemVO item) {
        feedItem = item;
        detailView.bindItem(false, item);
        commentAdapter.setFeedItem(item);
    }

    @Override
    public void onClick(View view) {
        String text = commentField.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the field as it is.
        if (text.length() > 0) {
            SMFeedModel.commentOnFeedItem(feedItem, text);
            commentField.setText("");
            // Rebinds the current item at once rather than waiting for fresh details from the
            // server.
            refresh(feedItem);
        }
    }

    @Override
    protected String getScreenTitle() {
        // Returns an empty title while no item is loaded, as when onCreate finishes early.
        return feedItem == null ? "" : feedItem.getMetaWord();
    }
}
