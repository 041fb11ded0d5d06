/*
 * Relative layout that sets a fixed solid background colour when created; the interstitial
 * activity uses it as its root.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.widget.RelativeLayout;

class InterstitialContainerLayout extends RelativeLayout
{
    InterstitialContainerLayout(final Context context) {
        super(context);
        this.setBackgroundColor(-16777216);
    }
}
