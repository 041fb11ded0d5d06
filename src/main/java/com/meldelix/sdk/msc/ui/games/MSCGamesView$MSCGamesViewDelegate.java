/*
 * Receives the games view's header close and back clicks and its row taps.
 */
package com.meldelix.sdk.msc.ui.games;

import android.database.Cursor;
import android.view.View;

public interface MSCGamesView$MSCGamesViewDelegate {

    public void onCloseView(View view);
    public void onCloseMsc(View view);
    public void onGameClick(Cursor cursor, int pos);
}
