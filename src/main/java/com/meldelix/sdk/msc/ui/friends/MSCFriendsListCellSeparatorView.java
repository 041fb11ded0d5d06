/*
 * Section header row for friends lists: a FrameLayout that inflates its own layout into itself and
 * offers a single setter for the heading text.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldelix.sdk.wfn.manager.R;

public class MSCFriendsListCellSeparatorView extends FrameLayout {

	private TextView mHeaderTextView;
	
    public MSCFriendsListCellSeparatorView(final Context context) {
        super(context);
        initialize(context);
    }

    public MSCFriendsListCellSeparatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MSCFriendsListCellSeparatorView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * All three constructors end here, so the text view is looked up before setText can be called;
     * setText works only if the layout contains that id.
     */
    private void initialize(final Context context) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.msc_friends_list_cell_separator_view, this);

        mHeaderTextView = (TextView) findViewById(R.id.friends_list_header_text_view);
    }
    
    public void setText(String value){
    	mHeaderTextView.setText(value);
    }
}
