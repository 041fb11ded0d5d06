/*
 * EditText that loads a font from the app's assets when its XML attributes name one in the
 * SMCustomFont styleable. Created from code without attributes, it keeps the default typeface.
 */
package com.meldelix.draw2.ui;

import com.meldelix.draw2.googleplay.free.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;


public class SMEditText extends EditText
{
    public SMEditText(Context context) 
    {
        super(context);
        this.applyCustomAttributes( null );
    }

    public SMEditText(Context context, AttributeSet inAttrs) 
    {
        super(context, inAttrs);
        this.applyCustomAttributes( inAttrs );
    }

	public SMEditText(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        this.applyCustomAttributes( attrs );
    }

    protected void applyCustomAttributes(AttributeSet inAttrs)
    {
        if ( inAttrs != null )
        {
            int[] myStyles = R.styleable.SMCustomFont;
            // Only the XML attributes and their style are read, because both default-style
            // arguments are 0.
            TypedArray styleAttributes = getContext().getTheme().obtainStyledAttributes(inAttrs, myStyles, 0, 0);
            // index 0: font asset path
            String customFont = styleAttributes.getString( 0 );
            this.setCustomFont( customFont );
            // The TypedArray is recycled only after the font path has been read from it.
            styleAttributes.recycle();
        }
    }
    
    protected void setCustomFont(String inFont) 
    {
        // A missing or empty font path leaves the current typeface unchanged.
        if ( inFont == null || inFont.isEmpty() )
        {
            return;
        }

        Typeface myTypeface;
        boolean myResult = true;
        
        // Any exception from loading the asset is caught, and the current typeface is kept.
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
