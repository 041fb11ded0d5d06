/*
 * Base row for the simple feed cells. It inflates the sent-drawing layout into itself and keeps
 * four of its views, which subclasses fill through showUser, showTime and text.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;

/**
 * A feed row of a picture, a title, an action line and a time, as the sent-drawing cell shows
 * them; the feed's simple cells fill it in.
 */
public class FeedTextCell extends LinearLayout {
    protected final TextView titleView;
    protected final TextView actionView;
    protected final TextView timeView;
    protected final ImageView pictureView;

    public FeedTextCell(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout to the cell, so the findViewById
        // calls below must come after it.
        inflate(context, R.layout.sent_you_a_drawing_cell, this);
        titleView = (TextView) findViewById(R.id.title_text);
        actionView = (TextView) findViewById(R.id.game_action_text);
        timeView = (TextView) findViewById(R.id.game_time_text);
        pictureView = (ImageView) findViewById(R.id.game_player_imageview);
    }

    /**
     * Shows the user's name and picture; an uncached user shows the default picture only.
     */
    protected void showUser(String userId) {
        // Only the cache is read, so an uncached user gets an empty title rather than a fetch.
        SMUserVO user = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(userId);
        titleView.setText(user == null ? "" : user.getDisplayName());
        pictureView.setImageDrawable(SomethingApplication.getBitmapManager().getDrawableOrCached(userId, new ImageViewTarget(pictureView), R.drawable.dummy_default_profile_0, false));
    }

    protected void showTime(String text) {
        timeView.setText(text);
        // Null or empty text hides the time line entirely, so passing "" collapses it.
        timeView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    protected static String text(int keyId) {
        // Looks the key up in the feed package of the language manager.
        return LanguageManager.getInstance().getStringById(R.string.package_feed, keyId);
    }
}
