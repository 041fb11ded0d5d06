/*
 * A Button subclass with the two standard view constructors, so it can be created in code or
 * inflated from XML.
 */
package com.meldelix.draw2.zauth.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A sign-in button whose background is a ZAuthButtonDrawable.
 */
public class ZAuthButton extends Button {

    public ZAuthButton(Context context) {
        super(context);
    }

    public ZAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
