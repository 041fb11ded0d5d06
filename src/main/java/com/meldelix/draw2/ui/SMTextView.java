/*
 * Localized text view that can also load a font from assets, driven by the SMCustomFont styleable.
 * Every constructor ends in applyCustomAttributes, so subclasses get font padding turned off and
 * localized text applied even without XML attributes.
 */
package com.meldelix.draw2.ui;

import com.meldelix.draw2.googleplay.free.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.meldelix.draw2.LocalizedTextView;

public class SMTextView extends LocalizedTextView
{
    public SMTextView(Context context) 
    {
        super(context);
        this.applyCustomAttributes(null);
    }

    public SMTextView(Context context, AttributeSet inAttrs) 
    {
        super(context, inAttrs);
        this.applyCustomAttributes( inAttrs );
    }

	public SMTextView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        this.applyCustomAttributes( attrs );
    }

    protected void applyCustomAttributes(AttributeSet inAttrs)
    {
    	String customFont = null;
        
    	if ( inAttrs != null )
        {
            int[] myStyles = R.styleable.SMCustomFont;
            TypedArray styleAttributes = getContext().getTheme().obtainStyledAttributes(inAttrs, myStyles, 0, 0);
            // indices: 0 font asset path, 1 locale package, 2 locale key
            customFont = styleAttributes.getString( 0 );
            // Missing locale attributes read as 0.
            this.localePackage = styleAttributes.getResourceId( 1, 0 );
            this.localeKey = styleAttributes.getResourceId( 2, 0 );
            this.setCustomFont( customFont );
            styleAttributes.recycle();
        }
        // These two steps run even when inAttrs is null; setLocalizedText then receives whatever
        // localePackage and localeKey already hold.
        this.setIncludeFontPadding(false);
        this.setLocalizedText( this.localePackage, this.localeKey );
    }
    
    /**
     * Unlike SMEditText, there is no empty-path check here. Any exception from createFromAsset is
     * caught, and the current typeface is kept.
     */
    public void setCustomFont(String inFont) 
    {
        Typeface myTypeface;
        boolean myResult = true;
        
        try
        {
            myTypeface = Typeface.createFromAsset(getContext().getAssets(), inFont);
        }
        catch (Exception inEx)
        {
            myTypeface = null;
            myResult = false;
        }

        if ( myResult )
        {
            this.setTypeface(myTypeface);
        }
    }  
}
