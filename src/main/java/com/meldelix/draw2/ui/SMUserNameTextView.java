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
	 * Picks a badge from the verified value: 1, 2 and 11 each get their own icon, and any other
	 * value clears it. userVO must be non-null.
	 */
	public void setUserVO(SMUserVO userVO){
		this.setText(userVO.getDisplayName(), TextView.BufferType.SPANNABLE);
		if( userVO.getVerified() == 1)
		{
			Drawable d = this.getContext().getResources().getDrawable(R.drawable.icon_badge);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			// 5 dp of space between the name and the badge.
			this.setCompoundDrawablePadding( UiUtils.dpToPx( this.getContext(), 5 ) );
		}
		else if( userVO.getVerified() == 2)
		{
			Drawable d = this.getContext().getResources().getDrawable(R.drawable.icon_crew_badge);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			this.setCompoundDrawablePadding( UiUtils.dpToPx( this.getContext(), 5 ) );
		}
		else if( userVO.getVerified() == 11)
		{
			Drawable d = this.getContext().getResources().getDrawable(R.drawable.icon_tfadp);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			this.setCompoundDrawablePadding( UiUtils.dpToPx( this.getContext(), 5 ) );
		}
		else
		{
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	
	public void clearBadge(){
		this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}
}
