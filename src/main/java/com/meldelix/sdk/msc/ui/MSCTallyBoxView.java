/*
 * Box that shows a tally value above or beside its label, inflating game_tally_box into itself at
 * construction. The two setters write straight into the text views found there. Both take strings,
 * so the caller formats numbers beforehand.
 */
package com.meldelix.sdk.msc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.sdk.wfn.manager.R;

public class MSCTallyBoxView extends RelativeLayout {

    private TextView mTallyNumberTextView;
    private TextView mTallyTypeTextView;

    public MSCTallyBoxView(Context context) {
        super(context);
        initialize();
    }

    public MSCTallyBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MSCTallyBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Each constructor calls this, so the text views are in place before any setter can run.
     */
    protected void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.game_tally_box, this);
        mTallyNumberTextView = (TextView) findViewById(R.id.tally_number);
        mTallyTypeTextView = (TextView) findViewById(R.id.tally_type);
    }

    /**
     * Takes already formatted text, e.g. "12", not a number.
     */
    public void setTallyNumber(String tallyNumber) {
        mTallyNumberTextView.setText(tallyNumber);
    }

    public void setTallyType(String tallyType) {
        mTallyTypeTextView.setText(tallyType);
    }
}
