/*
 * Fixed build identity: appSku is the one place code reads to learn which SKU this package was
 * built as.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication$AppSku;

/**
 * What this build of the app is: the free Google Play one.
 */
public final class BuildConstants {
    public static final SomethingApplication$AppSku appSku = SomethingApplication$AppSku.GooglePlayFree;

    /**
     * Private constructor keeps the holder from being instantiated.
     */
    private BuildConstants() {
    }
}
