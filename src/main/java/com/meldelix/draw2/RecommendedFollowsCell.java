/*
 * Static feed row inviting the user to see recommended follows. Its localized, partly highlighted
 * title is built once when the cell is constructed, and a tap starts RecommendedFollowsActivity in
 * a new task.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.googleplay.free.R;

import java.util.HashMap;
import java.util.Map;

/**
 * View item for the Recommended Follows link
 */
public class RecommendedFollowsCell extends RelativeLayout
{
    private TextView titleView;

    public RecommendedFollowsCell(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        inflate(getContext(), R.layout.recommended_follows_cell, this);

        titleView = (TextView) findViewById(R.id.action_title);

        Map<String, Object> mapRecommendFollows = new HashMap<String, Object>();    // Create tokens for replacement in the string

        // The emphasis label is read from the feed package by resource id; passed through
        // toLanguageKey, it fills the "emphasis" token of the full sentence.
        String emphasisLabel = LanguageManager.getInstance().getStringById(R.string.package_feed,
                R.string.key_feed_link_recommend_follows_emphasis);
        String emphasisString = LanguageManager.getInstance().toLanguageKey(emphasisLabel, true);
        mapRecommendFollows.put("emphasis", emphasisString);

        String recommendFollows = LanguageManager.getInstance().getFormattedStringById(R.string.package_feed,
                R.string.key_feed_link_recommend_follows, mapRecommendFollows);
        // The label itself, not its key form, is what gets highlighted within the sentence.
        SpannableStringBuilder finalText = UiUtils.createHighlightedText(getContext(), emphasisLabel, recommendFollows);

        titleView.setText(finalText);

        setOnClickListener(new RecommendedFollowsClickListener(this));
    }
}
