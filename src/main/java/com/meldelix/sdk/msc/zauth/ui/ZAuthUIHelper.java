/*
 * Builds a rectangular background drawable painted with a fixed four-stop vertical gray gradient.
 * Its shader factory rebuilds the gradient whenever the drawable is resized, and the gradient
 * always spans the current height of the given layout.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.widget.LinearLayout;

public class ZAuthUIHelper {

    /**
     * Paired index by index with POSITIONS; the two middle stops share a color, which gives a flat
     * band across the middle third.
     */
    static int[] GRADIENTS = { Color.parseColor("#EEEEEE"),
                               Color.parseColor("#F8F8F8"),
                               Color.parseColor("#F8F8F8"),
                               Color.parseColor("#CCCCCC")
                              };
    
    /**
     * Fractions along the gradient line; they must match GRADIENTS in count for the LinearGradient
     * constructor.
     */
    static float[] POSITIONS = {0.0f, 0.33f, 0.67f, 1.0f};
    
    public static Drawable getBackgroundDrawable(final LinearLayout layout) {
        ShapeDrawable.ShaderFactory shaderFactory = getShaderFactory(layout);
        PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        drawable.setShaderFactory(shaderFactory);
        return drawable;
    }
    
    
    private static ShapeDrawable.ShaderFactory getShaderFactory(final LinearLayout layout) {
        return new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Uses layout.getHeight() rather than the height argument, so for a 300 px layout
                // the gradient runs from y 0 to 300, and REPEAT tiles it beyond that.
                LinearGradient lg = new LinearGradient(0, 0, 0, layout.getHeight(),
                                                       GRADIENTS, POSITIONS, Shader.TileMode.REPEAT);
              return lg;
            }
        };
    }    
}
