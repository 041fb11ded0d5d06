/*
 * Applies a chosen Typeface to text paint for both measuring and drawing, so measured widths match
 * drawn glyphs. Bold or italic that the paint already had but the new face lacks is faked on the
 * paint.
 */
package com.meldelix.draw2.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan
{
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) 
    {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) 
    {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) 
    {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) 
    {
        int style = 0;
        Typeface old = paint.getTypeface();
        if ( old != null )
        {
        	style = old.getStyle();
        }

        // Bits of the old style missing from the new face: old BOLD_ITALIC (3) with a BOLD face
        // (1) gives 3 & ~1 = 2, so only the italic skew is faked; a null old typeface gives 0 and
        // fakes nothing.
        int fake = style & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) 
        {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) 
        {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
