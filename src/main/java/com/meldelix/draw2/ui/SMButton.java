/*
 * Styled text view that reuses SMTextView's custom font and localized text handling. When inflated
 * with attributes but no style argument, it passes R.style.SMButtonDefault as the third
 * constructor argument.
 */
package com.meldelix.draw2.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.meldelix.draw2.googleplay.free.R;

public class SMButton extends SMTextView
{
    public SMButton(Context context) 
    {
        super(context);
    }

    public SMButton(Context context, AttributeSet inAttrs)
    {
        super(context, inAttrs, R.style.SMButtonDefault);
        
    }

	public SMButton(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyCustomAttributes(AttributeSet inAttrs)
    {
        super.applyCustomAttributes(inAttrs);
    }
    
}
