/*
 * Gives the games view the activity used to manage its cursors.
 */
package com.meldelix.sdk.msc.ui.games;

import android.app.Activity;

public interface MSCGamesView$MSCGamesViewDataSource {

    public Activity getFragmentActivity();
}
