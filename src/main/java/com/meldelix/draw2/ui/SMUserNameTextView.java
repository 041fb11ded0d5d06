/*
 * Text view that shows a user's display name and places a badge at its right edge only when the
 * user is verified.
 */
package com.meldelix.draw2.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldelix.draw2.UiUtils;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;

public class SMUserNameTextView extends SMTextView {

	public SMUserNameTextView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	public SMUserNameTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SMUserNameTextView(Context context) {
		super(context);
	}
	
	/**
	 * A verified user gets the badge icon; any other user has it cleared. userVO must be non-null.
	 */
	public void setUserVO(SMUserVO userVO){
		// SPANNABLE lets spans be applied to the name text later without replacing it.
		this.setText(userVO.getDisplayName(), TextView.BufferType.SPANNABLE);
		if( userVO.getVerified())
		{
			Drawable d = this.getContext().getResources().getDrawable(R.drawable.icon_badge);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			// The gap between the text and the badge is 5 passed through UiUtils.dpToPx.
			this.setCompoundDrawablePadding( UiUtils.dpToPx( this.getContext(), 5 ) );
		}
		else
		{
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	
	/**
	 * This clears all four compound drawables, not only the badge on the right.
	 */
	public void clearBadge(){
		this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}
}
