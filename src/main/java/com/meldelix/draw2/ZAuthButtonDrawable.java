/*
 * Wraps one drawable in a single-layer LayerDrawable that restyles itself from the view state set.
 * Pressed and enabled darkens it through a colour filter. Disabled applies the neutral filter at
 * half opacity. Otherwise it is drawn unfiltered and opaque.
 */
package com.meldelix.draw2;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.meldelix.draw2.zauth.font.ZAuthButton;

public class ZAuthButtonDrawable extends LayerDrawable {

    final ZAuthButton button;

    /**
     * LightingColorFilter multiplies each channel, and 0xCC of 0xFF is about 80%, so pressed
     * darkens. The white multiplier keeps colours, and add 1 raises blue by one unit.
     */
    protected ColorFilter pressedFilter = new LightingColorFilter(0xFFCCCCCC, 1);
    protected ColorFilter disabledFilter = new LightingColorFilter(0xFFFFFFFF, 1);
    protected int opaqueAlpha = 0xFF;
    /**
     * 0x80 is 128 of 255, roughly half opacity, used for the disabled state.
     */
    protected int dimmedAlpha = 0x80;


    public ZAuthButtonDrawable( final ZAuthButton button, final Drawable drawable ) {
        super(new Drawable[] { drawable });
        this.button = button;
    }


    @Override
    protected boolean onStateChange( final int[] states ) {

        // Both flags start false, so a state set lacking state_enabled counts as disabled even
        // when pressed.
        boolean enabled = false;
        boolean pressed = false;

        // see if we are actually enabled or pressed
        for ( final int state : states ) {
            if ( state == android.R.attr.state_enabled ) {
                enabled = true;
            }
            else if ( state == android.R.attr.state_pressed ) {
                pressed = true;
            }
        }

        // Mutating first keeps the filter and alpha changes from reaching other drawables that
        // share this constant state.
        this.mutate();
        if ( enabled && pressed ) {
            setColorFilter(pressedFilter);
            setAlpha(opaqueAlpha);
        }
        else if ( !enabled ) {
            setColorFilter(disabledFilter);
            setAlpha(dimmedAlpha);
        }
        else {
            setColorFilter(null);
            setAlpha(opaqueAlpha);
        }
        invalidateSelf();

        // notify the super class of the new state
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework deliver state changes to onStateChange; otherwise the
        // styling would never update.
        return true;
    }
}
