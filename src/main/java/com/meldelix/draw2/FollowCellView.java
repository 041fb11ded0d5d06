/*
 * Shows a follow feed item as a list row. The layout is inflated once, and each setFeedItem call
 * reads the first acting user id and looks that user up in the shared user cache. It then fills
 * the localized title, the time-ago label and a click handler that opens that user's profile.
 * Binding only replaces content, so the view can be rebound for recycled rows.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.HashMap;
import java.util.Map;

public class FollowCellView extends RelativeLayout {

    private ImageView profileImage;

    /**
     * Static, so the cache is fetched from the data manager once when the class loads and is
     * shared by every cell.
     */
    private static SMUserCacheModel userCache = SomethingApplication.getDataManager().getUserCacheModel();

    private TextView timeText;

    private SMFeedItemVO feedItem;

    /**
     * Package-visible so ProfileClickListener reads it at click time, after the latest bind.
     */
    String userId;

    private TextView titleText;

    public FollowCellView(Context context) {
        super(context);
        initViews();

    }

    private void initViews() {
        View.inflate(getContext(), R.layout.someone_is_following_me_cell, this);
        setBackgroundResource(R.drawable.cell_solo_84_bg);
        profileImage = (ImageView) findViewById(R.id.profile_picture);
        titleText = (TextView) findViewById(R.id.action_title);
        timeText = (TextView) findViewById(R.id.action_time);
    }

    public void setFeedItem(SMFeedItemVO item) {
        feedItem = item;
        // Requires at least one from-user id; only the first is shown.
        userId = feedItem.getFromUserIds().get(0);
        // The avatar is always the fixed follow icon; no user picture is loaded here.
        profileImage.setImageResource(R.drawable.icon_follow_avatar);
        SMUserVO user = userCache.getCachedUser(userId);
        // An uncached user gets an empty name and no fetch is made.
        if (user != null) {
            bindActionText(user.getDisplayName());
        } else {
            bindActionText("");
        }
    }

    protected void bindActionText(String actingUserName) {
        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put("name", LanguageManager.getInstance().toLanguageKey(actingUserName, true));
        // The localized template receives the name under the "name" key, and the plain name is
        // then highlighted within the result.
        String actionText = LanguageManager.getInstance().getFormattedStringById(
                R.string.package_feed, R.string.key_feed_social_follow_drawing, dict);
        titleText.setText(UiUtils.createHighlightedText(getContext(), actingUserName, actionText));

        // A zero or negative timestamp hides the time label instead of showing it.
        if (feedItem.getTimestamp() > 0) {
            timeText.setText(TimeAgoFormatter.formatTimeAgo(feedItem.getTimestamp()));
            timeText.setVisibility(VISIBLE);
        } else {
            timeText.setVisibility(GONE);
        }

        // A new listener is set on each bind; it reads userId only when clicked.
        this.setOnClickListener(new ProfileClickListener(this));
    }

}
