/*
 * An ImageView that can measure its height against the width spec, so that in square mode the
 * height follows the width.
 */
package com.meldelix.draw2.ui.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of a feed item; square cells make it as tall as it is wide.
 */
public class FeedItemImageView extends ImageView {
    private boolean square;

    public FeedItemImageView(Context context) {
        super(context);
    }

    public FeedItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(boolean square) {
        this.square = square;
        // Measuring depends on this flag, so a change needs a new layout pass to take effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In square mode the width spec is used for both dimensions: with an exact width of 320px,
        // the height is also measured as exactly 320px.
        super.onMeasure(widthMeasureSpec, square ? widthMeasureSpec : heightMeasureSpec);
    }
}
