/*
 * Header bar that inflates its title, close and back views into itself and forwards button clicks
 * to an optional listener. It extends MeasuredRelativeLayout, which reuses a cached size for
 * repeated measure specs. For that reason every title or button-visibility change clears the cache
 * so the next layout pass measures again. By default the close button is shown and the back button
 * hidden.
 */
package com.meldelix.sdk.msc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meldelix.sdk.wfn.manager.R;

/**
 * Custom header layout with a title, a close button and a back button.
 */
public class MSCHeaderView extends MeasuredRelativeLayout {
    /**
     * May be null, in which case button clicks are dropped.
     */
    MSCHeaderViewListener mListener;
    private TextView mTitleTextView;
    private View mCloseButton;
    private View mBackButton;

    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * initialize attaches them.
     */
    private OnClickListener mCloseButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onHeaderCloseButtonClick(v);
            }
        }
    };

    private OnClickListener mBackButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onHeaderBackButtonClick(v);
            }
        }
    };

    public MSCHeaderView(Context context) {
        super(context);
        initialize();
    }

    public MSCHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MSCHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    protected void initialize() {
        // Inflating with this as root adds the layout's views as children of the header itself.
        LayoutInflater.from(getContext()).inflate(R.layout.msc_header_view, this);
        mTitleTextView = (TextView) findViewById(R.id.msc_header_title);
        mCloseButton = findViewById(R.id.msc_header_close_button);
        mCloseButton.setOnClickListener(mCloseButtonClickListener);
        mBackButton = findViewById(R.id.msc_header_back_button);
        mBackButton.setOnClickListener(mBackButtonClickListener);
        // Default state: close button shown, back button hidden.
        showCloseButton(true);
        showBackButton(false);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
        // Without clearing, the same measure specs would return the old cached size even though
        // the text width changed.
        invalidateMeasures();
    }

    public void showCloseButton(boolean show) {
        if (show) {
            mCloseButton.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the button out of the layout, unlike INVISIBLE, so the header's measured
            // size can change.
            mCloseButton.setVisibility(View.GONE);
        }
        invalidateMeasures();
    }

    public void showBackButton(boolean show) {
        if (show) {
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.GONE);
        }
        invalidateMeasures();
    }

    /**
     * Replaces any earlier listener; passing null stops click forwarding.
     */
    public void setMSCHeaderListener(MSCHeaderViewListener listener) {
        mListener = listener;
    }

    public interface MSCHeaderViewListener {
        public void onHeaderBackButtonClick(View v);

        public void onHeaderCloseButtonClick(View v);
    }
}
