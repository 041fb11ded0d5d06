package com.meldelix.sdk.msc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that caches its measured size for the last measure specs and skips measuring again
 * for those specs.
 */
public class MeasuredRelativeLayout extends RelativeLayout {
    private SparseIntArray heightMeasures;
    private SparseIntArray widthMeasures;
    /**
     * Measured sizes are never negative, so -1 can mark a missing entry.
     */
    private final int INVALID_MEASURE = -1;

    public MeasuredRelativeLayout(Context context) {
        super(context);
        heightMeasures = new SparseIntArray();
        widthMeasures = new SparseIntArray();
    }

    public MeasuredRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        heightMeasures = new SparseIntArray();
        widthMeasures = new SparseIntArray();
    }

    public MeasuredRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        heightMeasures = new SparseIntArray();
        widthMeasures = new SparseIntArray();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasures.get(widthMeasureSpec, INVALID_MEASURE);
        int height = heightMeasures.get(heightMeasureSpec, INVALID_MEASURE);
        // Only the last measured pair of specs is kept, so a cached size is reused only when both
        // specs match that pair.
        if (width != INVALID_MEASURE && height != INVALID_MEASURE) {
            // stored values are valid, use them
            setMeasuredDimension(width, height);
        } else {
            // no values for this measure specification, measure and store in the map
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            heightMeasures.clear();
            widthMeasures.clear();
            widthMeasures.put(widthMeasureSpec, getMeasuredWidth());
            heightMeasures.put(heightMeasureSpec, getMeasuredHeight());
        }
    }

    /**
     * Subclasses must call this whenever their content changes size, or onMeasure keeps returning
     * the old cached size.
     */
    public void invalidateMeasures() {
        // clear measure values so that View will recalc its size on the next layout pass
        heightMeasures.clear();
        widthMeasures.clear();
    }
}
